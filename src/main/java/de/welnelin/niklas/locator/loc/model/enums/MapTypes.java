/*
 * Lists the map display modes. Each pairs a localized display text, returned by toString, with an
 * int passed on through getGoogleMapTypeValue. The texts are looked up once, when the enum class
 * is initialized.
 */
package de.welnelin.niklas.locator.loc.model.enums;

import de.nr.android.app.locator.phonetracker.R;
import de.welnelin.niklas.locator.loc.model.enums.interfaces.Displayable;
import de.welnelin.niklas.locator.loc.shared.LocalizedStrings;

public enum MapTypes implements Displayable {
	/**
	 * AUTOMATISCH and KARTE share the value 1, so a value cannot be mapped back to a single
	 * constant.
	 */
	AUTOMATISCH(LocalizedStrings.getLocalizedString(R.string.MapTypes_4), 1), KARTE(LocalizedStrings
			.getLocalizedString(R.string.MapTypes_0), 1), TERRAIN(LocalizedStrings.getLocalizedString(R.string.MapTypes_1),
			3), SATELLIT(LocalizedStrings.getLocalizedString(R.string.MapTypes_2), 2), HYBRID(LocalizedStrings
			.getLocalizedString(R.string.MapTypes_3), 4);

	private final String	displayText;
	private final int		googleMapTypeValue;

	private MapTypes(String pDisplayText, int pGoogleMapTypeValue) {
		this.displayText = pDisplayText;
		this.googleMapTypeValue = pGoogleMapTypeValue;
	}

	@Override
	public String toString() {
		return this.displayText;
	}

	public int getGoogleMapTypeValue() {
		return this.googleMapTypeValue;
	}
}
