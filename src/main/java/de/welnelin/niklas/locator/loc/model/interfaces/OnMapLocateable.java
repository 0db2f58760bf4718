package de.welnelin.niklas.locator.loc.model.interfaces;

import java.io.Serializable;

/**
 * Locatable, serializable object whose map marker ID can be set and read.
 */
public interface OnMapLocateable extends Locatable, Serializable {

	void setMarkerID(String aMarkerID);

	String getMarkerID();

}
