/*
 * Entry in the app's event feed with an ID, a creation time fixed at construction, an image
 * resource, text, subtext and an optional click action for the UI. As a Groupingable it supports
 * only the EMPTY grouping, which has no child items, so the feed stays flat. Its section caption
 * is derived from the text.
 */
package de.welnelin.niklas.locator.loc.model;

import de.welnelin.niklas.locator.loc.controller.ui.util.adapters.GroupableWithSectionAdapter;
import de.welnelin.niklas.locator.loc.model.enums.interfaces.Grouping;
import de.welnelin.niklas.locator.loc.model.holder.IDHolder;
import de.welnelin.niklas.locator.loc.model.interfaces.Groupingable;
import de.welnelin.niklas.locator.loc.model.interfaces.Listable;
import de.welnelin.niklas.locator.loc.shared.ui.LocatorControllerActions;
import de.welnelin.niklas.locator.loc.util.ReplacingListOrderedSet;

import java.io.Serializable;
import java.util.Date;
import java.util.UUID;

public final class Event implements Groupingable<Event>, Serializable {
    private static final long serialVersionUID = 1L;     // TODO: append version number after each change of model!

    private final IDHolder idHolder;
    /**
     * Set once in the constructor, so it records when the event object was created.
     */
    private final Date time;
    private int imageResourceID;
    private String text;
    private String subtext;
    /**
     * Controller action for clicks on the event; null until setClickAction is called.
     */
    private LocatorControllerActions.LocatorControllerAction clickAction;

    public Event() {
        this.idHolder = new IDHolder();
        this.time = new Date();
    }

    @Override
    public UUID getID() {
        return idHolder.getID();
    }

    public int getImageResourceID() {
        return imageResourceID;
    }

    public void setImageResourceID(int imageResourceID) {
        this.imageResourceID = imageResourceID;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getSubtext() {
        return subtext;
    }

    public void setSubtext(String subtext) {
        this.subtext = subtext;
    }

    public Date getTime() {
        return time;
    }

    public LocatorControllerActions.LocatorControllerAction getClickAction() {
        return clickAction;
    }

    public void setClickAction(LocatorControllerActions.LocatorControllerAction clickAction) {
        this.clickAction = clickAction;
    }

    @Override
    public String getSectionCaption() {
        // Captions come from the event text through the list adapter's helper, so events are
        // sectioned by their text.
        return GroupableWithSectionAdapter.getSectionCaptionForString(text);
    }

    @Override
    public ReplacingListOrderedSet<? extends Listable<?>> getListItemsForGrouping(Grouping grouping) {
        // Any grouping other than EMPTY is rejected, since this type defines no other.
        if (grouping != AvailableGroupings.EMPTY) {
            throw new IllegalStateException();
        }

        // A new empty set on each call, because events have no child list items.
        return new ReplacingListOrderedSet<>();
    }

    public enum AvailableGroupings implements Grouping {
        /**
         * The only grouping; its item type is null because there are no items to list.
         */
        EMPTY(DISPLAYTEXT_FOR_EMPTY, null);

        private final String displayText;
        private final Class<? extends Listable<?>> typeOfListItems;

        AvailableGroupings(String pDisplayText, Class<? extends Listable<?>> pTypeOfListItems) {
            displayText = pDisplayText;
            typeOfListItems = pTypeOfListItems;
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
}
