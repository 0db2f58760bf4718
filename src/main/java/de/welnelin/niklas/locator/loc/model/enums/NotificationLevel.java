/*
 * Lists the notification levels a user can choose. Each pairs a localized display text, returned
 * by toString, with an Android Notification priority that getNotificationLevel hands to code
 * building notifications.
 */
package de.welnelin.niklas.locator.loc.model.enums;

import android.app.Notification;

import de.nr.android.app.locator.phonetracker.R;
import de.welnelin.niklas.locator.loc.model.enums.interfaces.Displayable;
import de.welnelin.niklas.locator.loc.shared.LocalizedStrings;

public enum NotificationLevel implements Displayable {
	/**
	 * Each level maps one step down the priority scale: HIGH to PRIORITY_DEFAULT, MEDIUM to
	 * PRIORITY_LOW and LOW to PRIORITY_MIN.
	 */
	HIGH(LocalizedStrings.getLocalizedString(R.string.NotificationLevel_0), Notification.PRIORITY_DEFAULT), MEDIUM(
			LocalizedStrings.getLocalizedString(R.string.NotificationLevel_1), Notification.PRIORITY_LOW), LOW(
			LocalizedStrings.getLocalizedString(R.string.NotificationLevel_2), Notification.PRIORITY_MIN);

	private final String	displayText;
	private final int		notificationLevel;

	private NotificationLevel(String pDisplayText, int notificationLevel) {
		this.displayText = pDisplayText;
		this.notificationLevel = notificationLevel;
	}

	@Override
	public String toString() {
		return this.displayText;
	}

	public int getNotificationLevel() {
		return this.notificationLevel;
	}
}
