/*
 * Shows one emergency call for viewing, editing and sending. performInitializeViews looks up the
 * views, embeds inner controllers for remote information, location and receivers, and attaches
 * listeners. performRequestDataFromModel then loads the call set by setEmergencyCall, so that
 * setter has to be called first. performRefreshModelWithRemainingDataChanges writes the switches,
 * the type spinner and the comment back into the call. Two switches show inverted model flags, and
 * the spinner maps to EmergencyCallTypes by position. A remote call locks the editable fields and
 * hides the send button. sendIfPossible lets other code trigger the same send path as the button.
 */
package de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.datadetailcontrollers;

import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import de.nr.android.app.locator.phonetracker.R;
import de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.AbstractFlatFragmentController;
import de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.LocationController;
import de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.StandardRemoteInformationController;
import de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.dataitemscontroller.ContactDataItemsAddAndRemovableController;
import de.welnelin.niklas.locator.loc.controller.ui.util.adapters.DisplayableAdapter;
import de.welnelin.niklas.locator.loc.model.core.EmergencyCall;
import de.welnelin.niklas.locator.loc.model.enums.DataItemTypes;
import de.welnelin.niklas.locator.loc.model.enums.EmergencyCallTypes;
import de.welnelin.niklas.locator.loc.model.holder.ImageHolder;
import de.welnelin.niklas.locator.loc.shared.LocalizedStrings;

/**
 * The Class EmergencyCallDetailController.
 * 
 */
public final class EmergencyCallDetailController extends AbstractFlatFragmentController
{

    /** The thumbnail. */
    private ImageButton thumbnail;

    /** The standard remote information. */
    private StandardRemoteInformationController standardRemoteInformation;

    /** The standard remote information frame. */
    private FrameLayout standardRemoteInformationFrame;

    /** The subcaption. */
    private TextView subcaption;

    /** The deactivation state. */
    private Switch deactivationState;

    /** The send button. */
    private Button send;

    /** The show send status. */
    private Button showSendStatus;

    /** The location. */
    private LocationController location;

    /** The emergency call. */
    private EmergencyCall emergencyCall;

    /** The receivers. */
    private ContactDataItemsAddAndRemovableController receivers;

    /** The comment. */
    private EditText comment;

    /** The not additionally send a sms. */
    private Switch notAdditionallySendaSMS;

    /** The type. */
    private Spinner type;

    /** The scroll view. */
    private ScrollView scrollView;

    /**
     * Sets the emergency call.
     * 
     * @param emergencyCall
     *            the new emergency call
     */
    public void setEmergencyCall(final EmergencyCall emergencyCall)
    {
        // Only stores the reference; the views show it once performRequestDataFromModel runs
        // again.
        this.emergencyCall = emergencyCall;
    }

    /**
     * Gets the receivers.
     * 
     * @return the receivers
     */
    public ContactDataItemsAddAndRemovableController getReceivers()
    {
        // Returns the embedded receivers controller, which is null before performInitializeViews.
        return receivers;
    }

    /**
     * Instantiates a new emergency call detail controller.
     */
    public EmergencyCallDetailController()
    {
        super(R.layout.emergencycall_detail_view, LocalizedStrings.getLocalizedString(R.string.EmergencyCallDetailController_0));
    }

    @Override
    public void navigateUp()
    {
        getLocatorController().showInformation(DataItemTypes.EMERGENCYCALLS);
    }

    @Override
    protected void performInitializeViews()
    {
        scrollView = (ScrollView) getView().findViewById(R.id.emergencycall_scrollView);
        subcaption = (TextView) getView().findViewById(R.id.emergencycall_subcaption);
        standardRemoteInformationFrame = (FrameLayout) getView().findViewById(R.id.emergencycall_standardRemoteInformationFrame);
        standardRemoteInformation = new StandardRemoteInformationController(this);
        addInnerFragment(R.id.emergencycall_standardRemoteInformationFrame, standardRemoteInformation);
        thumbnail = (ImageButton) getView().findViewById(R.id.emergencycall_thumbnail);
        deactivationState = (Switch) getView().findViewById(R.id.emergencycall_deactivationState);
        type = (Spinner) getView().findViewById(R.id.emergencycall_type);
        comment = (EditText) getView().findViewById(R.id.emergencycall_comment);
        notAdditionallySendaSMS = (Switch) getView().findViewById(R.id.emergencycall_notAdditionallySendaSMS);
        // The location controller gets true as its second argument, while the contact detail view
        // passes false.
        location = new LocationController(this, true);
        addInnerFragment(R.id.emergencycall_locationFrame, location);
        receivers = new ContactDataItemsAddAndRemovableController(this, scrollView, LocalizedStrings.getLocalizedString(R.string.EmergencyCallDetailController_1));
        addInnerFragment(R.id.emergencycall_receiversFrame, receivers);
        send = (Button) getView().findViewById(R.id.emergencycall_send);
        showSendStatus = (Button) getView().findViewById(R.id.emergencycall_showSendStatus);
        // Type, comment and the SMS switch go through setListenerForUpdateData, but the
        // deactivation switch has its own listener, because it also broadcasts the change.
        setDeactivationStateOnCheckedChangeListener();
        setListenerForUpdateData(comment);
        setListenerForUpdateData(type);
        setListenerForUpdateData(notAdditionallySendaSMS);
        setTypeAdapter();
        setSendOnClickListener();
    }

    /**
     * Sets the listener to set the deactivation state.
     */
    private void setDeactivationStateOnCheckedChangeListener()
    {
        deactivationState.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked)
            {
                // updateData runs before the broadcast, so any model change it makes is in place
                // when the call is handed to the service controller.
                updateData();
                // No flag suppresses this listener, unlike the share switch in the contact detail
                // view. So the setChecked call in performRequestDataFromModel also runs it, with
                // updateData and the broadcast, whenever the loaded state differs from the
                // switch's current state.
                getLocatorController().getLocatorServiceController().broadcastUpdateEmergencyCall(emergencyCall);
            }
        });
    }

    /**
     * Sets the type adapter.
     */
    private void setTypeAdapter()
    {
        // The adapter gets the EmergencyCallTypes constants in declaration order. That ordering is
        // what lets performRequestDataFromModel select by ordinal and
        // performRefreshModelWithRemainingDataChanges map a position back through values().
        DisplayableAdapter displayableAdapter = new DisplayableAdapter(getLocatorController(), EmergencyCallTypes.values());
        type.setAdapter(displayableAdapter);
    }

    /**
     * Sets the send on click listener.
     */
    private void setSendOnClickListener()
    {
        send.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                // Does not send directly; it asks the locator controller to show a send
                // confirmation for this call.
                getLocatorController().showEmergencyCallSendConfirm(emergencyCall);
            }
        });
    }

    @Override
    public void performRequestDataFromModel()
    {
        // The listeners are attached on every refresh so that they receive the emergency call
        // currently set.
        setThumbnailOnClickListener(thumbnail, emergencyCall);
        setThumbnailOnLongClickListener(thumbnail, emergencyCall);
        setShowSendStatusOnClickListener(showSendStatus, emergencyCall);
        standardRemoteInformation.setRemoteInformationable(emergencyCall);
        thumbnail.setImageBitmap(ImageHolder.getThumbnailFromImageable(emergencyCall, getLocatorController(), R.drawable.emergencycall));
        // Checked means active. For example, a call with isDeactivated true loads unchecked, and
        // performRefreshModelWithRemainingDataChanges turns unchecked back into deactivated true.
        deactivationState.setChecked(!emergencyCall.isDeactivated());
        // Selects by ordinal. With the adapter holding values() in order, the constant at ordinal
        // n sits at spinner position n.
        type.setSelection(emergencyCall.getType().ordinal());
        comment.setText(emergencyCall.getComment());
        // Also inverted: the switch is checked when isNotAdditionallySendaSMS is false.
        notAdditionallySendaSMS.setChecked(!emergencyCall.isNotAdditionallySendaSMS());
        location.setOnMapLocateable(emergencyCall);
        receivers.setDataItems(emergencyCall.getReceivers());
        receivers.setRemoteInformationableIsRemote(emergencyCall.isRemote(getLocatorController().getModel().getOwnConnectionData()));
        setEnabledVisibleDependOnIsRemote();
        setStandardRemoteInformationVisibility(emergencyCall, subcaption, standardRemoteInformationFrame);
        // Whether the send button is enabled depends on the receivers' linked contacts and is
        // decided by the base class helper.
        setSendEnabledStateDependOnLinkedContacts(emergencyCall.getReceivers(), send);
        setSendStatusVisibility(emergencyCall, showSendStatus);
    }

    /**
     * Sets the enabled state and visibility of some views.
     */
    private void setEnabledVisibleDependOnIsRemote()
    {
        // For a remote call the fields are disabled and the send button is set to GONE, which
        // removes it from the layout rather than only hiding it.
        if (!emergencyCall.isRemote(getLocatorController().getModel().getOwnConnectionData()))
        {
            thumbnail.setEnabled(true);
            type.setEnabled(true);
            comment.setEnabled(true);
            notAdditionallySendaSMS.setEnabled(true);
            send.setVisibility(View.VISIBLE);
        }
        else
        {
            thumbnail.setEnabled(false);
            type.setEnabled(false);
            comment.setEnabled(false);
            notAdditionallySendaSMS.setEnabled(false);
            send.setVisibility(View.GONE);
        }
    }

    @Override
    public void performRefreshModelWithRemainingDataChanges()
    {
        // Each flag write reverses the inversion applied when loading, so a load followed by a
        // refresh leaves both flags unchanged. The type is looked up in values() by the spinner's
        // selected position.
        emergencyCall.setDeactivated(!deactivationState.isChecked());
        emergencyCall.setType(EmergencyCallTypes.values()[type.getSelectedItemPosition()]);
        emergencyCall.setComment(comment.getText().toString());
        emergencyCall.setNotAdditionallySendaSMS(!notAdditionallySendaSMS.isChecked());
    }

    /**
     * Send if possible.
     */
    public void sendIfPossible()
    {
        // Goes through performClick, so it reaches the same confirmation dialog as a user tap;
        // when the button is disabled nothing happens.
        if (send.isEnabled())
        {
            send.performClick();
        }
    }
    
    /**
     * Shows send status and request focus.
     */
    public void showSendStatusRequestFocus()
    {
        // Scrolls the page until the send-status button is in view.
        scrollToView(scrollView, showSendStatus);
    }
}
