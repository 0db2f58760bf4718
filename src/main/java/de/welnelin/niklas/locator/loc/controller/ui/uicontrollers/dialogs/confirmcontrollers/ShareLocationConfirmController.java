/*
 * Confirmation dialog asking whether to share a given location with one linked contact;
 * setLinkedContact and setCustomLocation must be called before it shows its text or is accepted.
 * Accepting hands both values to the locator controller and moves focus to the send-status area.
 */
package de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.dialogs.confirmcontrollers;

import de.nr.android.app.locator.phonetracker.R;
import de.welnelin.niklas.locator.loc.model.CustomLocation;
import de.welnelin.niklas.locator.loc.model.LinkedContact;
import de.welnelin.niklas.locator.loc.shared.LocalizedStrings;

public class ShareLocationConfirmController extends AbstractConfirmController {

	private LinkedContact linkedContact;
	private CustomLocation customLocation;

	public ShareLocationConfirmController() {
		super();
		this.setDialogTitle(LocalizedStrings
				.getLocalizedString(R.string.ShareLocationConfirmController_0));
	}

	@Override
	protected void performInitializeViews() {
		super.performInitializeViews();

		// Cancelling is switched off after the superclass setup, so this value overrides any value
		// the superclass set.
		this.setCancelable(false);
	}

	@Override
	protected void performAcceptAction() {
		this.getLocatorController().confirmShareLocation(this.linkedContact,
				this.customLocation);
		this.getLocatorController().getContactDetailController()
				.showSendStatusRequestFocus();
	}

	@Override
	public void performRequestDataFromModel() {
		// The contact object itself is the format argument, so its string form appears in the
		// question.
		final String confirmTextAsString = String.format(LocalizedStrings
				.getLocalizedString(R.string.ShareLocationConfirmController_1),
				this.linkedContact.getContact());
		this.setConfirmTextAsString(confirmTextAsString);
		super.performRequestDataFromModel();
	}

	public void setLinkedContact(final LinkedContact linkedContact) {
		this.linkedContact = linkedContact;
	}

	public void setCustomLocation(final CustomLocation customLocation) {
		this.customLocation = customLocation;
	}

}
