/*
 * Subclass of CustomLocation that adds only its own serial version ID.
 */
package de.welnelin.niklas.locator.loc.model;

public final class MyCustomLocation extends CustomLocation {
	
	private static final long serialVersionUID = 1L;
}
