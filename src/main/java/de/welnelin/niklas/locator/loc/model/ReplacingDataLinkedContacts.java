package de.welnelin.niklas.locator.loc.model;

import de.welnelin.niklas.locator.loc.model.core.Contact;
import de.welnelin.niklas.locator.loc.model.interfaces.CustomReplaceable;

/**
 * Datenklasse um Daten an Objekte der Model-Klassen zu senden, so dass sie
 * intern ihre Werte anpassen koennen.
 * 
 */
public class ReplacingDataLinkedContacts implements CustomReplaceable.ReplacingData {

	/**
	 * Eine Referenz auf das Model...
	 */
	private final Model model;

	/**
	 * Erwartet: model Konstruktor.
	 *
	 * @param pModel
	 */
	public ReplacingDataLinkedContacts(final Model pModel) {
		model = pModel;
	}

	/**
	 * Liefert: model.
	 * 
	 * @return model
	 */
	public Model getModel() {
		return model;
	}

	/**
	 * Erwartet: connectionData Liefert ein frisches Contact-Objekt fuer die
	 * connectionData.
	 * 
	 * @param connectionData
	 *            Daten des Objektes, fuer das ein Contact-Objekt neu angelegt
	 *            werden soll
	 * @return frisches Contact-Objekt
	 */
	public Contact getNewContactForConnectionData(final ConnectionData connectionData) {
		// A null connectionData throws a NullPointerException on the next line.
		final Contact newContact = new Contact();

		// The phone number becomes the display name, because nothing else about the sender is
		// known here.
		newContact.setName(connectionData.getPhoneNumber());
		newContact.setConnectionData(connectionData);

		return newContact;
	}
}
