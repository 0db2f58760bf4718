package de.welnelin.niklas.locator.loc.model.interfaces;

import de.welnelin.niklas.locator.loc.model.enums.interfaces.Grouping;
import de.welnelin.niklas.locator.loc.util.ReplacingListOrderedSet;

/**
 * Listable whose items can be regrouped: for a given Grouping it returns the list items belonging
 * to that grouping.
 */
public interface Groupingable<T> extends Listable<T> {

	ReplacingListOrderedSet<? extends Listable<?>> getListItemsForGrouping(Grouping grouping);

}
