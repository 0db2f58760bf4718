/*
 * Models an emergency call made of a call type, a free-text comment, a flag about an extra SMS, a
 * set of receiving contacts, and four holder objects. The holders keep deactivation state, the map
 * marker and location, creator and remote data, and send status, and most interface methods
 * forward straight to the matching holder. The class itself adds null defaulting in setters,
 * grouping by receivers, a section caption taken from the comment, and a display string. Data
 * replacement reaches only the receivers and the send information holder, in that order; the other
 * holders take no part in it.
 */
package de.welnelin.niklas.locator.loc.model.core;

import de.welnelin.niklas.locator.loc.controller.ui.util.adapters.GroupableWithSectionAdapter;
import de.welnelin.niklas.locator.loc.model.ConnectionData;
import de.welnelin.niklas.locator.loc.model.CustomLocation;
import de.welnelin.niklas.locator.loc.model.LinkedContacts;
import de.welnelin.niklas.locator.loc.model.Model;
import de.welnelin.niklas.locator.loc.model.enums.EmergencyCallTypes;
import de.welnelin.niklas.locator.loc.model.enums.interfaces.Grouping;
import de.welnelin.niklas.locator.loc.model.holder.DeactivationStateHolder;
import de.welnelin.niklas.locator.loc.model.holder.OnMapLocationHolder;
import de.welnelin.niklas.locator.loc.model.holder.RemoteInformationHolder;
import de.welnelin.niklas.locator.loc.model.holder.SendInformationHolder;
import de.welnelin.niklas.locator.loc.model.interfaces.CustomReplaceable;
import de.welnelin.niklas.locator.loc.model.interfaces.Deactivateable;
import de.welnelin.niklas.locator.loc.model.interfaces.Groupingable;
import de.welnelin.niklas.locator.loc.model.interfaces.Listable;
import de.welnelin.niklas.locator.loc.model.interfaces.OnMapLocateable;
import de.welnelin.niklas.locator.loc.model.interfaces.RemoteInformationable;
import de.welnelin.niklas.locator.loc.model.interfaces.SendInformationable;
import de.welnelin.niklas.locator.loc.model.interfaces.StateCodeType;
import de.welnelin.niklas.locator.loc.model.remotedtos.RemoteSendPackage;
import de.welnelin.niklas.locator.loc.util.ReplacingListOrderedSet;
import de.welnelin.niklas.locator.loc.util.StringUtils;

import java.util.Date;
import java.util.Map;

public final class EmergencyCall extends AbstractCore<EmergencyCall> implements CustomReplaceable, Deactivateable, Groupingable<EmergencyCall>, OnMapLocateable, SendInformationable, RemoteInformationable {

    /**
     * Fixed stream identifier for serialized instances; changing it makes previously written
     * instances of this class fail to deserialize.
     */
    private static final long serialVersionUID = 12L;

    /**
     * Each instance creates its own holder and the final field is never reassigned, so
     * deactivation state is never shared between calls.
     */
    private final DeactivationStateHolder deactivationStateHolder = new DeactivationStateHolder();

    /**
     * Starts as EMPTY rather than null, and setType keeps it that way, so callers can compare or
     * switch on the type without a null check.
     */
    private EmergencyCallTypes type = EmergencyCallTypes.EMPTY;

    private String comment = "";

    /**
     * Plain flag with no logic attached here; it defaults to false.
     */
    private boolean notAdditionallySendaSMS;

    /**
     * Final and handed out directly by getReceivers, so callers add and remove receivers on this
     * same object rather than on a copy.
     */
    private final LinkedContacts receivers = new LinkedContacts();

    private final OnMapLocationHolder onMapLocationHolder = new OnMapLocationHolder();

    private final RemoteInformationHolder remoteInformationHolder = new RemoteInformationHolder();

    private final SendInformationHolder sendInformationHolder = new SendInformationHolder();

    @Override
    public boolean isDeactivated() {
        return deactivationStateHolder.isDeactivated();
    }

    /**
     * Synchronized on this instance, while the getter above is not; both read and write the same
     * holder.
     */
    public synchronized void setDeactivated(boolean deactivated) {
        deactivationStateHolder.setDeactivated(deactivated);
    }

    public EmergencyCallTypes getType() {
        return type;
    }

    /**
     * A null argument is mapped to EMPTY, so setType(null) followed by getType() returns EMPTY,
     * never null.
     */
    public void setType(final EmergencyCallTypes type) {
        if (type == null) {
            this.type = EmergencyCallTypes.EMPTY;
        } else {
            this.type = type;
        }
    }

    public String getComment() {
        return comment;
    }

    /**
     * The argument is passed through StringUtils.convertNullableToEmpty before it is stored.
     */
    public void setComment(String comment) {
        this.comment = StringUtils.convertNullableToEmpty(comment);
    }

    public boolean isNotAdditionallySendaSMS() {
        return notAdditionallySendaSMS;
    }

    public void setNotAdditionallySendaSMS(boolean notAdditionallySendaSMS) {
        this.notAdditionallySendaSMS = notAdditionallySendaSMS;
    }

    public LinkedContacts getReceivers() {
        return receivers;
    }

    /**
     * Marker ID and location both live in the same OnMapLocationHolder, so they are read and
     * written together through that one object.
     */
    @Override
    public String getMarkerID() {
        return onMapLocationHolder.getMarkerID();
    }

    @Override
    public void setMarkerID(String markerID) {
        onMapLocationHolder.setMarkerID(markerID);
    }

    @Override
    public CustomLocation getLocation() {
        return onMapLocationHolder.getLocation();
    }

    @Override
    public ReplacingListOrderedSet<? extends Listable<?>> getListItemsForGrouping(final Grouping grouping) {
        // Groupings are compared by identity against this class's own constants; a constant from
        // another class's AvailableGroupings, even one also called EMPTY, is a different object
        // and reaches the exception.
        if (grouping == AvailableGroupings.EMPTY) {
            // A new, empty set is built on every call, so nothing is shared between callers for
            // the EMPTY grouping.
            return new ReplacingListOrderedSet<>();
        } else if (grouping == AvailableGroupings.RECEIVERS) {
            // Returns the live receivers set, not a copy, so changes made through it change this
            // call's receivers.
            return receivers.getContacts();
        } else {
            throw new IllegalStateException();
        }
    }

    @Override
    public String getSectionCaption() {
        // The list section for a call is derived from its comment text.
        return GroupableWithSectionAdapter.getSectionCaptionForString(String.valueOf(comment));
    }

    /**
     * Each constant pairs a display text with the item class that getListItemsForGrouping returns
     * for it: null with an always-empty set for EMPTY, and Contact for RECEIVERS.
     */
    public static enum AvailableGroupings implements Grouping {
        EMPTY(DISPLAYTEXT_FOR_EMPTY, null),
        RECEIVERS("Hilferufe mit Empfängern", Contact.class);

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

    /**
     * Forwards first to the receivers, then to the send information holder; the map and remote
     * information holders are not touched.
     */
    @Override
    public void removeToReplaceData(ReplaceReason replaceReason) {
        receivers.removeToReplaceData(replaceReason);
        sendInformationHolder.removeToReplaceData(replaceReason);
    }

    /**
     * Counterpart of removeToReplaceData, reaching the same two parts in the same order.
     */
    @Override
    public void loadNewReplacingData(ReplaceReason replaceReason, ReplacingData replacingData) {
        receivers.loadNewReplacingData(replaceReason, replacingData);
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
        return remoteInformationHolder.getCreatorContact(model);
    }

    /**
     * The decision is made entirely by the remote information holder, using the connection data
     * the caller passes in.
     */
    @Override
    public boolean isRemote(final ConnectionData ownConnectionData) {
        return remoteInformationHolder.isRemote(ownConnectionData);
    }

    @Override
    public Date getCreationTime() {
        return remoteInformationHolder.getCreationTime();
    }

    @Override
    public void setCreationTime(final Date creationTime) {
        remoteInformationHolder.setCreationTime(creationTime);
    }

    @Override
    public ReplacingListOrderedSet<RemoteSendPackage> getLastRemoteSendPackages() {
        return sendInformationHolder.getLastRemoteSendPackages();
    }

    @Override
    public void setLastRemoteSendPackages(final ReplacingListOrderedSet<RemoteSendPackage> lastRemoteSendPackages) {
        sendInformationHolder.setLastRemoteSendPackages(lastRemoteSendPackages);
    }

    /**
     * Returns whatever map the send information holder keeps, so callers work on the holder's own
     * map.
     */
    @Override
    public Map<StateCodeType, Integer> getLastStateCodesByStateCodeType() {
        return sendInformationHolder.getLastStateCodesByStateCodeType();
    }

    @Override
    public String toString() {
        final StringBuilder toString = new StringBuilder();

        // Worked example: receivers text "Anna" and address "Main St 1" give "Anna - Main St 1";
        // no receivers gives "Main St 1"; an empty address gives "Anna"; if both are empty the
        // result is "".
        final String receiversText = StringUtils.buildToStringFromItemsForIterable(receivers.getContacts());
        if (receiversText.length() > 0) {
            toString.append(receiversText);
        }

        // Calls getAdress on the result of getLocation without a null check, so a location must be
        // present when this runs.
        final String adress = getLocation().getAdress();
        // The separator is added only when both parts are non-empty, so the result never starts or
        // ends with " - ".
        if (receiversText.length() > 0 && adress.length() > 0) {
            toString.append(" - ");
        }
        if (adress.length() > 0) {
            toString.append(adress);
        }

        return toString.toString();
    }
}
