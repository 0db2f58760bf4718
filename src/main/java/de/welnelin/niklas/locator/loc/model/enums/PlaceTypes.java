/*
 * Lists the kinds of place a Place can have, each with a display text returned by toString. The
 * texts other than EMPTY's are looked up through LocalizedStrings once, when the enum class is
 * initialized.
 */
package de.welnelin.niklas.locator.loc.model.enums;

import de.nr.android.app.locator.phonetracker.R;
import de.welnelin.niklas.locator.loc.model.enums.interfaces.Displayable;
import de.welnelin.niklas.locator.loc.shared.LocalizedStrings;

public enum PlaceTypes implements Displayable {
	/**
	 * EMPTY has an empty display text and is the default for Place.type. Place.setType also stores
	 * EMPTY when given null, so a place with no chosen type shows a blank type.
	 */
	EMPTY(""), ZUHAUSE(LocalizedStrings.getLocalizedString(R.string.PlaceTypes_1)), TREFFPUNKT(
			LocalizedStrings.getLocalizedString(R.string.PlaceTypes_2)), PARTY(LocalizedStrings
			.getLocalizedString(R.string.PlaceTypes_3)), OEFFENTLICHE_VERANSTALTUNG(LocalizedStrings
			.getLocalizedString(R.string.PlaceTypes_4)), BAR_CAFE_RESTAURANT(LocalizedStrings
			.getLocalizedString(R.string.PlaceTypes_5)), EINKAUFSMOEGLICHKEIT(LocalizedStrings
			.getLocalizedString(R.string.PlaceTypes_6)), SPORTMOEGLICHKEIT(LocalizedStrings
			.getLocalizedString(R.string.PlaceTypes_7)), SEHENSWUERDIGKEIT(LocalizedStrings
			.getLocalizedString(R.string.PlaceTypes_8)), TANKSTELLE_RASTPLATZ(LocalizedStrings
			.getLocalizedString(R.string.PlaceTypes_9));

	private String	displayText;

	private PlaceTypes(String aDisplayText) {
		this.displayText = aDisplayText;
	}

	@Override
	public String toString() {
		return this.displayText;
	}
}
