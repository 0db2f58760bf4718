/*
 * Confirms ending location sharing with one contact. On accept it marks the contact locally and
 * sends a no-more-share message to that contact's connection data alone. It then stores the
 * returned packages on the contact, logs an event, dismisses the dialog and focuses the send
 * status in the contact detail view. setContact must be called before accept, since every step
 * reads the contact.
 */
package de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.dialogs.confirmcontrollers;

import de.nr.android.app.locator.phonetracker.R;
import de.welnelin.niklas.locator.loc.model.core.Contact;
import de.welnelin.niklas.locator.loc.model.remotedtos.RemoteSendPackage;
import de.welnelin.niklas.locator.loc.shared.LocalizedStrings;
import de.welnelin.niklas.locator.loc.util.CollectionUtils;
import de.welnelin.niklas.locator.loc.util.ReplacingListOrderedSet;

public class NoMoreShareLocationsConfirmController extends AbstractConfirmController {

    private Contact contact;

    public void setContact(final Contact contact) {
        this.contact = contact;
    }

    public NoMoreShareLocationsConfirmController() {
        setDialogTitle(LocalizedStrings.getLocalizedString(R.string.NoMoreShareLocationsConfirmController_0));
        setConfirmTextAsString(LocalizedStrings.getLocalizedString(R.string.NoMoreShareLocationsConfirmController_1));
    }

    @Override
    protected void performAcceptAction() {
        contact.noMoreShareLocations();
        final ReplacingListOrderedSet<RemoteSendPackage> remoteSendPackages = getLocatorController()
                .getNetworkController()
                .getRemoteActionSender()
                .sendNoMoreShareLocations(
                        CollectionUtils.newReplacingListOrderedSetWithOneItemAdded(
                                contact.getConnectionData()));
        contact.setLastRemoteSendPackages(remoteSendPackages);
        getLocatorController().createEventAndAddToInstanceStateNoMoreShareLocationsConfirm(contact);
        getLocatorController().getNavigationManager().dismissDialog();
        getLocatorController().getContactDetailController().showSendStatusRequestFocus();
    }

}
