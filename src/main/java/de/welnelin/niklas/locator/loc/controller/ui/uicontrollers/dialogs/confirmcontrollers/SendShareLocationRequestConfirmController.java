/*
 * Confirmation dialog that, once accepted, shares the user's current location with a group of
 * linked contacts. A caller must supply the contacts through setLinkedContacts before the dialog
 * requests its data or is accepted, because both paths read that field.
 * performRequestDataFromModel builds the question text from the contact names. performAcceptAction
 * sends the request through the network controller and stores the returned send packages on every
 * contact. It then logs an event, closes the dialog and moves focus to the share-location area.
 */
package de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.dialogs.confirmcontrollers;

import de.nr.android.app.locator.phonetracker.R;
import de.welnelin.niklas.locator.loc.model.CustomLocation;
import de.welnelin.niklas.locator.loc.model.LinkedContacts;
import de.welnelin.niklas.locator.loc.model.core.Contact;
import de.welnelin.niklas.locator.loc.model.remotedtos.RemoteSendPackage;
import de.welnelin.niklas.locator.loc.shared.LocalizedStrings;
import de.welnelin.niklas.locator.loc.util.ReplacingListOrderedSet;
import de.welnelin.niklas.locator.loc.util.StringUtils;

public final class SendShareLocationRequestConfirmController extends
		AbstractConfirmController {

	/**
	 * Contacts together with their connection data. The request is sent to the connection data,
	 * while names, the logged event and the per-contact send record use the contacts.
	 */
	private LinkedContacts linkedContacts;

	public SendShareLocationRequestConfirmController() {
		super();
		this.setDialogTitle(LocalizedStrings
				.getLocalizedString(R.string.SendShareLocationRequestConfirmController_0));
	}

	@Override
	public void performAcceptAction() {
		this.getLocatorController().getTrackingController()
				.trackEvent("Benutzer teilt seinen Standort");
		// senden
		final CustomLocation myCustomLocation = this.getLocatorController()
				.getModel().getInstanceState().getMyCustomLocation();

		// The returned ordered set records this send. The same set object is assigned to each
		// contact in the loop below, so all of them share one record.
		final ReplacingListOrderedSet<RemoteSendPackage> lastRemoteSendPackages = this
				.getLocatorController().getNetworkController()
				.getRemoteActionSender()
				.sendShareLocationRequest(myCustomLocation,
						this.linkedContacts.getConnectionDatas());

		// uebernehmen und reporten
		for (final Contact contact : this.linkedContacts.getContacts()) {
			contact.setLastRemoteSendPackages(lastRemoteSendPackages);
		}

		// The event text is a localized prefix followed by the contacts joined through
		// StringUtils.
		this.getLocatorController().createEventAndAddToInstanceState(
				R.drawable.sharelocation,
				LocalizedStrings
						.getLocalizedString(R.string.SendShareLocationRequestConfirmController_5),
						LocalizedStrings
								.getLocalizedString(R.string.SendShareLocationRequestConfirmController_6)
								+ StringUtils
										.buildToStringFromItemsForIterable(this.linkedContacts
												.getContacts()));

		this.getLocatorController().getNavigationManager().dismissDialog();
		this.getLocatorController().getContactDetailController()
				.showShareLocationsRequestFocus();
		this.getLocatorController().showCommercialFrequently(1);
	}

	@Override
	public void performRequestDataFromModel() {
		final String contactNames = this.buildContactNames();
		final String askLocationSuccessSingleTextPart = LocalizedStrings
				.getLocalizedString(R.string.SendShareLocationRequestConfirmController_1);
		final String askLocationSuccessManyTextPart = LocalizedStrings
				.getLocalizedString(R.string.SendShareLocationRequestConfirmController_2);

		// The contact list is inserted between the two localized parts. The second argument picks
		// singular or plural wording by the number of connection data entries, not contacts; for
		// example, exactly one entry selects the single-text part.
		final String confirmTextAsString = String.format(LocalizedStrings
				.getLocalizedString(R.string.SendShareLocationRequestConfirmController_3)
				+ "%s"
				+ LocalizedStrings
						.getLocalizedString(R.string.SendShareLocationRequestConfirmController_4),
						contactNames, this.linkedContacts.getConnectionDatas().size() == 1 ? askLocationSuccessSingleTextPart
								: askLocationSuccessManyTextPart);
		this.setConfirmTextAsString(confirmTextAsString);

		super.performRequestDataFromModel();
	}

	private String buildContactNames() {
		final StringBuilder contactNames = new StringBuilder();

		// Kontaktnamen auflisten, bsp: "Steve", "Max"
		for (final Contact contact : this.linkedContacts.getContacts()) {
			// Each contact is written through its string form, wrapped in quotes and followed by a
			// comma and a space.
			contactNames.append("\"").append(contact).append("\", ");
		}
		// Removes the trailing separator: for Steve and Max the builder holds "Steve", "Max", with
		// a final comma and space, and deleting the last two characters leaves "Steve", "Max".
		contactNames.delete(contactNames.length() - 2, contactNames.length());

		return contactNames.toString();
	}

	public void setLinkedContacts(final LinkedContacts linkedContacts) {
		this.linkedContacts = linkedContacts;
	}

}
