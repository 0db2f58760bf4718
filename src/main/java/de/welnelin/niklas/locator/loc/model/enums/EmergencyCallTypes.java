/*
 * Lists the kinds of emergency call, each with a display text returned by toString. EMPTY has an
 * empty text, so it shows as a blank entry. The other texts are looked up through LocalizedStrings
 * once, when the enum class is initialized.
 */
package de.welnelin.niklas.locator.loc.model.enums;

import de.nr.android.app.locator.phonetracker.R;
import de.welnelin.niklas.locator.loc.model.enums.interfaces.Displayable;
import de.welnelin.niklas.locator.loc.shared.LocalizedStrings;

public enum EmergencyCallTypes implements Displayable {
	EMPTY(""), UNFALL(LocalizedStrings.getLocalizedString(R.string.EmergencyCallTypes_1)), VERLETZUNG(
			LocalizedStrings.getLocalizedString(R.string.EmergencyCallTypes_2)), PANNE(
			LocalizedStrings.getLocalizedString(R.string.EmergencyCallTypes_3)), SCHLAEGEREI(
			LocalizedStrings.getLocalizedString(R.string.EmergencyCallTypes_4)), VERLAUFEN(
			LocalizedStrings.getLocalizedString(R.string.EmergencyCallTypes_5));

	private final String	displayText;

	private EmergencyCallTypes(String aDisplayText) {
		this.displayText = aDisplayText;
	}

	@Override
	public String toString() {
		return this.displayText;
	}
}
