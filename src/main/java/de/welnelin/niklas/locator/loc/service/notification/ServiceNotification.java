/*
 * Wires up the notification parts of the locator service. A viewer and a requester receive this
 * object and reach the service and each other through its getters, and an acoustic player is built
 * on the service itself.
 */
package de.welnelin.niklas.locator.loc.service.notification;

import de.welnelin.niklas.locator.loc.service.LocatorService;
import de.welnelin.niklas.locator.loc.shared.notification.AccusticNotificationPlayer;

public final class ServiceNotification {

	// references
	private final LocatorService locatorService;

	private final NotificationViewer notificationViewer;
	private final NotificationRequester notificationRequester;

	private final AccusticNotificationPlayer accusticNotificationPlayer;

	LocatorService getLocatorService() {
		return this.locatorService;
	}

	public NotificationViewer getNotificationViewer() {
		return this.notificationViewer;
	}

	public NotificationRequester getNotificationRequester() {
		return this.notificationRequester;
	}

	public AccusticNotificationPlayer getAccusticNotificationPlayer() {
		return this.accusticNotificationPlayer;
	}

	/**
	 * The requester reaches the viewer and the player only through the getters, so all three must
	 * be assigned before requestNotifications runs; this constructor sets them all.
	 */
	public ServiceNotification(final LocatorService locatorService) {
		this.locatorService = locatorService;

		this.notificationViewer = new NotificationViewer(this);
		this.notificationRequester = new NotificationRequester(this);
		this.accusticNotificationPlayer = new AccusticNotificationPlayer(locatorService);
	}
}
