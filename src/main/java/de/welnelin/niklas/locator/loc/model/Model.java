/*
 * Holds the app's whole state: the own contact with its connection data, the lists of local
 * contacts, groups, notification zones, conversations, places and emergency calls, and the
 * preferences and instance state. Lookups by marker ID, UUID, connection data or send package ID
 * scan these lists in order and return the first match or null; most of them build a fresh
 * combined set on every call. The replace calls pass the same reason and data on to groups,
 * conversations, places, emergency calls and preferences. The getters hand out the held lists
 * themselves.
 */
package de.welnelin.niklas.locator.loc.model;

import de.nr.android.app.locator.phonetracker.R;
import de.welnelin.niklas.locator.loc.model.core.Contact;
import de.welnelin.niklas.locator.loc.model.core.Conversation;
import de.welnelin.niklas.locator.loc.model.core.EmergencyCall;
import de.welnelin.niklas.locator.loc.model.core.Group;
import de.welnelin.niklas.locator.loc.model.core.NotificationZone;
import de.welnelin.niklas.locator.loc.model.core.Place;
import de.welnelin.niklas.locator.loc.model.interfaces.CustomReplaceable;
import de.welnelin.niklas.locator.loc.model.interfaces.Identifiable;
import de.welnelin.niklas.locator.loc.model.interfaces.OnMapLocateable;
import de.welnelin.niklas.locator.loc.model.interfaces.SendInformationable;
import de.welnelin.niklas.locator.loc.model.remotedtos.RemoteSendPackage;
import de.welnelin.niklas.locator.loc.shared.LocalizedStrings;
import de.welnelin.niklas.locator.loc.util.ReplacingListOrderedSet;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class Model implements CustomReplaceable, Serializable {

	private static final long serialVersionUID = 107L;
	
	
	/**
	 * The same instance is given to the own contact, so the own contact's connection data and this
	 * field stay one object.
	 */
	private final ConnectionData ownConnectionData = new ConnectionData();
	
	private final Contact ownContact = new Contact();
	private final ReplacingListOrderedSet<Contact> localContacts;
	
	private final ReplacingListOrderedSet<Group> groups;
	
	private final ReplacingListOrderedSet<NotificationZone> notificationZones;
	
	private final ReplacingListOrderedSet<Conversation> conversations;
	
	private final ReplacingListOrderedSet<Place> places;
	private final ReplacingListOrderedSet<EmergencyCall> emergencyCalls;
	
	private final Preferences preferences;
	private final InstanceState instanceState;
	
	
	public Model() {
		// Runs before the lists are built; it touches only the own contact and its connection
		// data, which the field initializers have already set.
		initializeOwnContact();
		
		localContacts = new ReplacingListOrderedSet<Contact>();
		groups = new ReplacingListOrderedSet<Group>();
		notificationZones = new ReplacingListOrderedSet<NotificationZone>();
		conversations = new ReplacingListOrderedSet<Conversation>();
		places = new ReplacingListOrderedSet<Place>();
		emergencyCalls = new ReplacingListOrderedSet<EmergencyCall>();
		
		preferences = new Preferences();
		// Built last and given this, when every other field is already set.
		instanceState = new InstanceState(this);
	}
	private void initializeOwnContact() {
		ownContact.setConnectionData(ownConnectionData);
		ownContact.setName(LocalizedStrings.getLocalizedString(R.string.Model_0));
	}
	
	public ConnectionData getOwnConnectionData() {
		return ownConnectionData;
	}
	
	public Contact getOwnContact() {
		return ownContact;
	}
	
	public ReplacingListOrderedSet<Contact> getLocalContacts() {
		return localContacts;
	}
	
	public ReplacingListOrderedSet<Group> getGroups() {
		return groups;
	}
	public ReplacingListOrderedSet<NotificationZone> getNotificationZones() {
		return notificationZones;
	}
	
	public ReplacingListOrderedSet<Conversation> getConversations() {
		return conversations;
	}
	
	public ReplacingListOrderedSet<Place> getPlaces() {
		return places;
	}
	public ReplacingListOrderedSet<EmergencyCall> getEmergencyCalls() {
		return emergencyCalls;
	}
	
	public InstanceState getInstanceState() {
		return instanceState;
	}
	
	public Preferences getPreferences() {
		return preferences;
	}
	
	
	public ReplacingListOrderedSet<ConnectionData> getLocalContactsConnectionDatas() {
		final ReplacingListOrderedSet<ConnectionData> localContactsConnectionDatas = new ReplacingListOrderedSet<ConnectionData>();
		for(final Contact localContact : localContacts)
			localContactsConnectionDatas.add(localContact.getConnectionData());
		return localContactsConnectionDatas;
	}
	
	/**
	 * Keeps local order and includes only contacts whose share-locations flag is set;
	 * getOnMapLocateables draws its contacts from here.
	 */
	public ReplacingListOrderedSet<Contact> getShareLocationLocalContacts() {
		final ReplacingListOrderedSet<Contact> shareLocationLocalContacts = new ReplacingListOrderedSet<Contact>();
		for(final Contact localContact : localContacts)
			if (localContact.isShareLocations())
				shareLocationLocalContacts.add(localContact);
		return shareLocationLocalContacts;
	}
	
	public ReplacingListOrderedSet<ConnectionData> getShareLocationLocalConnectionDatas() {
		final ReplacingListOrderedSet<ConnectionData> shareLocationLocalConnectionDatas = new ReplacingListOrderedSet<ConnectionData>();
		for(final Contact localContact : localContacts)
			if (localContact.isShareLocations())
				shareLocationLocalConnectionDatas.add(localContact.getConnectionData());
		return shareLocationLocalConnectionDatas;
	}
	
	
	public OnMapLocateable getOnMapLocateableForMarkerID(final String markerID) {
		final ReplacingListOrderedSet<OnMapLocateable> onMapLocateables = getOnMapLocateables();
		
		OnMapLocateable onMapLocateable = null;
		// Assumes a non-null markerID, since equals is called on it; the first locateable with an
		// equal marker ID wins.
		for(final OnMapLocateable tmpOnMapLocateable : onMapLocateables)
			if (markerID.equals(tmpOnMapLocateable.getMarkerID())) {
				onMapLocateable = tmpOnMapLocateable;
				break;
			}
		
		return onMapLocateable;
	}
	
	/**
	 * Works on the same collected locateables as the lookup above, so contacts that do not share
	 * locations keep their marker IDs.
	 */
	public void removeMarkerIDsFromOnMapLocateables() {
		final ReplacingListOrderedSet<OnMapLocateable> onMapLocateables = getOnMapLocateables();
		for(final OnMapLocateable onMapLocateable : onMapLocateables)
			onMapLocateable.setMarkerID("");
	}
	/**
	 * Built fresh on each call, in this order: location-sharing contacts, notification zones,
	 * places, emergency calls, then the instance state's check-ins.
	 */
	private ReplacingListOrderedSet<OnMapLocateable> getOnMapLocateables() {
		final ReplacingListOrderedSet<OnMapLocateable> onMapLocateables = new ReplacingListOrderedSet<OnMapLocateable>();
		onMapLocateables.addAll(getShareLocationLocalContacts());
		onMapLocateables.addAll(notificationZones);
		onMapLocateables.addAll(places);
		onMapLocateables.addAll(emergencyCalls);
		onMapLocateables.addAll(instanceState.getCheckIns());
		return onMapLocateables;
	}
	
	
	public Contact getLocalContactForConnectionData(final ConnectionData connectionData) {
		Contact localContactForConnectionData;
		// The own connection data is checked first, so the own contact is returned even if a local
		// contact has equal connection data; no match anywhere gives null.
		if (ownConnectionData.equals(connectionData))
			localContactForConnectionData = ownContact;
		else {
			Contact foundContact = null;
			for(final Contact localContact : localContacts)
				if (localContact.getConnectionData().equals(connectionData)) {
					foundContact = localContact;
					break;
				}
			localContactForConnectionData = foundContact;
		}
		return localContactForConnectionData;
	}
	
	public Map<NotificationZone, ReplacingListOrderedSet<Contact>> getNotifyingNotificationZonesWithContacts() {
		final Map<NotificationZone, ReplacingListOrderedSet<Contact>> notifyingNotificationZonesWithContacts = new HashMap<NotificationZone, ReplacingListOrderedSet<Contact>>();
		// Deactivated zones are skipped entirely.
		for(final NotificationZone notificationZone : notificationZones)
			if (!notificationZone.isDeactivated()) {
				final ReplacingListOrderedSet<Contact> contactsForNotificationZone = new ReplacingListOrderedSet<Contact>();
				
				// A contact qualifies if either the entering check or the leaving check is true
				// for it.
				for(final Contact contact : notificationZone.getMonitoredContacts().getContacts())
					if (NotificationZone.checkNotifyForContactEnteringNotificationZone(notificationZone, contact) || NotificationZone.checkNotifyForContactLeavesNotificationZone(notificationZone, contact))
						contactsForNotificationZone.add(contact);
				
				// Zones with no qualifying contact get no key, so an empty map means no zone has
				// anything to notify.
				if (!contactsForNotificationZone.isEmpty())
					notifyingNotificationZonesWithContacts.put(notificationZone, contactsForNotificationZone);
			}
		return notifyingNotificationZonesWithContacts;
	}
	
	
	/**
	 * Synchronized on this model, so only one UUID lookup runs at a time; no other method here
	 * takes this lock.
	 */
	public synchronized Identifiable getIdentifiableForUUID(final UUID uuid) {
		final ReplacingListOrderedSet<Identifiable> identifiables = getIdentifiables();
		
		Identifiable identifiable = null;
		for(final Identifiable tmpIdentifiable : identifiables)
			if (uuid.equals(tmpIdentifiable.getID())) {
				identifiable = tmpIdentifiable;
				break;
			}
		
		return identifiable;
	}
	private ReplacingListOrderedSet<Identifiable> getIdentifiables() {
		final ReplacingListOrderedSet<Identifiable> identifiables = new ReplacingListOrderedSet<Identifiable>();
		// The own contact comes first, so a UUID match on it wins over every list.
		identifiables.add(ownContact);
		identifiables.addAll(localContacts);
		identifiables.addAll(groups);
		identifiables.addAll(notificationZones);
		identifiables.addAll(conversations);
		identifiables.addAll(places);
		identifiables.addAll(emergencyCalls);
		identifiables.addAll(instanceState.getCheckIns());
		return identifiables;
	}
	
	
	@Override
	public void removeToReplaceData(final ReplaceReason replaceReason) {
		// Forwards the same reason to every member collected below, in that collection's order.
		final ReplacingListOrderedSet<CustomReplaceable> customReplaceables = getCustomReplaceables();
		for(final CustomReplaceable customReplaceable : customReplaceables)
			customReplaceable.removeToReplaceData(replaceReason);
	}
	@Override
	public void loadNewReplacingData(final ReplaceReason replaceReason, final ReplacingData replacingData) {
		final ReplacingListOrderedSet<CustomReplaceable> customReplaceables = getCustomReplaceables();
		for(final CustomReplaceable customReplaceable : customReplaceables)
			customReplaceable.loadNewReplacingData(replaceReason, replacingData);
	}
	/**
	 * Only groups, conversations, places, emergency calls and preferences take part; local
	 * contacts, notification zones and the instance state are not called.
	 */
	private ReplacingListOrderedSet<CustomReplaceable> getCustomReplaceables() {
		final ReplacingListOrderedSet<CustomReplaceable> customReplaceables = new ReplacingListOrderedSet<CustomReplaceable>();
		customReplaceables.addAll(groups);
		customReplaceables.addAll(conversations);
		customReplaceables.addAll(places);
		customReplaceables.addAll(emergencyCalls);
		customReplaceables.add(preferences);
		return customReplaceables;
	}
	
	
	public RemoteSendPackage getLastSendedRemotePackageForID(final long id) {
		RemoteSendPackage lastSendedRemotePackageForID = null;
		final ReplacingListOrderedSet<SendInformationable> sendInformationables = getSendInformationables();
		
		// The label lets the inner match leave both loops at once, so the first package with this
		// ID, in the order built below, is returned.
		loopSendInformationables:
		for(final SendInformationable sendInformationable : sendInformationables)
			for(final RemoteSendPackage remoteSendPackage : sendInformationable.getLastRemoteSendPackages())
				if (id == remoteSendPackage.getId()) {
					lastSendedRemotePackageForID = remoteSendPackage;
					break loopSendInformationables;
				}
		
		return lastSendedRemotePackageForID;
	}
	private ReplacingListOrderedSet<SendInformationable> getSendInformationables() {
		final ReplacingListOrderedSet<SendInformationable> sendInformationables = new ReplacingListOrderedSet<SendInformationable>();
		sendInformationables.addAll(localContacts);
		sendInformationables.addAll(conversations);
		// Each conversation's messages are added after all conversations, so their packages are
		// searched after those of every conversation.
		for(final Conversation conversation : conversations)
			sendInformationables.addAll(conversation.getMessages());
		sendInformationables.addAll(places);
		sendInformationables.addAll(emergencyCalls);
		return sendInformationables;
	}
}
