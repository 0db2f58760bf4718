/*
 * Builds a chat-bubble row for a message from its own layout and tags the row with the message.
 * After it sets the sender image, sender name, content and time, three layout steps run. Remote
 * messages get the received background, with the sender block moved right and the content placed
 * left of it. A message that follows one from the same creator hides its sender block. Finally,
 * the send status shows progress or received. The whole message list is passed in so the previous
 * message can be found.
 */
package de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.dataitemscontroller.dataitemviewbuilders;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.nr.android.app.locator.phonetracker.R;
import de.welnelin.niklas.locator.loc.controller.ui.LocatorController;
import de.welnelin.niklas.locator.loc.model.core.Contact;
import de.welnelin.niklas.locator.loc.model.core.Message;
import de.welnelin.niklas.locator.loc.model.holder.ImageHolder;
import de.welnelin.niklas.locator.loc.util.AndroidUtils;
import de.welnelin.niklas.locator.loc.util.DateUtils;
import de.welnelin.niklas.locator.loc.util.ReplacingListOrderedSet;

import github.ankushsachdeva.emojicon.EmojiconTextView;

public class MessageDataItemViewBuilder implements DataItemViewBuilder<Message> {

    private final LocatorController locatorController;

    /**
     * These fields hold the views of the row being built and are replaced on each buildView.
     */
    private LinearLayout messageDataItemView;
    private LinearLayout senderContainer;
    private ImageView thumbnail;
    private TextView sender;

    private LinearLayout contentContainer;
    private EmojiconTextView content;
    private TextView sendTime;
    private ProgressBar sendstatusInProgress;
    private ImageView sendstatusReceived;

    public MessageDataItemViewBuilder(final LocatorController locatorController) {
        this.locatorController = locatorController;
    }

    @Override public View buildView(final ViewGroup parent, final ReplacingListOrderedSet<Message> messages, final Message message) {
        createViews(parent);
        messageDataItemView.setTag(message);
        fillDataToViews(messages, message);
        return messageDataItemView;
    }

    private void createViews(final ViewGroup parent) {
        final LayoutInflater inflater = LayoutInflater.from(locatorController);
        messageDataItemView = (LinearLayout) inflater.inflate(R.layout.messagedataitem_view, parent, false);
        senderContainer = (LinearLayout) messageDataItemView.findViewById(R.id.messagedataitem_senderContainer);
        thumbnail = (ImageView) messageDataItemView.findViewById(R.id.messagedataitem_thumbnail);
        sender = (TextView) messageDataItemView.findViewById(R.id.messagedataitem_sender);
        contentContainer = (LinearLayout) messageDataItemView.findViewById(R.id.messagedataitem_contentContainer);
        content = (EmojiconTextView) messageDataItemView.findViewById(R.id.messagedataitem_content);
        sendTime = (TextView) messageDataItemView.findViewById(R.id.messagedataitem_sendTime);
        sendstatusInProgress = (ProgressBar) messageDataItemView.findViewById(R.id.messagedataitem_sendstatusInProgress);
        sendstatusReceived = (ImageView) messageDataItemView.findViewById(R.id.messagedataitem_sendstatusReceived);
    }

    private void fillDataToViews(final ReplacingListOrderedSet<Message> messages, final Message message) {
        // The creator is looked up in the model and may be null; the name is set only when a
        // creator is found, while the thumbnail call receives it either way.
        final Contact creatorContact = message.getCreatorContact(locatorController.getModel());
        thumbnail.setImageBitmap(ImageHolder.getThumbnailFromImageable(creatorContact, locatorController, R.drawable.contact));
        if (creatorContact != null) {
            sender.setText(creatorContact.getName());
        }
        content.setText(message.getContent());
        sendTime.setText(DateUtils.buildUserFriendlyDateText(message.getCreationTime()));

        changeLayoutDependOnMessageIsRemote(message);
        changeLayoutDependOnIsOngoingMessage(messages, message);
        changeLayoutDependOnSendStatus(message);
    }

    private void changeLayoutDependOnMessageIsRemote(final Message message) {
        if (message.isRemote(locatorController.getModel().getOwnConnectionData())) {
            contentContainer.setBackgroundResource(R.drawable.background_messagecontentcontainer_received);
            // addRule with 0 removes a rule, so left alignment is dropped before right alignment
            // is added.
            RelativeLayout.LayoutParams layoutParamsSenderContainer = (RelativeLayout.LayoutParams) senderContainer.getLayoutParams();
            layoutParamsSenderContainer.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
            layoutParamsSenderContainer.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            RelativeLayout.LayoutParams layoutParamsContentContainer = (RelativeLayout.LayoutParams) contentContainer.getLayoutParams();
            // RIGHT_OF is removed the same way before the content is anchored left of the sender
            // container.
            layoutParamsContentContainer.addRule(RelativeLayout.RIGHT_OF, 0);
            layoutParamsContentContainer.addRule(RelativeLayout.LEFT_OF, R.id.messagedataitem_senderContainer);
        }
    }

    private void changeLayoutDependOnIsOngoingMessage(final ReplacingListOrderedSet<Message> messages, final Message message) {
        // The message must be an element of the given list; if it is not, IllegalStateException is
        // thrown.
        int indexOfMessage = messages.indexOf(message);
        if (indexOfMessage == -1) {
            throw new IllegalStateException();
        }
        // The first message always keeps its sender block. For messages A and B from the same
        // creator, B at index 1 compares with A and hides its block.
        if (indexOfMessage != 0) {
            Message previousMessage = messages.get(indexOfMessage - 1);
            if (previousMessage.getCreatorConnectionData().equals(message.getCreatorConnectionData())) {
                RelativeLayout.LayoutParams layoutParamsSenderContainer = (RelativeLayout.LayoutParams) senderContainer.getLayoutParams();
                // The block is fixed at 42 dp converted to pixels. INVISIBLE, unlike GONE, keeps
                // its space, so the content container can still be positioned against it.
                layoutParamsSenderContainer.height = AndroidUtils.convertDPsToPixels(locatorController.getResources(), 42);
                senderContainer.setVisibility(View.INVISIBLE);
                // Removing the minimum height lets the content bubble of a follow-up message
                // shrink to its content.
                contentContainer.setMinimumHeight(0);
            }
        }
    }

    private void changeLayoutDependOnSendStatus(final Message message) {
        // Uses the standard builder's helper, so a message shows progress until its packages count
        // as received.
        AbstractStandardDataItemViewBuilder.setInProgressVisibleForSendingInProgress(message, sendstatusInProgress, sendstatusReceived);
    }

}
