package de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.dialogs;

import de.nr.android.app.locator.phonetracker.R;
import de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.AbstractDialogController;
import de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.dataitemscontroller.ContactToShareLocationDataItemsSelectController;
import de.welnelin.niklas.locator.loc.shared.LocalizedStrings;

/**
 * Class which handle the display of the contact selection for sharing the own
 * location
 */
public class ContactToShareLocationSelectController extends
                                                   AbstractDialogController
{

  /** The contact data items to share location controller */
  private ContactToShareLocationDataItemsSelectController dataItems;

  /**
   * Constructs the class
   */
  public ContactToShareLocationSelectController()
  {
    super(R.layout.contact_select_view,
      LocalizedStrings.getLocalizedString(R.string.ContactToShareLocationSelectController_0));
  }

  @Override
  protected void performInitializeViews()
  {
    dataItems = new ContactToShareLocationDataItemsSelectController(this, null);
    // Lists all local contacts with no preselection, unlike ContactSelectController.
    dataItems.setDataItems(getLocatorController().getModel().getLocalContacts());
    // This uses the same frame and layout as the contact selection dialog.
    addInnerFragment(R.id.contactselect_dataItems_frame, dataItems);
    setDialogFullscreen();
    setCancelable(true);
  }
}
