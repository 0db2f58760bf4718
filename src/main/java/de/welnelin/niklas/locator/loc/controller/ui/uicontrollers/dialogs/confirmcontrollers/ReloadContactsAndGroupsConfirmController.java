/*
 * Confirms a reload of contacts and groups. Accept does not dismiss this dialog itself. It calls
 * showProgress with a localized message and RELOAD_CONTACTSANDGROUPS, which hands the work to the
 * progress dialog.
 */
package de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.dialogs.confirmcontrollers;

import de.nr.android.app.locator.phonetracker.R;
import de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.dialogs.ProgressController;
import de.welnelin.niklas.locator.loc.shared.LocalizedStrings;

public class ReloadContactsAndGroupsConfirmController extends AbstractConfirmController {

    public ReloadContactsAndGroupsConfirmController() {
        setDialogTitle(LocalizedStrings.getLocalizedString(R.string.ReloadContactsAndGroupsConfirmController_0));
        setConfirmTextAsString(LocalizedStrings.getLocalizedString(R.string.ReloadContactsAndGroupsConfirmController_1));
    }

    @Override
    protected void performAcceptAction() {
        // The enum value tells the progress dialog which reload to run.
        getLocatorController().showProgress(LocalizedStrings.getLocalizedString(R.string.ReloadContactsAndGroupsConfirmController_2), ProgressController.ProgressActionToPerform.RELOAD_CONTACTSANDGROUPS);
    }

}
