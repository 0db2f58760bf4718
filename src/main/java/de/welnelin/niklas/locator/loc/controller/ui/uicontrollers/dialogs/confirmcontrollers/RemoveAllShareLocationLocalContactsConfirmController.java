/*
 * Confirms ending location sharing for every contact in the model's share-location-local list.
 * Accept runs the single-contact sequence for each contact and dismisses the dialog once, after
 * the loop. With an empty list it only dismisses the dialog.
 */
package de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.dialogs.confirmcontrollers;

import de.nr.android.app.locator.phonetracker.R;
import de.welnelin.niklas.locator.loc.model.core.Contact;
import de.welnelin.niklas.locator.loc.model.remotedtos.RemoteSendPackage;
import de.welnelin.niklas.locator.loc.shared.LocalizedStrings;
import de.welnelin.niklas.locator.loc.util.CollectionUtils;
import de.welnelin.niklas.locator.loc.util.ReplacingListOrderedSet;

public class RemoveAllShareLocationLocalContactsConfirmController extends AbstractConfirmController {

    public RemoveAllShareLocationLocalContactsConfirmController() {
        setDialogTitle(LocalizedStrings.getLocalizedString(R.string.RemoveAllShareLocationLocalContactsConfirmController_0));
        setConfirmTextAsString(LocalizedStrings.getLocalizedString(R.string.RemoveAllShareLocationLocalContactsConfirmController_1));
    }

    @Override
    protected void performAcceptAction() {
        // Each contact goes through the same steps as in the single-contact dialog: stop locally,
        // send the message, keep the packages, and log an event.
        for (final Contact shareLocationLocalContact : getLocatorController().getModel().getShareLocationLocalContacts()) {
            shareLocationLocalContact.noMoreShareLocations();
            // Each contact gets its own send with a one-element receiver set, so each contact
            // keeps its own send packages.
            final ReplacingListOrderedSet<RemoteSendPackage> remoteSendPackages = getLocatorController()
                    .getNetworkController()
                    .getRemoteActionSender()
                    .sendNoMoreShareLocations(
                            CollectionUtils.newReplacingListOrderedSetWithOneItemAdded(
                                    shareLocationLocalContact.getConnectionData()));
            shareLocationLocalContact.setLastRemoteSendPackages(remoteSendPackages);
            getLocatorController().createEventAndAddToInstanceStateNoMoreShareLocationsConfirm(shareLocationLocalContact);
        }
        // The dialog is dismissed once after all contacts are handled, not once per contact.
        getLocatorController().getNavigationManager().dismissDialog();
    }

}
