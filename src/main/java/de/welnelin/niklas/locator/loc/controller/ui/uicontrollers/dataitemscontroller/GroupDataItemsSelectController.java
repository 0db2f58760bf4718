package de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.dataitemscontroller;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import de.nr.android.app.locator.phonetracker.R;
import de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.AbstractFragmentController;
import de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.dataitemscontroller.dataitemslistontouchlistener.touchactions.StandardTouchActions;
import de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.dataitemscontroller.dataitemslistontouchlistener.touchactions.TouchActions;
import de.welnelin.niklas.locator.loc.model.LinkedContacts;
import de.welnelin.niklas.locator.loc.model.core.Contact;
import de.welnelin.niklas.locator.loc.model.core.Group;
import de.welnelin.niklas.locator.loc.shared.LocalizedStrings;

/**
 * {@link GroupDataItemsController} variant with 'select item' functionality.
 * <p />
 * Used for linking all contacts of the selected group.
 */
public class GroupDataItemsSelectController extends GroupDataItemsController {

    /** {@link LinkedContacts} object to link selected items with. */
    private LinkedContacts linkedContacts;

    /**
     * Sets the passed {@link LinkedContacts} object to link selected items with. Must be set after
     * creation.
     * 
     * @param linkedContacts Must not be {@code null}.
     */
    public void setLinkedContacts(LinkedContacts linkedContacts) {
        // Must be called before the first item click, because dataItemsOnGroupClick iterates into
        // this field without a check.
        this.linkedContacts = linkedContacts;
    }

    /**
     * Creates a new {@link GroupDataItemsSelectController} with the given scroll view.
     * 
     * @param parentFragmentController the parent fragment controller. Must not be {@code null}.
     * @param outerScrollView the parent scroll view. Must not be {@code null}.
     */
    public GroupDataItemsSelectController(AbstractFragmentController parentFragmentController,
                                          ScrollView outerScrollView) {
        super(parentFragmentController, outerScrollView);
    }

    /**
     * In a selection dialog groups cannot be added or cleared, so both entries are hidden after
     * the superclass creates them.
     */
    @Override
    protected void performInitializeViews() {
        super.performInitializeViews();

        getAddDataItem().setVisibility(View.GONE);
        getRemoveAllDataItems().setVisibility(View.GONE);
    }

    @Override
    protected String performGetFixCaptionText() {
        return LocalizedStrings.getLocalizedString(R.string.GroupDataItemsSelectController_0);
    }

    /**
     * An empty description is returned instead of the superclass text.
     */
    @Override
    protected String getDataItemsDescriptionText() {
        return "";
    }

    /**
     * Links every contact of the clicked group in member order, then closes the dialog. A group
     * without contacts links nothing but still closes it.
     */
    @Override
    protected void dataItemsOnGroupClick(LinearLayout dataItemView) {
        Group group = (Group) dataItemView.getTag();
        for (Contact contact : group.getMembers().getContacts()) {
            this.linkedContacts.linkNewContact(contact);
        }
        getLocatorController().getNavigationManager().dismissDialog();
    }

    /**
     * Both swipe actions are disabled, overriding the left map action that
     * GroupDataItemsController installs.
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
