package de.welnelin.niklas.locator.loc.model.interfaces;

/**
 * Read-only view of an object's deactivated flag.
 */
public interface Deactivateable {

	boolean isDeactivated();

}
