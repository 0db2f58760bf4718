/*
 * On a send replace, after the base class rebuilds the contacts, the entry for the own connection
 * data is dropped and the sender's connection data is linked at the end. Other reasons behave as
 * in the base class.
 */
package de.welnelin.niklas.locator.loc.model;

public final class OwnWithSenderReplacingLinkedContacts extends LinkedContacts {

	private static final long serialVersionUID = 1L;
	

	@Override
	public void loadNewReplacingData(final ReplaceReason replaceReason, final ReplacingData replacingData) {
		super.loadNewReplacingData(replaceReason, replacingData);
		if (ReplaceReason.SEND.equals(replaceReason))	
			replaceOwnWithSender(replacingData);
	}	
	private void replaceOwnWithSender(final ReplacingData replacingData) {
			final ReplacingDataSendLinkedContacts replacingDataSendLinkedContacts = (ReplacingDataSendLinkedContacts)replacingData;
			final ConnectionData ownConnectionData = replacingDataSendLinkedContacts.getModel().getOwnConnectionData();
			for(final ConnectionData connectionData : connectionDatas)
				if (ownConnectionData.equals(connectionData)) {
					removeContact(connectionData);
					break;
				}
			// Runs even when no own entry was found, so the sender is always linked on a send.
			linkNewContact((ReplacingDataLinkedContacts)replacingData, replacingDataSendLinkedContacts.getSenderConnectionData());
	}
	/**
	 * Matches by equals rather than by reference, and takes the same index from both sets so they
	 * stay aligned.
	 */
	private void removeContact(final ConnectionData connectionData) {
		for(int entryIndex = 0; entryIndex < connectionDatas.size(); entryIndex++) {
			final ConnectionData entryConnectionData = connectionDatas.get(entryIndex);
			if (connectionData.equals(entryConnectionData)) {
				connectionDatas.remove(entryIndex);
				contacts.remove(entryIndex);
			}
		}
	}
}
