package de.welnelin.niklas.locator.loc.model.core;

import de.nr.android.app.locator.phonetracker.R;
import de.welnelin.niklas.locator.loc.controller.ui.util.adapters.GroupableWithSectionAdapter;
import de.welnelin.niklas.locator.loc.model.ConnectionData;
import de.welnelin.niklas.locator.loc.model.CustomLocation;
import de.welnelin.niklas.locator.loc.model.enums.interfaces.Grouping;
import de.welnelin.niklas.locator.loc.model.holder.OnMapLocationHolder;
import de.welnelin.niklas.locator.loc.model.holder.SendInformationHolder;
import de.welnelin.niklas.locator.loc.model.interfaces.Listable;
import de.welnelin.niklas.locator.loc.model.interfaces.OnMapLocateable;
import de.welnelin.niklas.locator.loc.model.interfaces.SendInformationable;
import de.welnelin.niklas.locator.loc.model.interfaces.StateCodeType;
import de.welnelin.niklas.locator.loc.model.remotedtos.RemoteSendPackage;
import de.welnelin.niklas.locator.loc.shared.LocalizedStrings;
import de.welnelin.niklas.locator.loc.util.DateUtils;
import de.welnelin.niklas.locator.loc.util.ReplacingListOrderedSet;
import de.welnelin.niklas.locator.loc.util.StringUtils;

import java.util.Date;
import java.util.Map;

/**
 * Klasse um Kontakte zu speichern. Haelt neben den vom Model benoetigten Daten
 * zusaetzlich die Standortdaten, die der Kontakt geteilt hat.
 * 
 */
public final class Contact extends AbstractCore<Contact> implements
		Comparable<Contact>, OnMapLocateable, SendInformationable {

	/**
	 * Keep this value fixed, or stored contacts can no longer be deserialized.
	 */
	private static final long serialVersionUID = 12L;

	/**
	 * Verbindungsdaten des Kontaktes.
	 */
	private ConnectionData connectionData;

	/**
	 * Name des Kontaktes.
	 */
	private String name;

	/**
	 * Alternativ kann ein Kontakt auch mit einem Kontakt in der realen
	 * Smartphoneliste verknpft werden.
	 */
	private long androidContactID;

	/**
	 * Wird gesetzt, solange der Kontakt seinen Standort teilt.
	 */
	private boolean shareLocations;

	/**
	 * Haelt den letzten Standort des Kontaktes.
	 */
	private final OnMapLocationHolder onMapLocationHolder;

	/**
	 * Zeitpunkt, zu dem der Kontakt zuletzt online war.
	 */
	private Date timeContactWasLastOnline;

	/**
	 * Holds the last send packages and the last state code for each StateCodeType.
	 */
	private final SendInformationHolder sendInformationHolder;

	/**
	 * Verfuegbare Gruppierungen fuer Kontakte.
	 */
	public enum AvailableGroupings implements Grouping {

		/**
		 * Es wird keine Gruppierung vorgenommen.
		 */
		EMPTY(DISPLAYTEXT_FOR_EMPTY, null);

		private final String displayText;

		/**
		 * Null for EMPTY, because that grouping lists no sub-items.
		 */
		private final Class<? extends Listable<?>> typeOfListItems;

		private AvailableGroupings(final String pDisplayText,
				final Class<? extends Listable<?>> pTypeOfListItems) {
			displayText = pDisplayText;
			typeOfListItems = pTypeOfListItems;
		}

		@Override
		public String toString() {
			return displayText;
		}

		@Override
		public Class<? extends Listable<?>> getTypeOfListItems() {
			return typeOfListItems;
		}
	}

	/**
	 * Konstruktor. Initialisiert die Felder mit Standardwerten.
	 */
	public Contact() {
		super();

		// The constructor and both setters keep connectionData and name non-null. compareTo,
		// getSectionCaption and toString depend on name.
		connectionData = new ConnectionData();
		name = "";
		onMapLocationHolder = new OnMapLocationHolder();
		sendInformationHolder = new SendInformationHolder();
	}

	/**
	 * Liefert: connectionData.
	 * 
	 * @return connectionData
	 */
	public ConnectionData getConnectionData() {
		return connectionData;
	}

	/**
	 * Erwartet: connectionData Setzt: connectionData.
	 * 
	 * @param connectionData
	 */
	public void setConnectionData(final ConnectionData connectionData) {
		if (connectionData == null) {
			// Null is replaced by a fresh ConnectionData, so getConnectionData never returns null.
			this.connectionData = new ConnectionData();
		} else {
			this.connectionData = connectionData;
		}
	}

	/**
	 * Liefert: name.
	 * 
	 * @return name
	 */
	public String getName() {
		return name;
	}

	/**
	 * Erwartet: name Setzt: name.
	 * 
	 * @param name
	 */
	public void setName(final String name) {
		// Must stay non-null, because compareTo calls name.compareTo directly.
		this.name = StringUtils.convertNullableToEmpty(name);
	}

	/**
	 * Returns 0 if it has never been set.
	 */
	public long getAndroidContactID() {
		return androidContactID;
	}

	public void setAndroidContactID(final long androidContactID) {
		this.androidContactID = androidContactID;
	}

	public boolean isShareLocations() {
		return shareLocations;
	}

	/**
	 * Markiert, dass der Kontakt seinen Standort teilt, und speichert diesen.
	 * 
	 * @param customLocation
	 *            Standort des Kontaktes
	 **/
	public synchronized void shareLocations(final CustomLocation customLocation) {
		// Synchronized with noMoreShareLocations, so the flag and the stored location always
		// change together.
		shareLocations = true;
		getLocation().setCustomLocation(customLocation);
	}

	/**
	 * Der Kontakt teilt keinen Standort mehr; der gespeicherte Standort wird
	 * geleert.
	 **/
	public synchronized void noMoreShareLocations() {
		shareLocations = false;
		// Clears the stored location inside the holder. The marker ID is kept separately and is
		// left as it is.
		getLocation().clear();
	}

	/**
	 * Liefert: Datum, wann der Kontakt zuletzt online war.
	 * 
	 * @return Datum, wann der Kontakt zuletzt online war
	 **/
	public Date getTimeContactWasLastOnline() {
		return timeContactWasLastOnline;
	}

	/**
	 * Setzt: timeContactWasLastOnline.
	 * 
	 * @param pTimeContactWasLastOnline
	 */
	public synchronized void setTimeContactWasLastOnline(
			final Date pTimeContactWasLastOnline) {
		this.timeContactWasLastOnline = pTimeContactWasLastOnline;
	}

	/**
	 * Liefert: Die Anzeige des Onlinestatus uber einen String.
	 * 
	 * @return Onlinestatus
	 **/
	public String buildOnlineStatus() {
		// With no known online time, the result is an empty string, not a prefix with no duration.
		if (timeContactWasLastOnline == null) {
			return "";
		} else {
			// The localized prefix is followed by the relative time since the last online moment.
			return new StringBuilder().append(
					LocalizedStrings.getLocalizedString(R.string.Contact_4))
					.append(DateUtils
							.buildBeforeTimeDurationText(timeContactWasLastOnline))
					.toString();
		}
	}

	@Override
	public String getMarkerID() {
		return onMapLocationHolder.getMarkerID();
	}

	@Override
	public void setMarkerID(final String pmarkerID) {
		onMapLocationHolder.setMarkerID(pmarkerID);
	}

	@Override
	public CustomLocation getLocation() {
		return onMapLocationHolder.getLocation();
	}

	/**
	 * Liefert die Abschnittsueberschrift anhand des Namens.
	 * 
	 * @return Abschnittsueberschrift
	 */
	@Override
	public String getSectionCaption() {
		return GroupableWithSectionAdapter.getSectionCaptionForString(name);
	}

	@Override
	public ReplacingListOrderedSet<? extends Listable<?>> getListItemsForGrouping(
			final Grouping grouping) {
		final ReplacingListOrderedSet<? extends Listable<?>> result;

		// Only Contact's own EMPTY is accepted. Conversation.AvailableGroupings.EMPTY is a
		// different constant and reaches the throw.
		if (grouping == AvailableGroupings.EMPTY) {
			// Each call returns a new, empty set.
			result = new ReplacingListOrderedSet<Listable<?>>();
		} else {
			// Any other grouping, including null, throws.
			throw new IllegalStateException();
		}

		return result;
	}

	@Override
	public ReplacingListOrderedSet<RemoteSendPackage> getLastRemoteSendPackages() {
		return sendInformationHolder.getLastRemoteSendPackages();
	}

	@Override
	public void setLastRemoteSendPackages(
			final ReplacingListOrderedSet<RemoteSendPackage> lastRemoteSendPackages) {
		sendInformationHolder.setLastRemoteSendPackages(lastRemoteSendPackages);
	}

	@Override
	public Map<StateCodeType, Integer> getLastStateCodesByStateCodeType() {
		return sendInformationHolder.getLastStateCodesByStateCodeType();
	}

	@Override
	public int compareTo(final Contact another) {
		if (another == null) {
			// Null counts as smaller, so this contact sorts after it.
			return 1;
		} else {
			// The order uses the name alone and is case-sensitive. Two contacts with the same name
			// compare as 0 even though equals, which uses the ID, returns false.
			return name.compareTo(another.getName());
		}
	}

	@Override
	public String toString() {
		return name;
	}
}
