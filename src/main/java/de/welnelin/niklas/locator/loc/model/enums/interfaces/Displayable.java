/*
 * Declares toString as an interface member, so display-oriented interfaces such as Grouping and
 * RemoteMethod expose it.
 */
package de.welnelin.niklas.locator.loc.model.enums.interfaces;

public interface Displayable {

	@Override
	String toString();

}
