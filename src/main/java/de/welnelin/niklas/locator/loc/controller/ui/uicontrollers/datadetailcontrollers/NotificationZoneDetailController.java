/*
 * Edits a notification zone: its active state, title, entering, leaving and acoustic notification
 * switches, radius, map location and monitored contacts. performInitializeViews binds the widgets,
 * embeds a location fragment and a contact list, and registers update listeners.
 * performRequestDataFromModel copies the zone into the widgets, and
 * performRefreshModelWithRemainingDataChanges copies them back. The zone must be set through
 * setNotificationZone before data is requested. Changes of the active switch are also broadcast to
 * the locator service.
 */
package de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.datadetailcontrollers;

import android.util.Log;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Switch;

import de.nr.android.app.locator.phonetracker.R;
import de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.AbstractFlatFragmentController;
import de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.LocationController;
import de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.dataitemscontroller.ContactDataItemsAddAndRemovableController;
import de.welnelin.niklas.locator.loc.model.core.NotificationZone;
import de.welnelin.niklas.locator.loc.model.enums.DataItemTypes;
import de.welnelin.niklas.locator.loc.model.holder.ImageHolder;
import de.welnelin.niklas.locator.loc.shared.LocalizedStrings;

public final class NotificationZoneDetailController extends AbstractFlatFragmentController {

    private ScrollView scrollView;

    private ImageButton thumbnail;
    /**
     * Checked means active; the model stores the inverse as its deactivated flag.
     */
    private Switch deactivationState;
    private EditText title;
    private Switch notifyOnEntering;
    private Switch notifyOnLeaving;
    private Switch accousticNotification;
    private EditText radius;
    private SeekBar radiusSeeker;

    private LocationController location;
    /**
     * Exposed through getMonitoredContacts; null until performInitializeViews has run.
     */
    private ContactDataItemsAddAndRemovableController monitoredContacts;

    private NotificationZone notificationZone;

    public NotificationZoneDetailController() {
        super(R.layout.notificationzone_detail_view,
                LocalizedStrings.getLocalizedString(R.string.NotificationZoneDetailController_0));
    }

    public void setNotificationZone(NotificationZone notificationZone) {
        this.notificationZone = notificationZone;
    }

    public ContactDataItemsAddAndRemovableController getMonitoredContacts() {
        return monitoredContacts;
    }

    @Override
    public void navigateUp() {
        // Goes back to the list of all notification zones.
        this.getLocatorController().showInformation(DataItemTypes.NOTIFICATIONZONES);
    }

    @Override
    protected void performInitializeViews() {
        scrollView = (ScrollView) getView().findViewById(R.id.notificationzone_scrollView);

        thumbnail = (ImageButton) getView().findViewById(R.id.notificationzone_thumbnail);
        deactivationState = (Switch) getView().findViewById(R.id.notificationzone_deactivationState);
        title = (EditText) getView().findViewById(R.id.notificationzone_title);
        notifyOnEntering = (Switch) getView().findViewById(R.id.notificationzone_notifyOnEntering);
        notifyOnLeaving = (Switch) getView().findViewById(R.id.notificationzone_notifyOnLeaving);
        accousticNotification = (Switch) getView().findViewById(R.id.notificationzone_accousticNotification);
        radius = (EditText) getView().findViewById(R.id.notificationzone_radius);
        radiusSeeker = (SeekBar) getView().findViewById(R.id.notificationzone_radiusSeeker);

        location = new LocationController(this, true);
        addInnerFragment(R.id.notificationzone_locationFrame, location);

        // Receives scrollView, which is why the scroll view is bound first.
        monitoredContacts = new ContactDataItemsAddAndRemovableController(this, scrollView,
                LocalizedStrings.getLocalizedString(R.string.NotificationZoneDetailController_1));
        addInnerFragment(R.id.notificationzone_monitoredContactsFrame, monitoredContacts);

        setDeactivationStateOnCheckedChangeListener();

        setListenerForUpdateData(title);

        setListenerForUpdateData(notifyOnEntering);

        setListenerForUpdateData(notifyOnLeaving);

        setListenerForUpdateData(accousticNotification);

        setListenerForUpdateData(radius);

        setRadiusSeekerListener();

    }

    private void setDeactivationStateOnCheckedChangeListener() {
        deactivationState
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                        // Writes the widget values into the zone first, so the broadcast carries
                        // the new deactivated state.
                        updateData();

                        getLocatorController().getLocatorServiceController()
                                .broadcastUpdateNotificationZone(notificationZone);
                    }
                });
    }

    private void setRadiusSeekerListener() {
        radiusSeeker.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // progress / 100 is integer division, so Math.round gets an already truncated int
                // and the radius snaps down to a multiple of 100: progress 250 gives 2, then 200;
                // any progress below 100 gives 0.
                int progessNextStep = Math.round(progress / 100) * 100;
                radius.setText(String.valueOf(progessNextStep));

                // The snapped value is already in the radius text when updateData reads the
                // widgets.
                updateData();
            }
        });
    }

    @Override
    public void performRequestDataFromModel() {
        // Thumbnail listeners are set on each load because they take the current zone.
        setThumbnailOnClickListener(thumbnail, notificationZone);
        setThumbnailOnLongClickListener(thumbnail, notificationZone);

        thumbnail.setImageBitmap(ImageHolder.getThumbnailFromImageable(notificationZone, getLocatorController(),
                R.drawable.notificationzone));

        // Inverted to match the meaning of the switch.
        deactivationState.setChecked(!notificationZone.isDeactivated());
        title.setText(notificationZone.getTitle());
        notifyOnEntering.setChecked(notificationZone.isNotifyOnEntering());
        notifyOnLeaving.setChecked(notificationZone.isNotifyOnLeaving());
        accousticNotification.setChecked(notificationZone.isAccousticNotification());
        // SeekBar.setProgress calls onProgressChanged when the value changes, which writes a value
        // rounded down to 100 into the radius field; setting the text on the next line restores
        // the exact radius, e.g. 250 rather than 200.
        radiusSeeker.setProgress(notificationZone.getRadius());
        radius.setText(String.valueOf(notificationZone.getRadius()));

        location.setOnMapLocateable(notificationZone);

        monitoredContacts.setDataItems(notificationZone.getMonitoredContacts());
    }

    @Override
    public void performRefreshModelWithRemainingDataChanges() {
        // Inverse of the load in performRequestDataFromModel.
        notificationZone.setDeactivated(!deactivationState.isChecked());
        notificationZone.setTitle(title.getText().toString());
        notificationZone.setNotifyOnEntering(notifyOnEntering.isChecked());
        notificationZone.setNotifyOnLeaving(notifyOnLeaving.isChecked());
        notificationZone.setAccousticNotification(accousticNotification.isChecked());
        // An empty or non-integer radius field leaves the zone's previous radius in place and only
        // logs a warning.
        try {
            notificationZone.setRadius(Integer.valueOf(radius.getText().toString()));
        } catch (NumberFormatException nfe) {
            Log.w(getClass().getName(),
                    LocalizedStrings.getLocalizedString(R.string.NotificationZoneDetailController_2));
        }

    }

}
