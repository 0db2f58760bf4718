/*
 * Turns the service model's current state into notifications. Each notifying notification zone
 * with its contacts, and each active remote emergency call, gets a visual notification through the
 * viewer and an event broadcast to the controller. At most one sound and vibration is then played
 * for the whole batch. Model, viewer, player and broadcast access all go through the owning
 * ServiceNotification. Emergency calls outrank zones for the sound, and each shown zone is handed
 * to the controller for deactivation.
 */
package de.welnelin.niklas.locator.loc.service.notification;

import de.nr.android.app.locator.phonetracker.R;
import de.welnelin.niklas.locator.loc.model.core.Contact;
import de.welnelin.niklas.locator.loc.model.core.EmergencyCall;
import de.welnelin.niklas.locator.loc.model.core.NotificationZone;
import de.welnelin.niklas.locator.loc.service.notification.NotificationViewer.NotificationAction;
import de.welnelin.niklas.locator.loc.shared.LocalizedStrings;
import de.welnelin.niklas.locator.loc.shared.ui.LocatorControllerActions;
import de.welnelin.niklas.locator.loc.util.ReplacingListOrderedSet;
import de.welnelin.niklas.locator.loc.util.StringUtils;

import java.util.Map;
import java.util.Map.Entry;

public final class NotificationRequester {

	// references
	private final ServiceNotification serviceNotification;

	NotificationRequester(final ServiceNotification serviceNotification) {
		this.serviceNotification = serviceNotification;
	}

	// ----------------------------------------------------------------------------------------------------

	public void requestNotifications() {
		// Visual notifications come first, then one acoustic alert covering everything in this
		// request.
		this.requestVisualNotifications();
		this.requestAccusticNotifications();
	}

	// ----------------------------------------------------------------------------------------------------
	// Visual notifications.

	private void requestVisualNotifications() {
		// get all notifying notification zones with contacts
		final Map<NotificationZone, ReplacingListOrderedSet<Contact>> contactsByNotificationZones = this.serviceNotification
				.getLocatorService().getLocatorServiceModel().getNotifyingNotificationZonesWithContacts();

		// notify
		for (final Entry<NotificationZone, ReplacingListOrderedSet<Contact>> entry : contactsByNotificationZones
				.entrySet()) {
			// Each map entry yields one notification, one deactivation broadcast and one event.
			this.requestVisualNotificationForNotificationZone(entry);
		}

		// get all emergency calls
		for (final EmergencyCall emergencyCall : this.serviceNotification.getLocatorService().getLocatorServiceModel()
				.getEmergencyCalls()) {
			// check
			if (this.checkEmergencyCallSatifiesNotificationConditions(emergencyCall)) {
				// notify
				this.requestVisualNotificationForEmergencyCall(emergencyCall);
			}
		}
	}

	/**
	 * Shows a zone notification whose title doubles as the inbox-style line and whose text lists
	 * the contacts. It then asks the controller to deactivate the zone and to record an event with
	 * the same title and text.
	 */
	private void requestVisualNotificationForNotificationZone(
			final Entry<NotificationZone, ReplacingListOrderedSet<Contact>> entry) {
		final NotificationZone notificationZone = entry.getKey();
		final ReplacingListOrderedSet<Contact> contacts = entry.getValue();
		final String contentTitle = NotificationRequester.buildContentTitleForNotificationZone(notificationZone,
				contacts);
		// The joined contact list serves as both the notification text and the event text.
		final String contentText = StringUtils.buildToStringFromItemsForIterable(contacts);

		// view
		this.serviceNotification.getNotificationViewer().viewNotification(notificationZone, contentTitle,
				contentTitle, contentText, false, false,
				LocatorControllerActions.newShowNotificationZoneDetailAction(notificationZone));

		// deactivate notification zone
		this.serviceNotification.getLocatorService().broadcastToLocatorController(
				LocatorControllerActions.newDeactivateNotificationZoneAction(notificationZone));

		// create event
		this.serviceNotification.getLocatorService()
				.broadcastToLocatorController(LocatorControllerActions.newCreateEventAndAddToInstanceStateAction(
						R.drawable.notificationzone, contentTitle, contentText));

	}

	/**
	 * Picks one of two localized prefixes by whether more than one contact is involved, so an
	 * empty or single-contact set takes the singular branch. It then picks one of two words by
	 * whether any contact is leaving, and appends the zone title. For example, two contacts with
	 * one of them leaving give strings _0 and _5, each followed by a space, and then the title.
	 */
	private static String buildContentTitleForNotificationZone(final NotificationZone notificationZone,
			final ReplacingListOrderedSet<Contact> contacts) {
		final StringBuilder contentTitle = new StringBuilder();

		if (contacts.size() > 1) {
			contentTitle.append(LocalizedStrings.getLocalizedString(R.string.NotificationPullTimer_0)).append(" ");
			if (NotificationRequester.checkLeavingNotificationZone(notificationZone, contacts)) {
				contentTitle.append(LocalizedStrings.getLocalizedString(R.string.NotificationPullTimer_5)).append(" ");
			} else {
				contentTitle.append(LocalizedStrings.getLocalizedString(R.string.NotificationPullTimer_6)).append(" ");
			}
		} else {
			contentTitle.append(LocalizedStrings.getLocalizedString(R.string.NotificationPullTimer_7)).append(" ");
			if (NotificationRequester.checkLeavingNotificationZone(notificationZone, contacts)) {
				contentTitle.append(LocalizedStrings.getLocalizedString(R.string.NotificationPullTimer_8)).append(" ");
			} else {
				contentTitle.append(LocalizedStrings.getLocalizedString(R.string.NotificationPullTimer_9)).append(" ");
			}
		}

		// An empty zone title is replaced by a localized fallback.
		if (notificationZone.getTitle().isEmpty()) {
			contentTitle.append(LocalizedStrings.getLocalizedString(R.string.NotificationPullTimer_10));
		} else {
			contentTitle.append(notificationZone.getTitle());
		}

		return contentTitle.toString();
	}

	/**
	 * True as soon as one contact triggers the zone's leave notification; the loop stops at the
	 * first match, and an empty set gives false.
	 */
	private static boolean checkLeavingNotificationZone(final NotificationZone notificationZone,
			final ReplacingListOrderedSet<Contact> contacts) {
		boolean leaving = false;
		for (final Contact contact : contacts) {
			if (NotificationZone.checkNotifyForContactLeavesNotificationZone(notificationZone, contact)) {
				leaving = true;
				break;
			}
		}

		return leaving;
	}

	/**
	 * The creator contact is looked up in the service model and may be null, in which case the
	 * text is the localized prefix alone. The notification is important, not silent, and carries
	 * one accept action that asks the controller to deactivate the call.
	 */
	private void requestVisualNotificationForEmergencyCall(final EmergencyCall emergencyCall) {
		final Contact creatorContact = emergencyCall
				.getCreatorContact(this.serviceNotification.getLocatorService().getLocatorServiceModel());
		final String contentText = LocalizedStrings.getLocalizedString(R.string.NotificationPullTimer_1)
				+ (creatorContact == null ? "" : creatorContact.getName());

		// view
		final NotificationAction notificationAction = new NotificationAction(R.drawable.accept,
				LocalizedStrings.getLocalizedString(R.string.NotificationPullTimer_4),
				LocatorControllerActions.newDeactivateEmergencyCallAction(emergencyCall));
		// The call's string form serves as the inbox-style line and as the event text.
		this.serviceNotification.getNotificationViewer().viewNotification(emergencyCall,
				LocalizedStrings.getLocalizedString(R.string.NotificationPullTimer_2), emergencyCall.toString(),
				contentText, true, false, LocatorControllerActions.newShowEmergencyCallDetailAction(emergencyCall),
				notificationAction);

		// create event
		this.serviceNotification.getLocatorService().broadcastToLocatorController(
				LocatorControllerActions.newCreateEventAndAddToInstanceStateAction(R.drawable.emergencycall,
						LocalizedStrings.getLocalizedString(R.string.NotificationPullTimer_2), emergencyCall.toString()));
	}

	// ----------------------------------------------------------------------------------------------------
	// Accustic notifications.

	private void requestAccusticNotifications() {
		// An eligible emergency call wins, giving the important vibration and ringtone, and zones
		// are then not checked. Otherwise any notifying zone with acoustic notification set
		// triggers the normal pair; with neither, nothing plays.
		if (this.checkOneEmergencyCallSatifiesAccusticNotificationConditions()) {
			this.serviceNotification.getAccusticNotificationPlayer().vibrateForImportantNotification();
			this.serviceNotification.getAccusticNotificationPlayer().playRingtoneForImportantNotification();
		} else if (this.checkOneNotificationZoneSatifiesAccusticNotificationConditions()) {
			this.serviceNotification.getAccusticNotificationPlayer().vibrateForNotification();
			this.serviceNotification.getAccusticNotificationPlayer().playRingtoneForNotification();
		}
	}

	/**
	 * Uses the same eligibility test as the visual path and stops at the first eligible call.
	 */
	private boolean checkOneEmergencyCallSatifiesAccusticNotificationConditions() {
		boolean satisfied = false;
		for (final EmergencyCall emergencyCall : this.serviceNotification.getLocatorService()
				.getLocatorServiceModel().getEmergencyCalls()) {
			// check
			if (this.checkEmergencyCallSatifiesNotificationConditions(emergencyCall)) {
				satisfied = true;
				break;
			}
		}

		return satisfied;
	}

	/**
	 * A call qualifies only if it is not deactivated and is remote with respect to this device's
	 * own connection data.
	 */
	private boolean checkEmergencyCallSatifiesNotificationConditions(final EmergencyCall emergencyCall) {
		return !emergencyCall.isDeactivated()
				&& emergencyCall.isRemote(this.serviceNotification.getLocatorService()
						.getLocatorServiceModel().getOwnConnectionData());
	}

	/**
	 * Reads the notifying zones from the model again and stops at the first one with acoustic
	 * notification set.
	 */
	private boolean checkOneNotificationZoneSatifiesAccusticNotificationConditions() {
		boolean satisfied = false;
		for (final NotificationZone notificationZone : this.serviceNotification.getLocatorService()
				.getLocatorServiceModel().getNotifyingNotificationZonesWithContacts().keySet()) {
			if (notificationZone.isAccousticNotification()) {
				satisfied = true;
				break;
			}
		}

		return satisfied;
	}
}
