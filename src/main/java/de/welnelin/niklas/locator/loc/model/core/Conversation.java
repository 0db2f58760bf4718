/*
 * Stores a conversation: its members, at most 50 messages, a subject, creator and creation-time
 * data, and send state, with its ID and image coming from AbstractCore. Creator, creation-time and
 * remote checks are passed to the RemoteInformationHolder, and send packages and state codes are
 * passed to the SendInformationHolder. Both replace operations hand the reason on, in the same
 * order, to the members, then to each message, then to the send holder. Grouping yields either an
 * empty set or the members' contacts.
 */
package de.welnelin.niklas.locator.loc.model.core;

import de.welnelin.niklas.locator.loc.controller.ui.util.adapters.GroupableWithSectionAdapter;
import de.welnelin.niklas.locator.loc.model.ConnectionData;
import de.welnelin.niklas.locator.loc.model.Model;
import de.welnelin.niklas.locator.loc.model.OwnWithSenderReplacingLinkedContacts;
import de.welnelin.niklas.locator.loc.model.enums.interfaces.Grouping;
import de.welnelin.niklas.locator.loc.model.holder.RemoteInformationHolder;
import de.welnelin.niklas.locator.loc.model.holder.SendInformationHolder;
import de.welnelin.niklas.locator.loc.model.interfaces.CustomReplaceable;
import de.welnelin.niklas.locator.loc.model.interfaces.Groupingable;
import de.welnelin.niklas.locator.loc.model.interfaces.Listable;
import de.welnelin.niklas.locator.loc.model.interfaces.RemoteInformationable;
import de.welnelin.niklas.locator.loc.model.interfaces.SendInformationable;
import de.welnelin.niklas.locator.loc.model.interfaces.StateCodeType;
import de.welnelin.niklas.locator.loc.model.remotedtos.RemoteSendPackage;
import de.welnelin.niklas.locator.loc.util.ReplacingListOrderedSet;
import de.welnelin.niklas.locator.loc.util.StringUtils;

import java.util.Date;
import java.util.Map;

import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Klasse um Unterhaltungen zu speichern.
 * 
 */
public final class Conversation extends AbstractCore<Conversation> implements
		CustomReplaceable, Groupingable<Conversation>, SendInformationable, RemoteInformationable {

	/**
	 * A changed value makes conversations serialized under the old value fail to deserialize with
	 * an InvalidClassException.
	 */
	private static final long serialVersionUID = 7L;

	/**
	 * Jede Unterhaltung braucht Teilnehmer.
	 */
	private final OwnWithSenderReplacingLinkedContacts members;

	/**
	 * Liste mit Nachrichten.
	 */
	private final ReplacingListOrderedSet<Message> messages;

	/**
	 * Jede Unterhaltung hat einen Betreff.
	 */
	private String subject;

	/**
	 * Haelt die Informationen zum Ersteller und zur Erstellungszeit.
	 */
	private final RemoteInformationHolder remoteInformationHolder;

	private final SendInformationHolder sendInformationHolder;

	/**
	 * Verfuegbare Gruppierungen fuer Unterhaltungen.
	 */
	public enum AvailableGroupings implements Grouping {

		/**
		 * EMPTY has no item type (null), while MEMBERS lists Contact items;
		 * getListItemsForGrouping relies on these two constants.
		 */
		EMPTY(DISPLAYTEXT_FOR_EMPTY, null), MEMBERS(
				"Unterhaltungen mit Teilnehmern", Contact.class);

		private final String displayText;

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
	 * Arten von Statuscodes einer Unterhaltung.
	 */
	public enum ConversationStateCodeType implements StateCodeType {

		/**
		 * The only constant, usable as a key in the map from getLastStateCodesByStateCodeType.
		 */
		CONVERSATION_WITHOUTMESSAGES_STATECODE();
	}

	/**
	 * Konstruktor. Initialisiert die Felder mit Standardwerten.
	 */
	public Conversation() {
		super();

		// The subject starts as an empty string rather than null, and setSubject maps null to
		// empty too, so getSectionCaption and the state code always get a non-null subject.
		subject = "";
		members = new OwnWithSenderReplacingLinkedContacts();
		messages = new ReplacingListOrderedSet<Message>();

		remoteInformationHolder = new RemoteInformationHolder();
		sendInformationHolder = new SendInformationHolder();
	}

	/**
	 * Liefert: subject.
	 * 
	 * @return subject
	 */
	public String getSubject() {
		return subject;
	}

	/**
	 * Erwartet: subject Setzt: subject.
	 * 
	 * @param subject
	 */
	public void setSubject(final String subject) {
		this.subject = StringUtils.convertNullableToEmpty(subject);
	}

	/**
	 * Liefert: Mitglieder.
	 * 
	 * @return Mitglieder
	 */
	public OwnWithSenderReplacingLinkedContacts getMembers() {
		return members;
	}

	/**
	 * Liefert: create time.
	 * 
	 * @return create time
	 */
	@Override
	public Date getCreationTime() {
		return remoteInformationHolder.getCreationTime();
	}

	/**
	 * Setzt: create time.
	 * 
	 * @param creationTime
	 */
	@Override
	public void setCreationTime(final Date creationTime) {
		remoteInformationHolder.setCreationTime(creationTime);
	}

	/**
	 * Liefert: messages.
	 * 
	 * @return messages
	 */
	public ReplacingListOrderedSet<Message> getMessages() {
		return messages;
	}

	/**
	 * Erwartet: neueNachricht Fuegt neueNachricht den moeglicherweise alten
	 * Nachrichten hinzu.
	 * 
	 * @param neueNachricht
	 */
	public synchronized void addMessage(final Message neueNachricht) {
		// This caps the list at 50 entries. With 50 stored, entry 0 is removed, leaving 49, and
		// the add brings the count back to 50. With fewer than 50, the list only grows.
		if (messages.size() >= 50) {
			// Die aelteste Nachricht entfernen
			messages.remove(0);
		}

		messages.add(neueNachricht);
	}

	@Override
	public String getSectionCaption() {
		return GroupableWithSectionAdapter.getSectionCaptionForString(subject);
	}

	@Override
	public ReplacingListOrderedSet<? extends Listable<?>> getListItemsForGrouping(
			final Grouping grouping) {
		final ReplacingListOrderedSet<? extends Listable<?>> result;

		// Enum constants are compared by identity, so only this class's own constants match. Any
		// other grouping, including Contact.AvailableGroupings.EMPTY, reaches the
		// IllegalStateException.
		if (grouping == AvailableGroupings.EMPTY) {
			result = new ReplacingListOrderedSet<Listable<?>>();
		} else if (grouping == AvailableGroupings.MEMBERS) {
			// Returns the set held by members and not a new set built here.
			result = members.getContacts();
		} else {
			throw new IllegalStateException();
		}

		return result;
	}

	/**
	 * Clears replaceable data in members first, then in every stored message, then in the send
	 * holder.
	 */
	@Override
	public void removeToReplaceData(final ReplaceReason replaceReason) {
		// Teilnehmer
		members.removeToReplaceData(replaceReason);

		// Nachrichten
		for (final Message message : messages) {
			message.removeToReplaceData(replaceReason);
		}

		sendInformationHolder.removeToReplaceData(replaceReason);
	}

	/**
	 * Hands the same replacingData to members, then to every message, then to the send holder, in
	 * the same order as removeToReplaceData.
	 */
	@Override
	public void loadNewReplacingData(final ReplaceReason replaceReason,
			final ReplacingData replacingData) {
		// Teilnehmer einpflegen
		members.loadNewReplacingData(replaceReason, replacingData);

		// Absender der Nachrichten einpflegen
		for (final Message message : messages) {
			message.loadNewReplacingData(replaceReason, replacingData);
		}

		sendInformationHolder.loadNewReplacingData(replaceReason, replacingData);
	}

	@Override
	public ConnectionData getCreatorConnectionData() {
		return remoteInformationHolder.getCreatorConnectionData();
	}

	@Override
	public void setCreatorConnectionData(final ConnectionData creatorConnectionData) {
		remoteInformationHolder.setCreatorConnectionData(creatorConnectionData);
	}

	@Override
	public boolean isRemote(final ConnectionData ownConnectionData) {
		return remoteInformationHolder.isRemote(ownConnectionData);
	}

	/**
	 * The model is passed through so that the holder can resolve the creator's contact from it.
	 */
	@Override
	public Contact getCreatorContact(final Model model) {
		return remoteInformationHolder.getCreatorContact(model);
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

	public int getStateCodeConversationWithoutMessages() {
		// Builds a hash from the image, the subject and the members' connection data. Messages,
		// creation time and creator are not included, so adding a message leaves this value as it
		// was, while changing the subject, image or members usually changes it.
		return new HashCodeBuilder().append(getImage()).append(subject)
				.append(members.getConnectionDatas()).build();
	}

	@Override
	public String toString() {
		// The text comes only from the member contacts, so the subject does not show up in logs or
		// in anything else that uses toString.
		return StringUtils.buildToStringFromItemsForIterable(members
				.getContacts());
	}
}
