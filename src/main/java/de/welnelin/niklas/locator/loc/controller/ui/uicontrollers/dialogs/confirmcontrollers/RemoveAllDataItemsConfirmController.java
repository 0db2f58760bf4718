/*
 * Confirms removing every entry of a list. On accept it clears whichever of the two injected
 * collections is set, the item set or the linked contacts, and then dismisses the dialog. Either
 * collection may be left null, so a caller sets only the one it uses.
 */
package de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.dialogs.confirmcontrollers;

import de.nr.android.app.locator.phonetracker.R;
import de.welnelin.niklas.locator.loc.model.LinkedContacts;
import de.welnelin.niklas.locator.loc.model.interfaces.Groupingable;
import de.welnelin.niklas.locator.loc.shared.LocalizedStrings;
import de.welnelin.niklas.locator.loc.util.ReplacingListOrderedSet;

public class RemoveAllDataItemsConfirmController extends AbstractConfirmController {

    private ReplacingListOrderedSet<? extends Groupingable<?>> dataItems;

    private LinkedContacts linkedContacts;

    public void setDataItems(final ReplacingListOrderedSet<? extends Groupingable<?>> dataItems) {
        this.dataItems = dataItems;
    }

    public void setLinkedContacts(final LinkedContacts linkedContacts) {
        this.linkedContacts = linkedContacts;
    }

    public RemoveAllDataItemsConfirmController() {
        setDialogTitle(LocalizedStrings.getLocalizedString(R.string.RemoveAllDataItemsConfirmController_0));
        setConfirmTextAsString(LocalizedStrings.getLocalizedString(R.string.RemoveAllDataItemsConfirmController_1));
    }

    @Override
    protected void performAcceptAction() {
        // The null checks let a caller supply only one target; with neither set, accept just
        // closes the dialog.
        if (dataItems != null) {
            dataItems.clear();
        }
        if (linkedContacts != null) {
            linkedContacts.clear();
        }
        getLocatorController().getNavigationManager().dismissDialog();
    }

}
