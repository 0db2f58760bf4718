package de.welnelin.niklas.locator.loc.model;

import de.welnelin.niklas.locator.loc.model.enums.MapTypes;
import de.welnelin.niklas.locator.loc.model.enums.NotificationLevel;
import de.welnelin.niklas.locator.loc.model.interfaces.CustomReplaceable;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

/**
 * Klasse um User Einstellungen zu speichern.
 * 
 */
public final class Preferences implements CustomReplaceable, Serializable {

	/**
	 * Keep this value fixed: stored preferences are read back by Java serialization, and a changed
	 * value makes older saved objects fail to deserialize.
	 */
	private static final long serialVersionUID = 10L;

	private NotificationLevel notificationLevel;

	private MapTypes mapType;

	private boolean trafficEnabled;

	private boolean rotateGesturesEnabled;

	private boolean tiltGesturesEnabled;

	private final LinkedContacts blockedSenders;

	public Preferences() {
		// Defaults are notification level MEDIUM, map type AUTOMATISCH and tilt gestures on.
		// Traffic and rotate gestures stay false by Java default.
		notificationLevel = NotificationLevel.MEDIUM;
		mapType = MapTypes.AUTOMATISCH;
		tiltGesturesEnabled = true;

		blockedSenders = new LinkedContacts();
	}

	/**
	 * Liefert: notificationLevel.
	 * 
	 * @return notificationLevel
	 */
	public synchronized NotificationLevel getNotificationLevel() {
		return notificationLevel;
	}

	/**
	 * Erwartet: notificationLevel Setzt: notificationLevel.
	 * 
	 * @param notificationLevel
	 */
	public void setNotificationLevel(final NotificationLevel notificationLevel) {
		if (notificationLevel == null) {
			// Null falls back to MEDIUM, the same value the constructor sets.
			this.notificationLevel = NotificationLevel.MEDIUM;
		} else {
			this.notificationLevel = notificationLevel;
		}
	}

	/**
	 * Liefert: mapType.
	 * 
	 * @return mapType
	 */
	public MapTypes getMapType() {
		return mapType;
	}

	/**
	 * Erwartet: mapType Setzt: mapType.
	 * 
	 * @param mapType
	 */
	public void setMapType(final MapTypes mapType) {
		if (mapType == null) {
			// Null falls back to KARTE, not to AUTOMATISCH, which the constructor and readObject
			// use.
			this.mapType = MapTypes.KARTE;
		} else {
			this.mapType = mapType;
		}
	}

	/**
	 * Liefert: trafficEnabled.
	 * 
	 * @return trafficEnabled
	 */
	public boolean isTrafficEnabled() {
		return trafficEnabled;
	}

	/**
	 * Erwartet: trafficEnabled Setzt: trafficEnabled.
	 * 
	 * @param trafficEnabled
	 */
	public void setTrafficEnabled(final boolean trafficEnabled) {
		this.trafficEnabled = trafficEnabled;
	}

	/**
	 * Liefert: rotateGesturesEnabled.
	 * 
	 * @return rotateGesturesEnabled
	 */
	public boolean isRotateGesturesEnabled() {
		return rotateGesturesEnabled;
	}

	/**
	 * Erwartet: rotateGesturesEnabled Setzt: rotateGesturesEnabled.
	 * 
	 * @param rotateGesturesEnabled
	 */
	public void setRotateGesturesEnabled(final boolean rotateGesturesEnabled) {
		this.rotateGesturesEnabled = rotateGesturesEnabled;
	}

	/**
	 * Liefert: tiltGesturesEnabeled.
	 * 
	 * @return tiltGesturesEnabeled
	 */
	public boolean isTiltGesturesEnabled() {
		return tiltGesturesEnabled;
	}

	/**
	 * Erwartet: tiltGesturesEnabeled Setzt: tiltGesturesEnabeled.
	 * 
	 * @param tiltGesturesEnabeled
	 */
	public void setTiltGesturesEnabled(final boolean tiltGesturesEnabeled) {
		this.tiltGesturesEnabled = tiltGesturesEnabeled;
	}

	/**
	 * Liefert: blockedSenders.
	 * 
	 * @return blockedSenders
	 */
	public synchronized LinkedContacts getBlockedSenders() {
		return blockedSenders;
	}

	@Override
	public void removeToReplaceData(final ReplaceReason replaceReason) {
		// Only blockedSenders holds contacts; every other field is an enum or a boolean, so
		// nothing else needs replacing.
		blockedSenders.removeToReplaceData(replaceReason);
	}

	@Override
	public void loadNewReplacingData(final ReplaceReason replaceReason,
			final ReplacingData replacingData) {
		// Must cover the same data as removeToReplaceData, so that the removed contacts are loaded
		// back.
		blockedSenders.loadNewReplacingData(replaceReason, replacingData);
	}

	private void readObject(final ObjectInputStream objectInputStream)
			throws IOException, ClassNotFoundException {
		// The constructor does not run for a deserialized object, so any default for a field
		// missing from the stream must be set after this call.
		objectInputStream.defaultReadObject();

		// Das muss nach Hinzufuegen des Feldes initialisiert werden
		if (mapType == null) {
			mapType = MapTypes.AUTOMATISCH;
		}
	}
}
