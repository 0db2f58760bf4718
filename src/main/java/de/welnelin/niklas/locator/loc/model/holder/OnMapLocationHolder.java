package de.welnelin.niklas.locator.loc.model.holder;

import de.welnelin.niklas.locator.loc.model.CustomLocation;
import de.welnelin.niklas.locator.loc.model.interfaces.OnMapLocateable;
import de.welnelin.niklas.locator.loc.util.StringUtils;

import java.io.Serializable;

/**
 * Serializable holder of a map position and its marker ID. getLocation returns the same
 * CustomLocation instance on every call, so callers change the location through that object rather
 * than through a setter.
 */
public final class OnMapLocationHolder implements OnMapLocateable, Serializable {

	private static final long serialVersionUID = 5L;
	private final CustomLocation customLocation = new CustomLocation();
	/**
	 * Starts as an empty string; the setter routes its input through
	 * StringUtils.convertNullableToEmpty before storing.
	 */
	private String markerID = "";

	@Override
	public CustomLocation getLocation() {
		return this.customLocation;
	}

	@Override
	public String getMarkerID() {
		return this.markerID;
	}

	@Override
	public void setMarkerID(final String aMarkerID) {
		this.markerID = StringUtils.convertNullableToEmpty(aMarkerID);
	}

}
