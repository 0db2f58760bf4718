/*
 * Models a named group of contacts with a description, and borrows its map position and marker
 * from the first member in its members set. Groups sort by name through compareTo, list sections
 * use the first part of the name, and the only grouping offered is EMPTY. Data replacement is
 * passed on to the members set unchanged.
 */
package de.welnelin.niklas.locator.loc.model.core;

import de.welnelin.niklas.locator.loc.controller.ui.util.adapters.GroupableWithSectionAdapter;
import de.welnelin.niklas.locator.loc.model.CustomLocation;
import de.welnelin.niklas.locator.loc.model.LinkedContacts;
import de.welnelin.niklas.locator.loc.model.enums.interfaces.Grouping;
import de.welnelin.niklas.locator.loc.model.interfaces.CustomReplaceable;
import de.welnelin.niklas.locator.loc.model.interfaces.Listable;
import de.welnelin.niklas.locator.loc.model.interfaces.OnMapLocateable;
import de.welnelin.niklas.locator.loc.util.ReplacingListOrderedSet;
import de.welnelin.niklas.locator.loc.util.StringUtils;

public final class Group extends AbstractCore<Group> implements Comparable<Group>, CustomReplaceable, OnMapLocateable {

    /**
     * Fixed stream identifier for serialized instances; changing it makes previously written
     * groups fail to deserialize.
     */
    private static final long serialVersionUID = 3L;

    private String name = "";

    private String description = "";

    /**
     * Final and returned as-is by getMembers, so membership is changed on this object; its first
     * entry decides the group's map position.
     */
    private final LinkedContacts members = new LinkedContacts();

    public String getName() {
        return name;
    }

    /**
     * The argument is passed through StringUtils.convertNullableToEmpty before it is stored, since
     * compareTo and toString read name.
     */
    public void setName(String name) {
        this.name = StringUtils.convertNullableToEmpty(name);
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = StringUtils.convertNullableToEmpty(description);
    }

    public LinkedContacts getMembers() {
        return members;
    }

    @Override
    public CustomLocation getLocation() {
        // Assumes the group has at least one member, because position 0 of the contacts set is
        // read with no emptiness check.
        return members.getContacts().get(0).getLocation();
    }

    @Override
    public String getMarkerID() {
        return members.getContacts().get(0).getMarkerID();
    }

    @Override
    public void setMarkerID(String markerID) {
        // Writes the marker ID onto the first member itself, so the contact's own marker changes
        // as well as the group's.
        members.getContacts().get(0).setMarkerID(markerID);
    }

    @Override
    public String getSectionCaption() {
        return GroupableWithSectionAdapter.getSectionCaptionForString(name);
    }

    @Override
    public ReplacingListOrderedSet<? extends Listable<?>> getListItemsForGrouping(final Grouping grouping) {
        // EMPTY is the only grouping accepted; any other Grouping, even a constant from another
        // class, reaches the exception.
        if (grouping == AvailableGroupings.EMPTY) {
            return new ReplacingListOrderedSet<>();
        } else {
            throw new IllegalStateException();
        }
    }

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
        members.removeToReplaceData(replaceReason);
    }

    @Override
    public void loadNewReplacingData(ReplaceReason replaceReason, ReplacingData replacingData) {
        members.loadNewReplacingData(replaceReason, replacingData);
    }

    @Override
    public int compareTo(final Group another) {
        // A null argument gives 1, so this group sorts after null; otherwise names compare
        // case-sensitively, so "Alpha" versus "Beta" is negative and "beta" sorts after "Beta".
        return another == null ? 1 : name.compareTo(another.getName());
    }

    @Override
    public String toString() {
        return name;
    }
}
