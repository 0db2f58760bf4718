/*
 * Builds and posts one Android notification from a title, a text and controller actions.
 * viewNotification fills a compat builder in fixed steps: common attributes, then alerting chosen
 * by importance, silence and the preferred notification level. Next come a content intent plus
 * optional buttons, each wrapping a controller action in a pending intent, and finally an inbox
 * style when a title addition is given. The method is synchronized, so concurrent callers build
 * and post one at a time, and every post uses the same notification id.
 */
package de.welnelin.niklas.locator.loc.service.notification;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationCompat.Builder;
import android.support.v4.app.NotificationCompat.InboxStyle;

import de.nr.android.app.locator.phonetracker.R;
import de.welnelin.niklas.locator.loc.model.enums.NotificationLevel;
import de.welnelin.niklas.locator.loc.model.interfaces.Identifiable;
import de.welnelin.niklas.locator.loc.shared.ui.LocatorControllerActions.LocatorControllerAction;
import de.welnelin.niklas.locator.loc.util.AndroidUtils;
import de.welnelin.niklas.locator.loc.util.Consts;

public final class NotificationViewer {

	// references
	private final ServiceNotification serviceNotification;

	NotificationViewer(final ServiceNotification serviceNotification) {
		this.serviceNotification = serviceNotification;
	}

	/**
	 * The varargs actions may be empty, which leaves only the content intent; the title addition
	 * must not be null, since its length is read.
	 */
	public synchronized void viewNotification(final Identifiable identifiableNotificationIsFor,
			final String contentTitle, final String contentTitleAddition, final String contentText,
			final boolean importantNotification, final boolean silentNotification,
			final LocatorControllerAction locatorControllerAction, final NotificationAction... notificationActions) {

		// build
		final NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(
				this.serviceNotification.getLocatorService());

		// common attributes
		NotificationViewer.setCommonAttributesToNotificationBuilder(notificationBuilder, contentTitle, contentText);

		// notification level
		this.setNotificationLevelDependAttributesToNotificationBuilder(notificationBuilder, importantNotification,
				silentNotification);

		// actions
		this.setActionsToNotificationBuilder(notificationBuilder, locatorControllerAction, notificationActions);

		// style
		if (contentTitleAddition.length() > 0) {
			// Only a non-empty addition adds the expanded inbox style; otherwise the notification
			// shows just its title and text.
			this.setNotificationStyle(notificationBuilder, contentTitle, contentTitleAddition, contentText);
		}

		// notify
		final NotificationManager notificationManager = (NotificationManager) this.serviceNotification
				.getLocatorService().getSystemService(Context.NOTIFICATION_SERVICE);
		// Posting with the fixed id 1 replaces any notification this service showed before, so
		// only the latest one is visible.
		notificationManager.notify(1, notificationBuilder.build());

	}

	// ----------------------------------------------------------------------------------------------------

	private static void setCommonAttributesToNotificationBuilder(final Builder notificationBuilder,
			final String contentTitle, final String contentText) {
		notificationBuilder.setContentTitle(contentTitle);
		notificationBuilder.setContentText(contentText);
		notificationBuilder.setSmallIcon(R.drawable.locator);
		// Auto-cancel removes the notification when the user taps it.
		notificationBuilder.setAutoCancel(true);
	}

	/**
	 * Important notifications ignore the preferred level and alert every time, at max priority,
	 * with the bundled ringtone and red lights. Silent ones, and any level at or below LOW, set no
	 * sound, vibration or lights and alert only once. All others use the default notification
	 * sound, the normal vibration pattern and orange lights.
	 */
	@TargetApi(14)
	private void setNotificationLevelDependAttributesToNotificationBuilder(final Builder notificationBuilder,
			final boolean importantNotification, final boolean silentNotification) {
		// query model for notification level of enabled notifications
		final int notificationLevelFromPreferences = this.serviceNotification.getLocatorService()
				.getLocatorServiceModel().getPreferences().getNotificationLevel().getNotificationLevel();

		// set depending on parameters and notification level
		if (importantNotification) {
			// important - ignore notification level
			notificationBuilder.setVibrate(Consts.VIBRATIONPATTERN_IMPORTANTNOTIFICATION);
			// Lights blink 500 ms on and 500 ms off.
			notificationBuilder.setLights(Color.HSVToColor(Consts.HSV_VALUE_RED), 500, 500);
			notificationBuilder.setSound(AndroidUtils
					.buildURIForRawResource(this.serviceNotification.getLocatorService(), R.raw.importantnotification_ringtone));
			notificationBuilder.setOnlyAlertOnce(false);
			notificationBuilder.setPriority(Notification.PRIORITY_MAX);
		} else if (silentNotification || notificationLevelFromPreferences <= NotificationLevel.LOW.getNotificationLevel()) {
			// silent or low notification level - alert only once
			notificationBuilder.setOnlyAlertOnce(true);
		} else {
			// normal - notification level must fulfill
			notificationBuilder.setVibrate(Consts.VIBRATIONPATTERN_NOTIFICATION);
			// Slower blink: 2000 ms on and 2000 ms off.
			notificationBuilder.setLights(Color.HSVToColor(Consts.HSV_VALUE_ORANGE), 2000, 2000);
			notificationBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
			notificationBuilder.setOnlyAlertOnce(false);
		}
	}

	private void setActionsToNotificationBuilder(final Builder notificationBuilder,
			final LocatorControllerAction locatorControllerAction, final NotificationAction... notificationActions) {
		// Tapping the notification body runs the given controller action through an activity
		// pending intent.
		notificationBuilder.setContentIntent(this.buildPendingIntent(locatorControllerAction));

		for (final NotificationAction notificationAction : notificationActions) {
			notificationBuilder.addAction(notificationAction.actionIconID, notificationAction.actionTitle,
					this.buildPendingIntent(notificationAction.locatorControllerAction));
		}
	}

	private PendingIntent buildPendingIntent(final LocatorControllerAction locatorControllerAction) {
		// build
		final Intent intent = this.serviceNotification.getLocatorService()
				.createLocatorControllerActionsIntent(locatorControllerAction);
		// FLAG_UPDATE_CURRENT replaces the extras of a matching existing pending intent instead of
		// keeping the old ones.
		return PendingIntent.getActivity(this.serviceNotification.getLocatorService(),
				AndroidUtils.getNearlyUniqueIntFromIdentifiable(null), intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	private void setNotificationStyle(final Builder notificationBuilder, final String contentTitle,
			final String contentTitleAddition, final String contentText) {
		// The expanded view shows the title followed by a colon, the addition as its single line
		// and the text as the summary.
		notificationBuilder
				.setStyle(new InboxStyle().setBigContentTitle(contentTitle + ":").addLine(contentTitleAddition)
						.setSummaryText(contentText));
	}

	// ----------------------------------------------------------------------------------------------------

	public static final class NotificationAction {

		/**
		 * These fields are read directly by the enclosing viewer when it adds a button.
		 */
		private final int actionIconID;
		private final String actionTitle;
		private final LocatorControllerAction locatorControllerAction;

		public NotificationAction(final int actionIconID, final String actionTitle,
				final LocatorControllerAction locatorControllerAction) {
			this.actionIconID = actionIconID;
			this.actionTitle = actionTitle;
			this.locatorControllerAction = locatorControllerAction;
		}
	}
}
