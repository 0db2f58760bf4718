package de.welnelin.niklas.locator.loc.model.interfaces;

import java.io.Serializable;

/**
 * Serializable, identifiable list item with a section caption.
 */
public interface Listable<T> extends Identifiable, Serializable {

	String getSectionCaption();

}
