/*
 * Shows a fullscreen dialog with a map, where the user sets the location of the displayed
 * locateable by long-pressing the map or the address field. The outer dialog builds the view, puts
 * a caption on top and adds a SupportMapFragment. It forwards its lifecycle hooks to an inner
 * MapController subclass, which reuses the shared map behaviour on this dialog's view and swaps in
 * its own listeners. The inner controller receives the locator controller in onAttach and the map
 * fragment in onCreateView, so both must happen before the forwarded hooks run. Both classes share
 * one flag that stops camera moves during a map long-press.
 */
package de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.dialogs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.location.Address;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import de.nr.android.app.locator.phonetracker.R;
import de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.AbstractDialogController;
import de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.mapcontroller.MapController;
import de.welnelin.niklas.locator.loc.shared.LocalizedStrings;
import de.welnelin.niklas.locator.loc.util.AndroidUtils;

import java.util.List;

public class LocationpickerMapController extends AbstractDialogController {
    private final LocationpickerExtendsMapController locationpickerExtendsMapController;
    /**
     * True only during a map long-press, while updateData runs, so the camera stays where the user
     * pressed.
     */
    private boolean dontGoWithCameraToOnMapLocateable;

    public LocationpickerMapController() {
        super(R.layout.map_view, LocalizedStrings.getLocalizedString(R.string.LocationpickerMapController_0));
        // Created once with the dialog and never replaced, so every forwarded hook and every
        // listener works on the same map controller.
        this.locationpickerExtendsMapController = new LocationpickerExtendsMapController();
    }

    public LocationpickerExtendsMapController getLocationpickerExtendsMapController() {
        return locationpickerExtendsMapController;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Passed on after super.onAttach, so the inner controller uses the same locator controller
        // as the dialog.
        locationpickerExtendsMapController.setLocatorController(getLocatorController());
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast requires the root of map_view to be a LinearLayout; inserting the caption at
        // index 0 puts it above the map.
        LinearLayout view = (LinearLayout) super.onCreateView(inflater, container, savedInstanceState);

        TextView caption = createCaptionTextView();
        view.addView(caption, 0);



        SupportMapFragment map = SupportMapFragment.newInstance();
        // The map lives as a child fragment inside the map_mapFrame container of this dialog's
        // layout.
        addFragmentToContainerFrame(R.id.map_mapFrame, map);

        // Gives the inner controller the fragment shown in this dialog.
        locationpickerExtendsMapController.setMapFragment(map);
        return view;
    }

    private TextView createCaptionTextView() {
        TextView caption = new TextView(getLocatorController());
        caption.setText(LocalizedStrings.getLocalizedString(R.string.LocationpickerMapController_1));
        caption.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return caption;
    }

    @Override
    protected void performInitializeViews() {
        locationpickerExtendsMapController.performInitializeViews();
    }

    @Override
    public void performRequestDataFromModel() {
        locationpickerExtendsMapController.performRequestDataFromModel();
    }

    @Override
    public void performRefreshModelWithRemainingDataChanges() {
        locationpickerExtendsMapController.performRefreshModelWithRemainingDataChanges();
    }


    public final class LocationpickerExtendsMapController extends MapController {

        @Override
        public View getView() {
            return LocationpickerMapController.this.getView();
        }

        @Override
        protected void performInitializeViews() {
            super.performInitializeViews();

            LocationpickerMapController.this.setDialogFullscreen();
            LocationpickerMapController.this.setCancelable(true);

            // The views for sharing a location with contacts are hidden here because this dialog
            // only picks a location.
            setShareLocationContactsViewsGone();

            addViewOnGlobalLayoutListener();
        }

        @Override
        protected void setMapOnInfoWindowClickListener() {
            // Replaces the superclass behaviour with a listener that ignores info window clicks.
            getGoogleMap().setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                @Override
                public void onInfoWindowClick(Marker marker) {
                    //Nothing to do here
                }
            });
        }

        @Override
        protected void setMapOnMapLongClickListener() {
            getGoogleMap().setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
                @Override
                public void onMapLongClick(LatLng latLng) {
                    // Set before updateData so that goWithCameraToOnMapLocateableIfSet skips
                    // moving the camera, and reset right after so later updates move it again.
                    dontGoWithCameraToOnMapLocateable = true;

                    // The address text comes from reverse-geocoding the pressed coordinates.
                    getDisplayOnMapLocateable().getLocation().setLatLng(latLng, AndroidUtils.getAdressOfLatLng(latLng,
                            getLocatorController(), getGeocoder()));

                    updateData();
                    dontGoWithCameraToOnMapLocateable = false;

                    setAdressOfCustomLocation(getDisplayOnMapLocateable().getLocation());
                }
            });
        }

        @Override
        protected void setAdressLongClickListener() {
            getAdress().setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // Forward-geocodes whatever text is in the address field at the moment of the
                    // long-press.
                    List<Address> addresses = AndroidUtils.determineAdressesForAdressString(getLocatorController(), getGeocoder(), getAdress().getText().toString(),
                            1);

                    Address address = AndroidUtils.getAddressFromAddresses(addresses, true, getLocatorController());

                    // If no address is found, the location stays as it was.
                    if (address != null) {
                        // Stores the typed text as the address rather than the geocoder's own
                        // wording.
                        getDisplayOnMapLocateable().getLocation().setLatLng(new LatLng(address.getLatitude(), address.getLongitude()),
                                getAdress().getText().toString());

                        updateData();
                    }

                    // Returning true consumes the long-press, so no further long-click handling
                    // runs for the field.
                    return true;
                }
            });
        }

        @Override
        protected void goWithCameraToOnMapLocateableIfSet() {
            // Defers to the superclass only while no map long-press is in progress.
            if (!dontGoWithCameraToOnMapLocateable) {
                super.goWithCameraToOnMapLocateableIfSet();
            }
        }

        @Override
        public void performRequestDataFromModel() {
            super.performRequestDataFromModel();

            // Repeated after the superclass's data request, so the contact-sharing views are
            // hidden after every data refresh.
            setShareLocationContactsViewsGone();
        }
    }
}
