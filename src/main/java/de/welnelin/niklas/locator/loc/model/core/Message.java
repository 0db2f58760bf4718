/*
 * Models a text message with its content, creator and remote data, and send status. Creator,
 * remote and timing calls forward to a RemoteInformationHolder, and send packages and state codes
 * forward to a SendInformationHolder. Content drives both the list section caption and toString.
 * The only grouping offered is EMPTY, and data replacement is passed only to the send information
 * holder.
 */
package de.welnelin.niklas.locator.loc.model.core;

import de.welnelin.niklas.locator.loc.controller.ui.util.adapters.GroupableWithSectionAdapter;
import de.welnelin.niklas.locator.loc.model.ConnectionData;
import de.welnelin.niklas.locator.loc.model.Model;
import de.welnelin.niklas.locator.loc.model.enums.interfaces.Grouping;
import de.welnelin.niklas.locator.loc.model.holder.RemoteInformationHolder;
import de.welnelin.niklas.locator.loc.model.holder.SendInformationHolder;
import de.welnelin.niklas.locator.loc.model.interfaces.CustomReplaceable;
import de.welnelin.niklas.locator.loc.model.interfaces.Listable;
import de.welnelin.niklas.locator.loc.model.interfaces.RemoteInformationable;
import de.welnelin.niklas.locator.loc.model.interfaces.SendInformationable;
import de.welnelin.niklas.locator.loc.model.interfaces.StateCodeType;
import de.welnelin.niklas.locator.loc.model.remotedtos.RemoteSendPackage;
import de.welnelin.niklas.locator.loc.util.ReplacingListOrderedSet;
import de.welnelin.niklas.locator.loc.util.StringUtils;

import java.util.Date;
import java.util.Map;

public final class Message extends AbstractCore<Message> implements CustomReplaceable, RemoteInformationable, SendInformationable {

    /**
     * Fixed stream identifier for serialized instances; changing it makes previously written
     * messages fail to deserialize.
     */
    private static final long serialVersionUID = 7L;

    private String content = "";

    /**
     * Each message owns its own holders, created once and never reassigned, so remote and send
     * data are never shared between messages.
     */
    private final RemoteInformationHolder remoteInformationHolder = new RemoteInformationHolder();

    private final SendInformationHolder sendInformationHolder = new SendInformationHolder();

    public String getContent() {
        return content;
    }

    /**
     * The argument is passed through StringUtils.convertNullableToEmpty before it is stored, since
     * the section caption and toString both read content.
     */
    public void setContent(String content) {
        this.content = StringUtils.convertNullableToEmpty(content);
    }

    @Override
    public String getSectionCaption() {
        // The list section for a message is derived from its content.
        return GroupableWithSectionAdapter.getSectionCaptionForString(content);
    }

    @Override
    public ReplacingListOrderedSet<? extends Listable<?>> getListItemsForGrouping(final Grouping grouping) {
        // Only this class's own EMPTY constant is accepted, matched by identity; anything else,
        // including another class's EMPTY, reaches the exception.
        if (grouping == AvailableGroupings.EMPTY) {
            // A new, empty set is built on every call, so nothing is shared between callers.
            return new ReplacingListOrderedSet<>();
        } else {
            throw new IllegalStateException();
        }
    }

    /**
     * Has the single constant EMPTY, paired with a null item class because its item set is always
     * empty.
     */
    public static enum AvailableGroupings implements Grouping {
        EMPTY(DISPLAYTEXT_FOR_EMPTY, null);

        private final String displayText;
        private final Class<? extends Listable<?>> typeOfListItems;

        private AvailableGroupings(final String pDisplayText, final Class<? extends Listable<?>> pTypeOfListItems) {
            this.displayText = pDisplayText;
            this.typeOfListItems = pTypeOfListItems;
        }

        @Override
        public String toString() {
            return displayText;
        }

        @Override
        public Class<? extends Listable<?>> getTypeOfListItems() {
            return typeOfListItems;
        }
    }

    @Override
    public void removeToReplaceData(ReplaceReason replaceReason) {
        // Only the send information holder takes part in replacement; remote information stays as
        // it is.
        sendInformationHolder.removeToReplaceData(replaceReason);
    }

    @Override
    public void loadNewReplacingData(ReplaceReason replaceReason, ReplacingData replacingData) {
        // Counterpart of removeToReplaceData, reaching the same single holder.
        sendInformationHolder.loadNewReplacingData(replaceReason, replacingData);
    }

    @Override
    public ConnectionData getCreatorConnectionData() {
        return remoteInformationHolder.getCreatorConnectionData();
    }

    @Override
    public void setCreatorConnectionData(final ConnectionData creatorConnectionData) {
        remoteInformationHolder.setCreatorConnectionData(creatorConnectionData);
    }

    @Override
    public Contact getCreatorContact(final Model model) {
        // Resolving the creator needs the caller's Model; the lookup itself happens in the holder.
        return remoteInformationHolder.getCreatorContact(model);
    }

    @Override
    public boolean isRemote(final ConnectionData ownConnectionData) {
        // The caller passes its own connection data, and the holder compares it with what it
        // stores for the creator.
        return remoteInformationHolder.isRemote(ownConnectionData);
    }

    @Override
    public Date getCreationTime() {
        return remoteInformationHolder.getCreationTime();
    }

    @Override
    public void setCreationTime(final Date creationTime) {
        // Stored in the holder as given, with no null check here.
        remoteInformationHolder.setCreationTime(creationTime);
    }

    @Override
    public ReplacingListOrderedSet<RemoteSendPackage> getLastRemoteSendPackages() {
        // Returns the holder's set itself, so changes made through it change the message's send
        // history.
        return sendInformationHolder.getLastRemoteSendPackages();
    }

    @Override
    public void setLastRemoteSendPackages(final ReplacingListOrderedSet<RemoteSendPackage> lastRemoteSendPackages) {
        sendInformationHolder.setLastRemoteSendPackages(lastRemoteSendPackages);
    }

    @Override
    public Map<StateCodeType, Integer> getLastStateCodesByStateCodeType() {
        // Returns the holder's own map of state codes.
        return sendInformationHolder.getLastStateCodesByStateCodeType();
    }

    @Override
    public String toString() {
        // Shows the raw content, so a message with empty content displays as "".
        return content;
    }
}
