package de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.datadetailcontrollers;

import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import de.nr.android.app.locator.phonetracker.R;
import de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.AbstractFlatFragmentController;
import de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.LocationController;
import de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.dialogs.ProgressController;
import de.welnelin.niklas.locator.loc.model.LinkedContact;
import de.welnelin.niklas.locator.loc.model.core.Contact;
import de.welnelin.niklas.locator.loc.model.enums.DataItemTypes;
import de.welnelin.niklas.locator.loc.model.holder.ImageHolder;
import de.welnelin.niklas.locator.loc.model.interfaces.Imageable;
import de.welnelin.niklas.locator.loc.shared.LocalizedStrings;
import de.welnelin.niklas.locator.loc.util.AndroidUtils;
import de.welnelin.niklas.locator.loc.util.DateUtils;

/**
 * The Class ContactDetailController.
 * 
 */
public final class ContactDetailController extends AbstractFlatFragmentController
{

    /** The name. */
    private TextView name;

    /** The thumbnail. */
    private ImageButton thumbnail;

    /** The location. */
    private LocationController location;

    /** The time of last location update. */
    private TextView timeOfLastLocationUpdate;

    /** The show send status. */
    private Button showSendStatus;

    /** The phone number. */
    private TextView phoneNumber;

    /** The share locations. */
    private Switch shareLocations;

    /** The contact. */
    private Contact contact;

    /** The program changed share locations. */
    private boolean programChangedShareLocations;

    /** The scroll view. */
    private ScrollView scrollView;

    /**
     * Gets the contact.
     * 
     * @return the contact
     */
    public Contact getContact()
    {
        return contact;
    }

    /**
     * Sets the contact.
     * 
     * @param contact
     *            the new contact
     */
    public void setContact(final Contact contact)
    {
        this.contact = contact;
    }

    /**
     * Instantiates a new contact detail controller.
     */
    public ContactDetailController()
    {
        // Uses the contact detail layout, with a localized title taken from the string resources.
        super(R.layout.contact_detail_view, LocalizedStrings.getLocalizedString(R.string.ContactDetailController_0));
    }

    @Override
    public void navigateUp()
    {
        // Going up always returns to the contacts list, whatever screen opened this one.
        getLocatorController().showInformation(DataItemTypes.CONTACTS);
    }

    @Override
    protected void performInitializeViews()
    {
        scrollView = (ScrollView) getView().findViewById(R.id.contact_scrollView);
        thumbnail = (ImageButton) getView().findViewById(R.id.contact_thumbnail);
        name = (TextView) getView().findViewById(R.id.contact_name);
        phoneNumber = (TextView) getView().findViewById(R.id.contact_phoneNumber);
        timeOfLastLocationUpdate = (TextView) getView().findViewById(R.id.contact_timeOfLastLocationUpdate);
        location = new LocationController(this, false);
        addInnerFragment(R.id.contact_locationFrame, location);
        shareLocations = (Switch) getView().findViewById(R.id.contact_shareLocations);
        showSendStatus = (Button) getView().findViewById(R.id.contact_showSendStatus);
        // At this point the listeners are bound to whatever contact is set now;
        // performRequestDataFromModel binds them again for the current contact.
        setThumbnailOnClickListener(thumbnail, contact);
        setShareLocationsOnCheckedChangeListener();
        setShowSendStatusOnClickListener(showSendStatus, contact);
    }

    /**
     * Shows a higher resolution version of a photo if possible.
     * 
     * @param imageable
     *            the imageable
     */
    @Override
    protected void showHighResolutionPhoto(final Imageable imageable)
    {
        // When no high-resolution photo is stored for the contact, only a short toast is shown.
        // Otherwise a progress dialog runs the load.
        if (!getLocatorController().getPersistenceController().getAndroidDBLoader().checkIfHighResolutionPhotoExistsForContact(contact))
        {
            AndroidUtils.showLocatorToast(getLocatorController(), LocalizedStrings.getLocalizedString(R.string.ContactDetailController_1), Toast.LENGTH_SHORT);
        }
        else
        {
            getLocatorController().showProgress(LocalizedStrings.getLocalizedString(R.string.ContactDetailController_2), ProgressController.ProgressActionToPerform.SHOW_HIGHRESOLUTIONPHOTO_FORCONTACT, contact);
        }
    }

    /**
     * Sets the listener to share locations.
     */
    private void setShareLocationsOnCheckedChangeListener()
    {
        shareLocations.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked)
            {
                performShareLocationsOnCheckedChanged();
            }
        });
    }

    /**
     * Performs action for sharing locations.
     */
    private void performShareLocationsOnCheckedChanged()
    {
        // The listener also fires for programmatic setChecked calls. The flag lets changes made
        // while loading from the model pass without opening any dialog.
        if (!programChangedShareLocations)
        {
            // When the user switches sharing off, a confirmation is needed before sharing stops.
            if (!shareLocations.isChecked())
            {
                getLocatorController().showNoMoreShareLocationsConfirm(contact);
            }
            else
            {
                // When the user switches sharing on, the switch is reset at once. Only a share
                // request is offered, wrapped in a LinkedContact.
                programChangedShareLocations = true;
                shareLocations.setChecked(false);
                programChangedShareLocations = false;
                getLocatorController().showSendShareLocationRequestConfirm(new LinkedContact(contact));
            }
        }
    }

    @Override
    public void performRequestDataFromModel()
    {
        // Listeners are bound again on every load because setContact may have replaced the contact
        // after the views were initialized.
        setThumbnailOnClickListener(thumbnail, contact);
        setShowSendStatusOnClickListener(showSendStatus, contact);
        thumbnail.setImageBitmap(ImageHolder.getThumbnailFromImageable(contact, getLocatorController(), R.drawable.contact));
        name.setText(contact.getName());
        phoneNumber.setText(contact.getConnectionData().getPhoneNumber());
        // The contact's location must not be null here; its creation time is shown as a duration
        // before now.
        timeOfLastLocationUpdate.setText(DateUtils.buildBeforeTimeDurationText(contact.getLocation().getCreationTime()));
        location.setOnMapLocateable(contact);
        // The flag must be true while the model value is applied and reset right after it.
        // Otherwise loading the view would open the share confirmations.
        programChangedShareLocations = true;
        shareLocations.setChecked(contact.isShareLocations());
        programChangedShareLocations = false;
        setShareLocationsVisibilityDependOnIsLocalContact();
        setSendStatusVisibility(contact, showSendStatus);
    }

    /**
     * Set share locations visibility depend on local contact. This means, if
     * the contact is also a local contact in the model, then the user can
     * decide if this contact is allowed to receive his location. If the contact
     * is only a remote contact in this model, the actual user doesn't decide,
     * if his remote contact receives his location!
     */
    private void setShareLocationsVisibilityDependOnIsLocalContact()
    {
        // The switch is shown only for contacts found in the local contacts list (matched by
        // contains). Purely remote contacts decide sharing themselves.
        if (!getLocatorController().getModel().getLocalContacts().contains(contact))
        {
            shareLocations.setVisibility(View.GONE);
        }
        else
        {
            shareLocations.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows send status and request focus.
     */
    public void showSendStatusRequestFocus()
    {
        scrollToView(scrollView, showSendStatus);
    }
    
    /**
     * Shows share locations and request focus.
     */
    public void showShareLocationsRequestFocus()
    {
        scrollToView(scrollView, shareLocations);
    }
}
