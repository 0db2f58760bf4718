package de.welnelin.niklas.locator.loc.model.interfaces;

import de.welnelin.niklas.locator.loc.model.CustomLocation;

/**
 * OnMapLocationHolder returns its own CustomLocation instance.
 */
public interface Locatable {

	/**
	 * Liest den {@link CustomLocation} des Objektes
	 *
	 * @return {@link CustomLocation} des Objektes
	 */
	CustomLocation getLocation();

}
