/*
 * Runs a full-screen, cancelable dialog for choosing groups to share the own location with.
 * Initialization builds the share-location group list controller, gives it the model's groups and
 * places it inside the dialog's frame. The layout is the same as the plain group selection dialog,
 * but no linked contacts are given to the list for preselection.
 */
package de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.dialogs;

import de.nr.android.app.locator.phonetracker.R;
import de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.AbstractDialogController;
import de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.dataitemscontroller.GroupDataItemsSelectController;
import de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.dataitemscontroller.GroupToShareLocationDataItemsSelectController;
import de.welnelin.niklas.locator.loc.model.LinkedContacts;
import de.welnelin.niklas.locator.loc.shared.LocalizedStrings;

/**
 * Class which handle the display of the group to share location selection for
 * sharing the own location
 */
public final class GroupToShareLocationSelectController extends
                                                       AbstractDialogController
{

  /** The group data items controller */
  private GroupDataItemsSelectController dataItems;

  /** The linked contacts */
  private final LinkedContacts linkedContacts = new LinkedContacts();

  /**
   * Constructs the class
   */
  public GroupToShareLocationSelectController()
  {
    super(R.layout.group_select_view,
      LocalizedStrings.getLocalizedString(R.string.GroupToShareLocationSelectController_0));
  }

  @Override
  protected void performInitializeViews()
  {
    // The second constructor argument is null here, as in the other selection dialogs.
    dataItems = new GroupToShareLocationDataItemsSelectController(this, null);
    // The groups are given to the list before it is attached as an inner fragment.
    dataItems.setDataItems(getLocatorController().getModel().getGroups());
    // The list is shown in the frame of the group selection layout.
    addInnerFragment(R.id.groupselect_dataItems_frame, dataItems);
    setDialogFullscreen();
    setCancelable(true);
  }
}
