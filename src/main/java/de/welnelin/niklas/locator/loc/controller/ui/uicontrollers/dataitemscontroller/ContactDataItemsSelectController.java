package de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.dataitemscontroller;

import android.widget.LinearLayout;
import android.widget.ScrollView;

import de.nr.android.app.locator.phonetracker.R;
import de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.AbstractFragmentController;
import de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.dataitemscontroller.dataitemslistontouchlistener.touchactions.StandardTouchActions;
import de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.dataitemscontroller.dataitemslistontouchlistener.touchactions.TouchActions;
import de.welnelin.niklas.locator.loc.model.LinkedContacts;
import de.welnelin.niklas.locator.loc.model.core.Contact;
import de.welnelin.niklas.locator.loc.shared.LocalizedStrings;

/**
 * {@link ContactDataItemsController} variant with 'select item' functionality.
 * <p />
 * Used for linking one or more contacts.
 */
public class ContactDataItemsSelectController extends ContactDataItemsController {

    /** {@link LinkedContacts} object to link selected items with. */
    private LinkedContacts linkedContacts;

    /**
     * Sets the passed {@link LinkedContacts} object to link selected items with. Must be set after
     * creation.
     * 
     * @param linkedContacts Must not be {@code null}.
     */
    public void setLinkedContacts(LinkedContacts linkedContacts) {
        // Must be called before the first item click, because dataItemsOnGroupClick dereferences
        // this field without a check.
        this.linkedContacts = linkedContacts;
    }

    /**
     * Returns the {@link LinkedContacts} object to link selected items to.
     * 
     * @return the {@link LinkedContacts} object to link selected items to.
     */
    protected LinkedContacts getLinkedContacts() {
        // Exposed to subclasses; the share-location variant below does not read it.
        return this.linkedContacts;
    }

    /**
     * Creates a new {@link ContactDataItemsSelectController} with the given scroll view.
     * 
     * @param parentFragmentController the parent fragment controller. Must not be {@code null}.
     * @param outerScrollView the parent scroll view. Must not be {@code null}.
     */
    public ContactDataItemsSelectController(AbstractFragmentController parentFragmentController,
                                            ScrollView outerScrollView) {
        super(parentFragmentController, outerScrollView, null);
    }

    /**
     * Supplies the fixed caption, because this class passes no caption string to the superclass.
     */
    @Override
    protected String performGetFixCaptionText() {
        return LocalizedStrings.getLocalizedString(R.string.ContactDataItemsSelectController_0);
    }

    /**
     * Selecting a contact links it into the supplied LinkedContacts and then closes the dialog.
     * Each click links only one contact.
     */
    @Override
    protected void dataItemsOnGroupClick(LinearLayout dataItemView) {
        // The row's tag holds the Contact it was built from, so the cast depends on the view
        // builder tagging rows that way.
        Contact contact = (Contact) dataItemView.getTag();
        this.linkedContacts.linkNewContact(contact);
        // Dismissed only after linking, so the dialog stays open if linking throws.
        getLocatorController().getNavigationManager().dismissDialog();
    }

    /**
     * Selection list: both swipe actions are disabled, so a row can only be clicked.
     */
    @Override
    protected TouchActions getTouchActions() {
        return new StandardTouchActions(this) {
            @Override
            public boolean isRightActionEnabled() {
                return false;
            }

            @Override
            public boolean isLeftActionEnabled() {
                return false;
            }
        };
    }

}
