/*
 * Models a saved place: a title, description and place type held here, a set of assigned contacts,
 * and three holder objects that receive every call for the map marker and location, the creator
 * data and creation time, and the send packages and state codes. Setters turn null into an empty
 * string or PlaceTypes.EMPTY, so toString and the section caption read these fields with no null
 * checks. Data replacement takes two calls, removeToReplaceData and then loadNewReplacingData.
 * Each call reaches only the assigned contacts and the send holder, in that order, and leaves the
 * location and remote holders as they are.
 */
package de.welnelin.niklas.locator.loc.model.core;

import de.welnelin.niklas.locator.loc.controller.ui.util.adapters.GroupableWithSectionAdapter;
import de.welnelin.niklas.locator.loc.model.ConnectionData;
import de.welnelin.niklas.locator.loc.model.CustomLocation;
import de.welnelin.niklas.locator.loc.model.LinkedContacts;
import de.welnelin.niklas.locator.loc.model.Model;
import de.welnelin.niklas.locator.loc.model.enums.PlaceTypes;
import de.welnelin.niklas.locator.loc.model.enums.interfaces.Grouping;
import de.welnelin.niklas.locator.loc.model.holder.OnMapLocationHolder;
import de.welnelin.niklas.locator.loc.model.holder.RemoteInformationHolder;
import de.welnelin.niklas.locator.loc.model.holder.SendInformationHolder;
import de.welnelin.niklas.locator.loc.model.interfaces.CustomReplaceable;
import de.welnelin.niklas.locator.loc.model.interfaces.Groupingable;
import de.welnelin.niklas.locator.loc.model.interfaces.Listable;
import de.welnelin.niklas.locator.loc.model.interfaces.OnMapLocateable;
import de.welnelin.niklas.locator.loc.model.interfaces.RemoteInformationable;
import de.welnelin.niklas.locator.loc.model.interfaces.SendInformationable;
import de.welnelin.niklas.locator.loc.model.interfaces.StateCodeType;
import de.welnelin.niklas.locator.loc.model.remotedtos.RemoteSendPackage;
import de.welnelin.niklas.locator.loc.util.ReplacingListOrderedSet;
import de.welnelin.niklas.locator.loc.util.StringUtils;

import java.util.Date;
import java.util.Map;

public final class Place extends AbstractCore<Place> implements CustomReplaceable, Groupingable<Place>, OnMapLocateable,
		SendInformationable, RemoteInformationable {

	/**
	 * Groupings a place can be listed under, each naming the class of the items that
	 * getListItemsForGrouping returns for it.
	 */
	public enum AvailableGroupings implements Grouping {
		/**
		 * EMPTY takes the shared DISPLAYTEXT_FOR_EMPTY text and a null item type.
		 * ASSIGNED_CONTACTS names Contact, which matches the contact set returned for it.
		 */
		EMPTY(DISPLAYTEXT_FOR_EMPTY, null), ASSIGNED_CONTACTS("Orte mit zugewiesenen Kontakten", Contact.class);

		private final String						displayText;
		private final Class<? extends Listable<?>>	typeOfListItems;

		private AvailableGroupings(String pDisplayText, Class<? extends Listable<?>> pTypeOfListItems) {
			this.displayText = pDisplayText;
			this.typeOfListItems = pTypeOfListItems;
		}

		/**
		 * The display text, not the constant name, is what a list or picker shows for the
		 * grouping.
		 */
		@Override
		public String toString() {
			return this.displayText;
		}

		@Override
		public Class<? extends Listable<?>> getTypeOfListItems() {
			return this.typeOfListItems;
		}
	}

	/**
	 * Java serialization uses this value to match stored instances to the class, so a different
	 * value makes places serialized earlier unreadable.
	 */
	private static final long			serialVersionUID		= 15L;

	/**
	 * Title and description start empty and cannot become null, because their setters replace null
	 * with an empty string.
	 */
	private String						title					= "";
	private String						description				= "";
	/**
	 * The type starts as EMPTY and setType keeps it non-null.
	 */
	private PlaceTypes					type					= PlaceTypes.EMPTY;
	/**
	 * These holder fields are final, so a place keeps the same holder objects for its whole life
	 * and only their contents change.
	 */
	private final LinkedContacts		assignedContacts		= new LinkedContacts();
	private final OnMapLocationHolder	onMapLocationHolder		= new OnMapLocationHolder();
	private final RemoteInformationHolder
										remoteInformationHolder	= new RemoteInformationHolder();
	private final SendInformationHolder	sendInformationHolder	= new SendInformationHolder();

	public String getTitle() {
		return this.title;
	}

	public void setTitle(String title) {
		this.title = StringUtils.convertNullableToEmpty(title);
	}

	public String getDescription() {
		return this.description;
	}

	public void setDescription(String description) {
		this.description = StringUtils.convertNullableToEmpty(description);
	}

	public PlaceTypes getType() {
		return this.type;
	}

	public void setType(PlaceTypes type) {
		// A null type is stored as EMPTY, so getType never returns null.
		if (type == null) {
			this.type = PlaceTypes.EMPTY;
		} else {
			this.type = type;
		}
	}

	/**
	 * Returns the field object itself, so changes a caller makes go straight into this place's
	 * contacts.
	 */
	public LinkedContacts getAssignedContacts() {
		return this.assignedContacts;
	}

	@Override
	public String getMarkerID() {
		return this.onMapLocationHolder.getMarkerID();
	}

	@Override
	public void setMarkerID(String markerID) {
		this.onMapLocationHolder.setMarkerID(markerID);
	}

	@Override
	public CustomLocation getLocation() {
		return this.onMapLocationHolder.getLocation();
	}

	@Override
	public String getSectionCaption() {
		// The caption is derived from the title alone, so an empty title is passed on as "" rather
		// than null.
		return GroupableWithSectionAdapter.getSectionCaptionForString(this.title);
	}

	@Override
	public ReplacingListOrderedSet<? extends Listable<?>> getListItemsForGrouping(Grouping grouping) {
		ReplacingListOrderedSet<Contact> set;
		// The comparison is by identity, which works because the groupings are enum constants. A
		// Grouping other than these two constants falls through to the exception.
		if (grouping == AvailableGroupings.EMPTY) {
			// EMPTY gets a new empty set on each call, so callers never share it.
			set = new ReplacingListOrderedSet<Contact>();
		} else if (grouping == AvailableGroupings.ASSIGNED_CONTACTS) {
			set = this.assignedContacts.getContacts();
		} else {
			throw new IllegalStateException();
		}
		return set;
	}

	@Override
	public void removeToReplaceData(ReplaceReason replaceReason) {
		// This is the first step of a replacement and clears the contacts before the send
		// information.
		this.assignedContacts.removeToReplaceData(replaceReason);
		this.sendInformationHolder.removeToReplaceData(replaceReason);
	}

	@Override
	public void loadNewReplacingData(ReplaceReason replaceReason, ReplacingData replacingData) {
		// This is the second step. It loads the new data into the same two parts in the same
		// order, and the remote and map-location holders are left untouched.
		this.assignedContacts.loadNewReplacingData(replaceReason, replacingData);
		this.sendInformationHolder.loadNewReplacingData(replaceReason, replacingData);
	}

	@Override
	public ConnectionData getCreatorConnectionData() {
		return this.remoteInformationHolder.getCreatorConnectionData();
	}

	@Override
	public void setCreatorConnectionData(ConnectionData creatorConnectionData) {
		this.remoteInformationHolder.setCreatorConnectionData(creatorConnectionData);
	}

	@Override
	public Contact getCreatorContact(Model model) {
		return this.remoteInformationHolder.getCreatorContact(model);
	}

	@Override
	public boolean isRemote(ConnectionData ownConnectionData) {
		return this.remoteInformationHolder.isRemote(ownConnectionData);
	}

	@Override
	public Date getCreationTime() {
		return this.remoteInformationHolder.getCreationTime();
	}

	@Override
	public void setCreationTime(Date creationTime) {
		this.remoteInformationHolder.setCreationTime(creationTime);
	}

	@Override
	public ReplacingListOrderedSet<RemoteSendPackage> getLastRemoteSendPackages() {
		return this.sendInformationHolder.getLastRemoteSendPackages();
	}

	@Override
	public void setLastRemoteSendPackages(ReplacingListOrderedSet<RemoteSendPackage> lastRemoteSendPackages) {
		this.sendInformationHolder.setLastRemoteSendPackages(lastRemoteSendPackages);
	}

	@Override
	public Map<StateCodeType, Integer> getLastStateCodesByStateCodeType() {
		return this.sendInformationHolder.getLastStateCodesByStateCodeType();
	}

	@Override
	public String toString() {
		// Example: title "Home" and address "Main St 1" give "Home - Main St 1"; an empty title
		// gives "Main St 1"; both empty give "".
		StringBuilder toString = new StringBuilder();

		if (this.title.length() > 0) {
			toString.append(this.title);
		}

		// The address must not be null, because length() is called on it below.
		String adress = getLocation().getAdress();
		// The separator is added only when both parts are non-empty, so the result never starts or
		// ends with " - ".
		if ((this.title.length() > 0) && (adress.length() > 0)) {
			toString.append(" - ");
		}
		if (adress.length() > 0) {
			toString.append(adress);
		}

		return toString.toString();
	}
}
