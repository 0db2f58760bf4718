/*
 * Models a circular map zone that watches a set of contacts and says whether a contact crossing
 * its edge should trigger a notice. Its centre and marker live in an OnMapLocationHolder, and its
 * radius is the accepted deviation used in the two static checks. Those checks combine the
 * location comparison's three-valued result with the entering or leaving flag. Custom
 * deserialization restores a null title to "" after the default read, so the title can safely be
 * read afterwards.
 */
package de.welnelin.niklas.locator.loc.model.core;

import de.welnelin.niklas.locator.loc.controller.ui.util.adapters.GroupableWithSectionAdapter;
import de.welnelin.niklas.locator.loc.model.CustomLocation;
import de.welnelin.niklas.locator.loc.model.LinkedContacts;
import de.welnelin.niklas.locator.loc.model.enums.interfaces.Grouping;
import de.welnelin.niklas.locator.loc.model.holder.DeactivationStateHolder;
import de.welnelin.niklas.locator.loc.model.holder.OnMapLocationHolder;
import de.welnelin.niklas.locator.loc.model.interfaces.Deactivateable;
import de.welnelin.niklas.locator.loc.model.interfaces.Groupingable;
import de.welnelin.niklas.locator.loc.model.interfaces.Listable;
import de.welnelin.niklas.locator.loc.model.interfaces.OnMapLocateable;
import de.welnelin.niklas.locator.loc.util.ReplacingListOrderedSet;
import de.welnelin.niklas.locator.loc.util.StringUtils;

import java.io.IOException;
import java.io.ObjectInputStream;

public final class NotificationZone extends AbstractCore<NotificationZone> implements Deactivateable, Groupingable<NotificationZone>,
        OnMapLocateable {

    /**
     * Fixed stream identifier; readObject below relies on default deserialization, which rejects
     * streams written with a different value.
     */
    private static final long serialVersionUID = 13L;

    private final DeactivationStateHolder deactivationStateHolder = new DeactivationStateHolder();

    private String title = "";

    /**
     * Passed unchanged as the accepted deviation to
     * checkIfHasSamePositionWithAcceptedDeviationNullableAs; setRadius stores any int without a
     * range check.
     */
    private int radius = 2000;

    private final OnMapLocationHolder onMapLocationHolder = new OnMapLocationHolder();

    /**
     * New zones notify on entering only: entering is true, while leaving and acoustic notice
     * default to false.
     */
    private boolean notifyOnEntering = true;

    private boolean notifyOnLeaving;

    private boolean accousticNotification;

    /**
     * Final and returned directly by getMonitoredContacts, so the contacts watched are changed on
     * this object.
     */
    private final LinkedContacts monitoredContacts = new LinkedContacts();

    @Override
    public boolean isDeactivated() {
        return deactivationStateHolder.isDeactivated();
    }

    public synchronized void setDeactivated(boolean deactivated) {
        deactivationStateHolder.setDeactivated(deactivated);
    }

    public String getTitle() {
        return title;
    }

    /**
     * The argument is passed through StringUtils.convertNullableToEmpty before it is stored, since
     * toString and the section caption call methods on title.
     */
    public void setTitle(String title) {
        this.title = StringUtils.convertNullableToEmpty(title);
    }

    public int getRadius() {
        return radius;
    }

    public void setRadius(final int radius) {
        this.radius = radius;
    }

    public boolean isNotifyOnEntering() {
        return notifyOnEntering;
    }

    public void setNotifyOnEntering(final boolean notifyOnEntering) {
        this.notifyOnEntering = notifyOnEntering;
    }

    public boolean isNotifyOnLeaving() {
        return notifyOnLeaving;
    }

    public void setNotifyOnLeaving(final boolean notifyOnLeaving) {
        this.notifyOnLeaving = notifyOnLeaving;
    }

    public boolean isAccousticNotification() {
        return accousticNotification;
    }

    public void setAccousticNotification(final boolean accousticNotification) {
        this.accousticNotification = accousticNotification;
    }

    public LinkedContacts getMonitoredContacts() {
        return monitoredContacts;
    }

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
        if (grouping == AvailableGroupings.EMPTY) {
            return new ReplacingListOrderedSet<>();
        } else if (grouping == AvailableGroupings.MONITORED_CONTACTS) {
            // Returns the live monitored set, so callers see and change the zone's own contacts.
            return monitoredContacts.getContacts();
        } else {
            // Any grouping other than this class's two constants, matched by identity, reaches the
            // exception.
            throw new IllegalStateException();
        }
    }

    @Override
    public String getSectionCaption() {
        // The section caption is the first letter of the title the zone is listed with.
        return GroupableWithSectionAdapter.getSectionCaptionForString(title);
    }

    /**
     * EMPTY pairs with an always-empty set and a null item class, while MONITORED_CONTACTS pairs
     * with Contact, matching what getListItemsForGrouping returns.
     */
    public static enum AvailableGroupings implements Grouping {
        EMPTY(DISPLAYTEXT_FOR_EMPTY, null),
        MONITORED_CONTACTS("Benachrichtungszonen mit beobachteten Kontakten", Contact.class);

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
    public String toString() {
        // Worked example: title "Home" and address "Main St 1" give "Home - Main St 1"; an empty
        // title gives "Main St 1"; with both empty the result is "".
        final StringBuilder toString = new StringBuilder();

        if (title.length() > 0) {
            toString.append(title);
        }

        // Calls getAdress on getLocation() without a null check, so the zone needs a location when
        // it is displayed.
        final String adress = getLocation().getAdress();
        if (title.length() > 0 && adress.length() > 0) {
            toString.append(" - ");
        }
        if (adress.length() > 0) {
            toString.append(adress);
        }

        return toString.toString();
    }

    public static boolean checkNotifyForContactEnteringNotificationZone(final NotificationZone notificationZone, final Contact contact) {
        // The contact is inside when its location lies within getRadius() of the zone centre, as
        // judged by the zone location's comparison method.
        final Boolean samePositionWithAcceptedDeviationNullable = notificationZone.getLocation().checkIfHasSamePositionWithAcceptedDeviationNullableAs(
                contact.getLocation(), notificationZone.getRadius());
        // The null check comes first so the nullable Boolean is never unboxed when null; a null
        // result gives false. With a TRUE result and notifyOnEntering true the answer is true;
        // with notifyOnEntering false it is false.
        return samePositionWithAcceptedDeviationNullable != null && notificationZone.isNotifyOnEntering() &&
                samePositionWithAcceptedDeviationNullable;
    }

    public static boolean checkNotifyForContactLeavesNotificationZone(final NotificationZone notificationZone, final Contact contact) {

        // Runs the same comparison as the entering check, so both checks agree on where the zone's
        // edge lies.
        final Boolean samePositionWithAcceptedDeviationNullable = notificationZone.getLocation().checkIfHasSamePositionWithAcceptedDeviationNullableAs(
                contact.getLocation(), notificationZone.getRadius());
        // Returns true only for a FALSE result with notifyOnLeaving set; TRUE means the contact is
        // inside, and null means no decision could be made, so both give false.
        return samePositionWithAcceptedDeviationNullable != null && notificationZone.isNotifyOnLeaving() &&
                !samePositionWithAcceptedDeviationNullable;
    }

    /* FehlerKompensation */
    private void readObject(final ObjectInputStream objectInputStream) throws IOException, ClassNotFoundException {
        // The default read fills every field first; only then can title be checked.
        objectInputStream.defaultReadObject();
        // Replaces a null title left by the stream with "", because toString and getSectionCaption
        // read title without a null check.
        if (title == null) {
            this.title = "";
        }
    }
}
