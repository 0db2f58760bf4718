/*
 * Confirms removing one entry. On accept it removes the set listable from the item set and the set
 * contact from the linked contacts, each only when that collection has been set, and then
 * dismisses the dialog. Each collection is used with its own target: dataItems with listable, and
 * linkedContacts with contact.
 */
package de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.dialogs.confirmcontrollers;

import de.nr.android.app.locator.phonetracker.R;
import de.welnelin.niklas.locator.loc.model.LinkedContacts;
import de.welnelin.niklas.locator.loc.model.core.Contact;
import de.welnelin.niklas.locator.loc.model.interfaces.Groupingable;
import de.welnelin.niklas.locator.loc.model.interfaces.Listable;
import de.welnelin.niklas.locator.loc.shared.LocalizedStrings;
import de.welnelin.niklas.locator.loc.util.ReplacingListOrderedSet;

public class RemoveDataItemConfirmController extends AbstractConfirmController {

    private ReplacingListOrderedSet<? extends Groupingable<?>> dataItems;
    private Listable<?> listable;

    private LinkedContacts linkedContacts;
    private Contact contact;

    public void setDataItems(final ReplacingListOrderedSet<? extends Groupingable<?>> dataItems) {
        this.dataItems = dataItems;
    }

    public void setListable(final Listable<?> listable) {
        this.listable = listable;
    }

    public void setLinkedContacts(final LinkedContacts linkedContacts) {
        this.linkedContacts = linkedContacts;
    }

    public void setContact(final Contact contact) {
        this.contact = contact;
    }

    public RemoveDataItemConfirmController() {
        setDialogTitle(LocalizedStrings.getLocalizedString(R.string.RemoveDataItemConfirmController_0));
        setConfirmTextAsString(LocalizedStrings.getLocalizedString(R.string.RemoveDataItemConfirmController_1));
    }

    @Override
    protected void performAcceptAction() {
        // With neither collection set, accept only closes the dialog.
        if (dataItems != null) {
            dataItems.remove(listable);
        }
        if (linkedContacts != null) {
            linkedContacts.removeContact(contact);
        }
        getLocatorController().getNavigationManager().dismissDialog();
    }

}
