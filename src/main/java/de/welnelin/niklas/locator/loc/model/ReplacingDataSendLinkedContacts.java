package de.welnelin.niklas.locator.loc.model;

/**
 * Datenklasse um Daten an Objekte der Model-Klassen zu senden, so dass sie
 * intern ihre Werte anpassen koennen. Zusaetzlich enthaelt sie die
 * connectionData des Absenders.
 * 
 */
public final class ReplacingDataSendLinkedContacts extends
		ReplacingDataLinkedContacts {

	/**
	 * Die connectionData des Absenders.
	 */
	private final ConnectionData senderConnectionData;

	/**
	 * Erwartet: model senderConnectionData Konstruktor.
	 * 
	 * @param model
	 * @param senderConnectionData
	 */
	public ReplacingDataSendLinkedContacts(final Model model, final ConnectionData senderConnectionData) {
		super(model);

		// Stored as given, without a null check. Receivers get the sender's connection data in
		// addition to the model.
		this.senderConnectionData = senderConnectionData;
	}

	/**
	 * @return Liefert: senderConnectionData.
	 */
	public ConnectionData getSenderConnectionData() {
		return senderConnectionData;
	}
}
