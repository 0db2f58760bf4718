package de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.dataitemscontroller;

import android.widget.LinearLayout;
import android.widget.ScrollView;

import de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.AbstractFragmentController;
import de.welnelin.niklas.locator.loc.model.LinkedContact;
import de.welnelin.niklas.locator.loc.model.core.Contact;

/**
 * A dataitemscontroller to select a single {@code Contact} to send a check in to. Selecting a contact
 * sends the check in and dismisses the dialog.
 * 
 */
public final class SendCheckInDataItemsSelectController extends ContactDataItemsSelectController {

  public SendCheckInDataItemsSelectController(AbstractFragmentController parentFragmentController,
      ScrollView parentScrollView) {

    super(parentFragmentController, parentScrollView);
  }

  @Override
  protected void dataItemsOnGroupClick(LinearLayout dataItem) {
    // The group item's tag must hold a Contact. The dialog is dismissed right after sending, so
    // each dialog sends one check in.
    Contact contact = (Contact) dataItem.getTag();
    getLocatorController().sendCheckIn(new LinkedContact(contact));
    getLocatorController().getNavigationManager().dismissDialog();
  }

}
