/*
 * Extends Displayable with the Listable item type a grouping applies to and a shared text constant
 * for the no-grouping case.
 */
package de.welnelin.niklas.locator.loc.model.enums.interfaces;

import de.welnelin.niklas.locator.loc.model.interfaces.Listable;

public interface Grouping extends Displayable {

	String DISPLAYTEXT_FOR_EMPTY = "Keine Gruppierung";

	Class<? extends Listable<?>> getTypeOfListItems();

}
