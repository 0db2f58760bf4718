/*
 * Builds a conversation row from its own layout rather than the standard one. It follows the same
 * inflate, tag and fill order and reuses the standard builder's static helpers for the remote
 * marker and send status. The row lists the members and the text of the last message. Its progress
 * or received icon reflects the last message, not the conversation itself.
 */
package de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.dataitemscontroller.dataitemviewbuilders;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import de.nr.android.app.locator.phonetracker.R;
import de.welnelin.niklas.locator.loc.controller.ui.LocatorController;
import de.welnelin.niklas.locator.loc.model.core.Conversation;
import de.welnelin.niklas.locator.loc.model.core.Message;
import de.welnelin.niklas.locator.loc.model.holder.ImageHolder;
import de.welnelin.niklas.locator.loc.util.ReplacingListOrderedSet;
import de.welnelin.niklas.locator.loc.util.StringUtils;

public final class ConversationDataItemViewBuilder implements DataItemViewBuilder<Conversation> {

    private final LocatorController locatorController;

    /**
     * These fields hold the views of the row built last and are replaced on each buildView.
     */
    protected LinearLayout dataItemView;
    protected ImageView thumbnail;
    protected TextView members;
    protected TextView lastMessage;
    protected ImageView isRemote;
    protected ProgressBar inProgress;
    protected ImageView received;

    public ConversationDataItemViewBuilder(final LocatorController pLocatorController) {
        this.locatorController = pLocatorController;
    }

    @Override public View buildView(final ViewGroup parent, final ReplacingListOrderedSet<Conversation> conversations, final Conversation conversation) {
        createViews(parent);
        dataItemView.setTag(conversation);
        fillDataToViews(conversation);
        return dataItemView;
    }

    private void createViews(final ViewGroup parent) {
        final LayoutInflater inflater = LayoutInflater.from(locatorController);
        dataItemView = (LinearLayout) inflater.inflate(R.layout.conversationdataitem_view, parent, false);
        thumbnail = (ImageView) dataItemView.findViewById(R.id.conversationdataitem_thumbnail);
        members = (TextView) dataItemView.findViewById(R.id.conversationdataitem_members);
        lastMessage = (TextView) dataItemView.findViewById(R.id.conversationdataitem_lastMessage);
        isRemote = (ImageView) dataItemView.findViewById(R.id.conversationdataitem_isRemote);
        inProgress = (ProgressBar) dataItemView.findViewById(R.id.conversationdataitem_inProgress);
        received = (ImageView) dataItemView.findViewById(R.id.conversationdataitem_received);
    }

    private void fillDataToViews(final Conversation conversation) {
        thumbnail.setImageBitmap(ImageHolder.getThumbnailFromImageable(conversation, locatorController, R.drawable.conversation));
        members.setText(StringUtils.buildToStringFromItemsForIterable(conversation.getMembers().getContacts()));
        // An empty conversation leaves the last-message text as inflated. The guard also prevents
        // indexing size minus one, which would be -1.
        if (!conversation.getMessages().isEmpty()) {
            lastMessage.setText(conversation.getMessages().get(conversation.getMessages().size() - 1).toString());
        }
        // The conversation is passed straight in as a RemoteInformationable, so unlike the
        // standard builder there is no instanceof check.
        AbstractStandardDataItemViewBuilder.setIsRemoteForRemoteInformationable(conversation, isRemote, locatorController);
        // Send status comes from the newest message: with three messages, index 2 is used; with
        // none, neither the progress bar nor the received icon is touched.
        if (!conversation.getMessages().isEmpty()) {
            final Message lastMessage = conversation.getMessages().get(conversation.getMessages().size() - 1);
            AbstractStandardDataItemViewBuilder.setInProgressVisibleForSendingInProgress(lastMessage, inProgress, received);
        }
    }

}
