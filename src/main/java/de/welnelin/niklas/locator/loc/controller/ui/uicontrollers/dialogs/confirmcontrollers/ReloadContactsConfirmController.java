/*
 * Confirms a reload of contacts only. Accept does not dismiss this dialog itself. It calls
 * showProgress with a localized message and RELOAD_CONTACTS, which hands the work to the progress
 * dialog.
 */
package de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.dialogs.confirmcontrollers;

import de.nr.android.app.locator.phonetracker.R;
import de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.dialogs.ProgressController;
import de.welnelin.niklas.locator.loc.shared.LocalizedStrings;

public class ReloadContactsConfirmController extends AbstractConfirmController {

    public ReloadContactsConfirmController() {
        setDialogTitle(LocalizedStrings.getLocalizedString(R.string.ReloadContactsConfirmController_0));
        setConfirmTextAsString(LocalizedStrings.getLocalizedString(R.string.ReloadContactsConfirmController_1));
    }

    @Override
    protected void performAcceptAction() {
        // The enum value selects the contacts-only reload, as opposed to the contacts-and-groups
        // variant.
        getLocatorController().showProgress(LocalizedStrings.getLocalizedString(R.string.ReloadContactsConfirmController_2), ProgressController.ProgressActionToPerform.RELOAD_CONTACTS);
    }

}
