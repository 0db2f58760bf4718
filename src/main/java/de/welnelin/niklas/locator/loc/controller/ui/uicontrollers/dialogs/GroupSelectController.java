package de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.dialogs;

import de.nr.android.app.locator.phonetracker.R;
import de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.AbstractDialogController;
import de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.dataitemscontroller.GroupDataItemsSelectController;
import de.welnelin.niklas.locator.loc.model.LinkedContacts;
import de.welnelin.niklas.locator.loc.shared.LocalizedStrings;

/**
 * Class which handle the display of the group selection for a conversation
 */
public class GroupSelectController extends
                                  AbstractDialogController
{

  /** The group data items controller */
  private GroupDataItemsSelectController dataItems;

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
  public GroupSelectController()
  {
    super(R.layout.group_select_view,
      LocalizedStrings.getLocalizedString(R.string.GroupSelectController_0));
  }

  @Override
  protected void performInitializeViews()
  {
    dataItems = new GroupDataItemsSelectController(this, null);
    // Lists all groups of the model.
    dataItems.setDataItems(getLocatorController().getModel().getGroups());
    // Preselection is handed over before the list is added as an inner fragment.
    dataItems.setLinkedContacts(linkedContacts);
    addInnerFragment(R.id.groupselect_dataItems_frame, dataItems);
    setDialogFullscreen();
    setCancelable(true);
  }
}
