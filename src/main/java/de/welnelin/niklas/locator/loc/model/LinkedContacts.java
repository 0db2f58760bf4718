/*
 * Keeps two parallel ordered sets, one of connection data and one of contacts, where the entry at
 * each index in one belongs to the entry at the same index in the other. Linking adds to both in
 * the same order, and removal drops the same index from both. During a replace,
 * removeToReplaceData clears only the contacts, and loadNewReplacingData then rebuilds each
 * contact from the kept connection data, so the two calls must run in that order. Equality and
 * hash code go only by the ID.
 */
package de.welnelin.niklas.locator.loc.model;

import de.welnelin.niklas.locator.loc.model.core.Contact;
import de.welnelin.niklas.locator.loc.model.holder.IDHolder;
import de.welnelin.niklas.locator.loc.model.interfaces.CustomReplaceable;
import de.welnelin.niklas.locator.loc.model.interfaces.Identifiable;
import de.welnelin.niklas.locator.loc.util.ReplacingListOrderedSet;

import java.io.Serializable;
import java.util.UUID;

public class LinkedContacts implements CustomReplaceable, Identifiable, Serializable {

	private static final long serialVersionUID = 15L;
	
	
	private final IDHolder idHolder = new IDHolder();
	
	/**
	 * Survives a replace and serves as the source from which the contacts are rebuilt.
	 */
	protected final ReplacingListOrderedSet<ConnectionData> connectionDatas = new ReplacingListOrderedSet<ConnectionData>();
	protected final ReplacingListOrderedSet<Contact> contacts = new ReplacingListOrderedSet<Contact>();
	
	
	@Override
	public UUID getID() {
		return idHolder.getID();
	}
	
	public ReplacingListOrderedSet<ConnectionData> getConnectionDatas() {
		return ReplacingListOrderedSet.replacingListOrderedSet(connectionDatas);
	}
	public ReplacingListOrderedSet<Contact> getContacts() {
		return ReplacingListOrderedSet.replacingListOrderedSet(contacts);
	}
	
	public void linkNewContact(final Contact contact) {
		connectionDatas.add(contact.getConnectionData());
		contacts.add(contact);
	}
	/**
	 * The parameter shadows the field, so this walks the passed set and links each of its contacts
	 * one by one.
	 */
	public void linkNewContacts(final ReplacingListOrderedSet<Contact> contacts) {
		for(final Contact contact : contacts)
			linkNewContact(contact);
	}
	public void linkNewContact(final ReplacingDataLinkedContacts replacingDataLinkedContacts, final ConnectionData connectionData) {
		final Contact newContact = buildContactForConnectionData(replacingDataLinkedContacts, connectionData);
		linkNewContact(newContact);
	}
	
	/**
	 * Matches by reference, not by equals, and removes the same index from both sets to keep them
	 * aligned.
	 */
	public void removeContact(final Contact contact) {
		for(int contactIndex = 0; contactIndex < contacts.size(); contactIndex++) {
			final Contact contactForIndex = contacts.get(contactIndex);
			if (contactForIndex == contact) {
				connectionDatas.remove(contactIndex);
				contacts.remove(contactIndex);
			}
		}
	}
	
	public void clear() {
		connectionDatas.clear();
		contacts.clear();
	}
	
	
	@Override
	public void removeToReplaceData(final ReplaceReason replaceReason) {
			// Only a send, a contacts reload or an instance-state serialization clears the
			// contacts; any other reason leaves them as they are.
			if (ReplaceReason.SEND.equals(replaceReason)||ReplaceReason.RELOAD_CONTACTS.equals(replaceReason)||ReplaceReason.CUSTOMINSTANCESTATE_SERIALIZATION.equals(replaceReason))
			contacts.clear();
	}
	@Override
	public void loadNewReplacingData(final ReplaceReason replaceReason, final ReplacingData replacingData) {
			if (ReplaceReason.SEND.equals(replaceReason)||ReplaceReason.RELOAD_CONTACTS.equals(replaceReason)||ReplaceReason.CUSTOMINSTANCESTATE_SERIALIZATION.equals(replaceReason))
			buildContactsForConnectionDatas(replacingData);
	}
	
	private void buildContactsForConnectionDatas(final ReplacingData replacingData) {
		// The cast means that, for these reasons, callers must pass a ReplacingDataLinkedContacts,
		// or a ClassCastException is thrown.
		final ReplacingDataLinkedContacts replacingDataLinkedContacts = (ReplacingDataLinkedContacts)replacingData;
		for(final ConnectionData connectionData : connectionDatas) {
			final Contact newContact = buildContactForConnectionData(replacingDataLinkedContacts, connectionData);
			contacts.add(newContact);
		}
	}
	/**
	 * Looks the connection data up among the model's own and local contacts first, and asks the
	 * replacing data for a new contact only when that lookup gives null.
	 */
	private static Contact buildContactForConnectionData(final ReplacingDataLinkedContacts replacingDataLinkedContacts, final ConnectionData connectionData) {
		Contact contact = replacingDataLinkedContacts.getModel().getLocalContactForConnectionData(connectionData);
		if (contact == null)
			contact = replacingDataLinkedContacts.getNewContactForConnectionData(connectionData);
		return contact;
	}
	
	
	@Override
	public boolean equals(final Object other) {
		boolean equals;
		// Another type or null falls through to Object.equals, which gives false for anything but
		// this same instance.
		if (other != null && other instanceof LinkedContacts) {
			final LinkedContacts otherLinkedContacts = (LinkedContacts)other;
			equals = idHolder.getID().equals(otherLinkedContacts.getID());
		} else
			equals = super.equals(other);
		return equals;
	}
	
	@Override
	public int hashCode() {
		return idHolder.getID().hashCode();
	}
}
