package de.welnelin.niklas.locator.loc.model.interfaces;

import java.util.UUID;

/**
 * Exposes a UUID identifying an object.
 */
public interface Identifiable {

	UUID getID();

}
