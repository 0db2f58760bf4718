/*
 * Lists the kinds of data items the app handles. Each constant's display text is looked up through
 * LocalizedStrings while the enum class is initialized, so that text is fixed once the class is
 * loaded. toString returns this text rather than the constant name.
 */
package de.welnelin.niklas.locator.loc.model.enums;

import de.nr.android.app.locator.phonetracker.R;
import de.welnelin.niklas.locator.loc.model.enums.interfaces.Displayable;
import de.welnelin.niklas.locator.loc.shared.LocalizedStrings;

public enum DataItemTypes implements Displayable {
	CONTACTS(LocalizedStrings.getLocalizedString(R.string.DataItemTypes_0)), GROUPS(LocalizedStrings
			.getLocalizedString(R.string.DataItemTypes_2)), NOTIFICATIONZONES(LocalizedStrings
			.getLocalizedString(R.string.DataItemTypes_3)), CONVERSATIONS(LocalizedStrings
			.getLocalizedString(R.string.DataItemTypes_4)), PLACES(LocalizedStrings
			.getLocalizedString(R.string.DataItemTypes_5)), EMERGENCYCALLS(LocalizedStrings
			.getLocalizedString(R.string.DataItemTypes_6));

	private final String	displayText;

	private DataItemTypes(String pDisplayText) {
		this.displayText = pDisplayText;
	}

	@Override
	public String toString() {
		return this.displayText;
	}
}
