/*
 * Shows a fullscreen dialog that embeds a selectable list of the model's local contacts, to whom
 * the current location can be sent. A caption above the list combines two localized texts and,
 * when a position is known, the own location with its accuracy.
 */
package de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.dialogs;

import de.nr.android.app.locator.phonetracker.R;
import de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.AbstractDialogController;
import de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.dataitemscontroller.SendCheckInDataItemsSelectController;
import de.welnelin.niklas.locator.loc.model.MyCustomLocation;
import de.welnelin.niklas.locator.loc.shared.LocalizedStrings;

/**
 * DialogManager fuer den Dialog SendCheckIn. Hier kann man auswaehlen, wem der Aktuelle Standort mitgeteilt werden soll.
 */
public class SendCheckInController extends AbstractDialogController {
	
	private SendCheckInDataItemsSelectController dataItems;
	
	public SendCheckInController() {
		super(R.layout.contact_select_view, LocalizedStrings.getLocalizedString(R.string.SendCheckInController_0));
	}
	
	@Override
	protected void performInitializeViews() {
		// The list is filled from the model's local contacts at view initialization and placed
		// into the dialog's frame as an inner fragment.
		dataItems = new SendCheckInDataItemsSelectController(this, null);
		dataItems.setDataItems(getLocatorController().getModel().getLocalContacts());
		addInnerFragment(R.id.contactselect_dataItems_frame, dataItems);
		
		setDialogFullscreen();
		setCancelable(true);
	}
	
	@Override
	public void performRequestDataFromModel() {
		// The caption is set only when the inner controller exposes a caption view; otherwise the
		// update is skipped.
		if (dataItems.getCaption() != null) {
			dataItems.getCaption().setText(buildCaptionText());
		}
	}
	
	/**
	 * With a known location the result is first text, newline, location with accuracy, blank line,
	 * second text; without one, the blank line follows the first text directly.
	 */
	private String buildCaptionText() {
		StringBuilder captionText = new StringBuilder();
		captionText.append(LocalizedStrings.getLocalizedString(R.string.SendCheckInController_1));
		MyCustomLocation myCustomLocation = getLocatorController().getMapController().getMyCustomLocation();
		if (myCustomLocation != null) {
			captionText.append("\n").append(myCustomLocation.toStringWithAccuracy());
		}
		captionText.append("\n\n").append(LocalizedStrings.getLocalizedString(R.string.SendCheckInController_2));
		return captionText.toString();
	}
	
}
