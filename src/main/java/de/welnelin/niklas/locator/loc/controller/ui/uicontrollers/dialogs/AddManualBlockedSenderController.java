/*
 * Runs a cancelable dialog where the user types a phone number to block. Initialization looks up
 * the input and accept button and attaches the accept listener. Each data request clears the
 * input. On accept, the text is validated and normalized: an invalid number only shows a toast and
 * leaves the dialog open, while a valid one is wrapped in ConnectionData, linked into the blocked
 * senders held in the preferences, and the dialog is then dismissed.
 */
package de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.dialogs;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import de.nr.android.app.locator.phonetracker.R;
import de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.AbstractDialogController;
import de.welnelin.niklas.locator.loc.model.ConnectionData;
import de.welnelin.niklas.locator.loc.model.ReplacingDataLinkedContacts;
import de.welnelin.niklas.locator.loc.shared.LocalizedStrings;
import de.welnelin.niklas.locator.loc.util.AndroidUtils;
import de.welnelin.niklas.locator.loc.util.PhoneNumberUtils;
import de.welnelin.niklas.locator.loc.util.StringUtils;

/**
 * Controller to add a manual blocked sender
 */
public final class AddManualBlockedSenderController extends
                                                   AbstractDialogController
{

  /** The blocked sender */
  private EditText blockedSender;

  /** The accept button to dismiss the view */
  private Button accept;

  /**
   * Constructs the view controller
   */
  public AddManualBlockedSenderController()
  {
    super(R.layout.addmanualblockedsender_view,
      LocalizedStrings.getLocalizedString(R.string.AddManualBlockedSenderController_0));
  }

  @Override
  protected void performInitializeViews()
  {
    blockedSender = (EditText) getView().findViewById(
      R.id.addmanualblockedsender_blockedSender);
    accept = (Button) getView().findViewById(R.id.addmanualblockedsender_accept);
    setCancelable(true);
    // Must run after accept is looked up, because the listener is attached to that button.
    setAcceptOnClickListener();
  }

  /**
   * Sets the on click listener to observe the "accept" button "clicks"
   */
  private void setAcceptOnClickListener()
  {
    accept.setOnClickListener(new View.OnClickListener()
    {

      @Override
      public void onClick(View pView)
      {
        // Turns a possibly null text into an empty string, so the validator always gets a string.
        String blockedSenderAsString = StringUtils.convertNullableToEmpty(blockedSender.getText().toString());

        String blockedsenderPhoneNumberNormalized = PhoneNumberUtils.checkPhoneNumberValidAndNormalize(blockedSenderAsString);

        // A null result means the number failed validation, so nothing is stored and the dialog
        // stays open for correction.
        if (blockedsenderPhoneNumberNormalized == null)
        {
          AndroidUtils.showLocatorToast(getLocatorController(),
            LocalizedStrings.getLocalizedString(R.string.AddManualBlockedSenderController_1),
            Toast.LENGTH_LONG);
        }
        else
        {
          // A fresh instance over the current model is built for each accepted number and handed
          // to linkNewContact together with the connection data.
          ReplacingDataLinkedContacts replacingDataLinkedContacts = new ReplacingDataLinkedContacts(
            getLocatorController().getModel());

          ConnectionData connectionData = new ConnectionData(
            blockedsenderPhoneNumberNormalized);
          getLocatorController().getModel()
            .getPreferences()
            .getBlockedSenders()
            .linkNewContact(replacingDataLinkedContacts,
              connectionData);
          // Dismissal happens only after the number has been linked, so an invalid entry never
          // closes the dialog.
          getLocatorController().getNavigationManager().dismissDialog();
        }
      }
    });
  }

  @Override
  public void performRequestDataFromModel()
  {
    // Clears earlier input, so each time the dialog requests its data the field starts empty.
    blockedSender.setText("");
  }
}
