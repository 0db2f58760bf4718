package de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.dataitemscontroller;

import android.widget.LinearLayout;
import android.widget.ScrollView;

import de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.AbstractFragmentController;
import de.welnelin.niklas.locator.loc.model.LinkedContact;
import de.welnelin.niklas.locator.loc.model.core.Contact;

/**
 * {@link ContactDataItemsSelectController} variant used for selecting one contact to send a 'share
 * location' request to.
 */
public final class ContactToShareLocationDataItemsSelectController extends ContactDataItemsSelectController {

    /**
     * Creates a new {@link ContactToShareLocationDataItemsSelectController} with the given scroll view.
     * 
     * @param parentFragmentController the parent fragment controller. Must not be {@code null}.
     * @param outerScrollView the parent scroll view. Must not be {@code null}.
     */
    public ContactToShareLocationDataItemsSelectController(AbstractFragmentController parentFragmentController,
                                                          ScrollView outerScrollView) {
        // setLinkedContacts is not needed for this class, because the override below never touches
        // the linked contacts.
        super(parentFragmentController, outerScrollView);
    }

    /**
     * Replaces linking with a share-location request for the one clicked contact. The dialog is
     * not dismissed here.
     */
    @Override
    protected void dataItemsOnGroupClick(LinearLayout dataItemView) {
        Contact contact = (Contact) dataItemView.getTag();
        getLocatorController().showContactDetail(contact);

        // The request target is a new LinkedContact that wraps only this contact.
        getLocatorController().showSendShareLocationRequestConfirm(new LinkedContact(contact));
    }

}
