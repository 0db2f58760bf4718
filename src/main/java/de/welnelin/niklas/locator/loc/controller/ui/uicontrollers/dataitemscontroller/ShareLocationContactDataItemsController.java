/*
 * Extends the contact list to manage the contacts the location is shared with. Setup shows the
 * add-contact button and inserts a second button for adding a whole group. It also hides
 * remove-all, so sharing is ended one contact at a time. Both add buttons only open selection
 * screens on the locator controller. The right touch action on a row asks for confirmation before
 * sharing with that contact stops.
 */
package de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.dataitemscontroller;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import de.nr.android.app.locator.phonetracker.R;
import de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.AbstractFragmentController;
import de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.dataitemscontroller.dataitemslistontouchlistener.touchactions.StandardTouchActions;
import de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.dataitemscontroller.dataitemslistontouchlistener.touchactions.TouchActions;
import de.welnelin.niklas.locator.loc.model.core.Contact;
import de.welnelin.niklas.locator.loc.shared.LocalizedStrings;
import de.welnelin.niklas.locator.loc.util.AndroidUtils;

/**
 * A dataitemscontroller that manages {@code Contact}s. This controller will provide the functionality
 * to <i>add</i> contacts or groups to <i>share</i> the location with, and to <i>stop sharing</i> locations,
 * with the features from {@link ContactDataItemsController}.
 * 
 */
public final class ShareLocationContactDataItemsController extends ContactDataItemsController {

  /**
   * Group button built in performInitializeViews; it stays null until that method runs.
   */
  private Button addGroupToShareLocation;

  public ShareLocationContactDataItemsController(AbstractFragmentController parentFragmentController,
      ScrollView parentScrollView) {

    super(parentFragmentController, parentScrollView, null);
  }

  @Override
  protected void performInitializeViews() {
    super.performInitializeViews();

    // Made visible and relabelled; a click opens contact selection for sharing (see
    // addDataItemOnClick).
    getAddDataItem().setVisibility(View.VISIBLE);
    getAddDataItem().setText(LocalizedStrings.getLocalizedString(R.string.ShareLocationContactDataItemsController_0));
    getAddDataItem().setCompoundDrawablesWithIntrinsicBounds(R.drawable.sharelocation, 0, 0, 0);

    // The locator controller serves as the Context for the new button.
    addGroupToShareLocation = new Button(getLocatorController());
    addGroupToShareLocation.setText(LocalizedStrings.getLocalizedString(R.string.ShareLocationContactDataItemsController_1));
    addGroupToShareLocation.setCompoundDrawablesWithIntrinsicBounds(R.drawable.sharelocation, 0, 0, 0);

    // Width fills the parent, height is 48 dp and the bottom margin 1 dp, both converted to pixels
    // for the current screen density.
    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AndroidUtils.convertDPsToPixels(getLocatorController().getResources(), 48));
    lp.setMargins(0, 0, 0, AndroidUtils.convertDPsToPixels(getLocatorController().getResources(), 1));
    addGroupToShareLocation.setLayoutParams(lp);

    // This expects the root view's first child to be a LinearLayout. Inserting at index 5 requires
    // that layout to already hold at least five children, or addView throws
    // IndexOutOfBoundsException.
    LinearLayout mainLayout = (LinearLayout) ((ViewGroup) getView()).getChildAt(0);
    mainLayout.addView(addGroupToShareLocation, 5);

    // Remove-all is hidden, so sharing ends per contact through the right touch action.
    getRemoveAllDataItems().setVisibility(View.GONE);

    // Called last because the listener can only be attached once the button exists.
    setAddGroupToShareLocationClickListener();
  }

  @Override
  protected String getDataItemsDescriptionText() {
    return LocalizedStrings.getLocalizedString(R.string.ShareLocationContactDataItemsController_2);
  }

  @Override
  protected void addDataItemOnClick() {
    // Opens single-contact selection, while adding groups goes through addGroupToShareLocation.
    getLocatorController().showContactToShareLocationSelect();
  }

  private void setAddGroupToShareLocationClickListener() {
    addGroupToShareLocation.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        getLocatorController().showGroupToShareLocationSelect();
      }
    });
  }

  @Override
  protected TouchActions getTouchActions() {
    return new StandardTouchActions(this) {

      // Only the right action is changed. It reads the row's Contact from the view tag and shows a
      // confirmation for that contact instead of stopping the sharing directly.
      @Override
      public void performRightAction(LinearLayout dataItem) {
        Contact contact = (Contact) dataItem.getTag();
        ShareLocationContactDataItemsController.this.getLocatorController().showNoMoreShareLocationsConfirm(contact);
      }
    };
  }

}
