package de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.dataitemscontroller.dataitemviewbuilders;

import android.view.View;
import android.view.ViewGroup;

import de.welnelin.niklas.locator.loc.util.ReplacingListOrderedSet;

/**
 * Builds one list row per data item. Each implementation inflates a new view per call and stores
 * the item as the view's tag.
 */
public interface DataItemViewBuilder<I> {

    /**
     * Creates the view and fills with data
     *
     * @param parent      The parent of the dataItemView view. Needed for the inflate method to hold the margin-layouts of its parent
     * @param dataItems   The list containing the dataItem that has to be build
     * @param dataItem    The dataItem that should be written to the Views
     * @return The built dataItemView
     */
    View buildView(ViewGroup parent, ReplacingListOrderedSet<I> dataItems, I dataItem);

}
