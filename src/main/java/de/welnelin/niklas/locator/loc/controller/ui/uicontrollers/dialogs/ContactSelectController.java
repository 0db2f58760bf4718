package de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.dialogs;

import de.nr.android.app.locator.phonetracker.R;
import de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.AbstractDialogController;
import de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.dataitemscontroller.ContactDataItemsSelectController;
import de.welnelin.niklas.locator.loc.model.LinkedContacts;
import de.welnelin.niklas.locator.loc.shared.LocalizedStrings;

/**
 * Class which handle the display of the contact selection for a conversation
 * or a notification zone
 */
public class ContactSelectController extends
                                    AbstractDialogController
{

  /** The contact data items controller */
  private ContactDataItemsSelectController dataItems;

  /** The linked contacts to preselect */
  private LinkedContacts linkedContacts;

  /**
   * @param pLinkedContacts
   *          the linkedContacts to set
   */
  public void setLinkedContacts(LinkedContacts pLinkedContacts)
  {
    // This takes effect only when set before the views are initialized, since it is only passed on
    // in performInitializeViews.
    this.linkedContacts = pLinkedContacts;
  }

  /**
   * Constructs the class
   */
  public ContactSelectController()
  {
    super(R.layout.contact_select_view,
      LocalizedStrings.getLocalizedString(R.string.ContactSelectController_0));
  }

  @Override
  protected void performInitializeViews()
  {
    // The inner list gets this dialog as its parent.
    dataItems = new ContactDataItemsSelectController(this, null);
    dataItems.setDataItems(getLocatorController().getModel().getLocalContacts());
    // Preselection is handed over before the list is added as an inner fragment.
    dataItems.setLinkedContacts(linkedContacts);
    addInnerFragment(R.id.contactselect_dataItems_frame, dataItems);
    setDialogFullscreen();
    setCancelable(true);
  }
}
