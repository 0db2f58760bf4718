package de.welnelin.niklas.locator.loc.model.interfaces;

import de.welnelin.niklas.locator.loc.model.enums.interfaces.Displayable;

/**
 * Display text comes from toString, separate from the method name.
 */
public interface RemoteMethod extends Displayable {

	/**
	 * Liest den Namen der Methode
	 *
	 * @return Methodename
	 */
	String getMethodName();

}
