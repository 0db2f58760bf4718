/*
 * Gets the device's last known position from the Google Play services fused location provider,
 * adds an address and fills in remote information from the service model, then passes it to two
 * consumers: the contacts the user shares their location with, and the controller's own location
 * history. The constructor builds the API client before it creates the geocoder.
 * performLocationActions is the entry point and calls determineMyCustomLocation, then
 * sendMyLocationIfNecessary, then addLocationToLocationHistory. The mutable state is the API
 * client and the time of the last history entry, which limits how often history entries are added,
 * with an interval taken from the notification level.
 */
package de.welnelin.niklas.locator.loc.service.location;

import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;

import de.welnelin.niklas.locator.loc.model.ConnectionData;
import de.welnelin.niklas.locator.loc.model.CustomLocation;
import de.welnelin.niklas.locator.loc.model.MyCustomLocation;
import de.welnelin.niklas.locator.loc.model.enums.NotificationLevel;
import de.welnelin.niklas.locator.loc.model.holder.RemoteInformationHolder;
import de.welnelin.niklas.locator.loc.service.LocatorService;
import de.welnelin.niklas.locator.loc.shared.ui.LocatorControllerActions;
import de.welnelin.niklas.locator.loc.util.AndroidUtils;
import de.welnelin.niklas.locator.loc.util.ReplacingListOrderedSet;

import java.util.Date;

import org.joda.time.DateTime;

public class ServiceLocation implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    /**
     * Provides the Android context, the service model with its preferences and share receivers,
     * the network layer and the broadcast channel to the controller.
     */
    private final LocatorService locatorService;

    private final Geocoder geocoder;

    /**
     * Built once in the constructor; in this class only determineMyCustomLocation calls connect on
     * it.
     */
    private GoogleApiClient googleApiClient;

    /**
     * Null until the first history entry is broadcast; after that it holds the moment of the most
     * recent entry. It is kept only in memory, so a new instance starts without it.
     */
    private Date timeLastAddedLocationToLocationHistory;

    public ServiceLocation(LocatorService locatorService) {
        this.locatorService = locatorService;
        buildGoogleApiClient();
        geocoder = new Geocoder(locatorService);
    }

    /**
     * Registers this object both as connection callback and as failure listener and requests only
     * the LocationServices API; the client is not connected here.
     */
    protected synchronized void buildGoogleApiClient() {
        this.googleApiClient = new GoogleApiClient.Builder(locatorService).
                addConnectionCallbacks(this).
                addOnConnectionFailedListener(this).
                addApi(LocationServices.API).build();
    }

    /**
     * Empty: a finished connection is only noticed on the next determineMyCustomLocation call,
     * through isConnected.
     */
    @Override
    public void onConnected(Bundle bundle) {
    }

    @Override
    public void onConnectionSuspended(int cause) {
    }

    /**
     * Empty: a failure is neither reported nor retried here; the next determineMyCustomLocation
     * call calls connect again because isConnected is still false.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    /**
     * Nothing is sent or recorded while no location is available, for example while the client is
     * still connecting. Sending comes before the history check, so receivers get each location
     * even when the history interval skips it.
     */
    public void performLocationActions() {
        MyCustomLocation myCustomLocation = determineMyCustomLocation();                                         
        if (myCustomLocation != null) {
            sendMyLocationIfNecessary(myCustomLocation);
            addLocationToLocationHistory(myCustomLocation);
        }
    }

    public MyCustomLocation determineMyCustomLocation() {
        MyCustomLocation result = null;
        // The first call only starts the connection and returns null; a location can only come
        // from a later call, once the client reports that it is connected.
        if (!this.googleApiClient.isConnected()) {
            // Google Api Client ist noch nicht verbunden, verbinde ihn
            this.googleApiClient.connect();
        } else {
            Location location = LocationServices.FusedLocationApi.getLastLocation(this.googleApiClient);
            // getLastLocation can return null when the provider has no fix yet; the result then
            // stays null.
            if (location != null) {
                // baue MyCustomLocation darüber
                result = new MyCustomLocation();
                // The address is looked up with the geocoder from the location's latitude and
                // longitude at the moment of this call.
                result.setLocation(location,
                        AndroidUtils.getAdressOfLatLng(CustomLocation.createLatLngFromLocation(location), locatorService, geocoder));
                RemoteInformationHolder.fillRemoteInformationToRemoteInformationable(result,
                        locatorService.getLocatorServiceModel());
            }
        }
        return result;
    }

    private void sendMyLocationIfNecessary(MyCustomLocation location) {
        ReplacingListOrderedSet<ConnectionData> receivers = locatorService.getLocatorServiceModel()
                .getShareLocationLocalConnectionDatas();
        // With no share receivers configured, the network sender is not called at all.
        if (!receivers.isEmpty()) {
            locatorService.getServiceNetwork().getRemoteActionSender().
                    sendLocation(location, receivers);
        }
    }

    /**
     * A history entry is broadcast when none was added yet, or when the last one is at least N
     * minutes old, where N comes from determineLastMinutesDependOnNotificationLevel. Example with
     * N = 5 and the last entry at time t: at t+4 min, now minus 5 is t-1 min, which is before t,
     * so nothing happens. At t+5 min, now minus 5 equals t, which is not before t, so the entry is
     * broadcast and the reference time becomes now.
     */
    private void addLocationToLocationHistory(MyCustomLocation myCustomLocation) {
        // Prüfe, ob die Zeit rum ist, in dem eine neue Location der eigenen Suchhistorie hinzugefügt werden soll

        if (timeLastAddedLocationToLocationHistory == null ||
                !DateTime.now().minusMinutes(determineLastMinutesDependOnNotificationLevel()).toDate().
                        before(timeLastAddedLocationToLocationHistory)) {
            // Speichere dieses Speicherdatum als Referenz
            timeLastAddedLocationToLocationHistory = new Date();
            // Gib die Location über den Broadcast an den Controller weiter
            locatorService.broadcastToLocatorController(
                    LocatorControllerActions.newAddLocationToLocationHistoryAction(
                            locatorService.getLocatorServiceModel().getOwnContact(),
                            myCustomLocation));
        }
    }

    /**
     * Bestimme, wie viele Minuten die letzte Location in die Vergangenheit zurück gefunden werden soll
     * um zu bestimmen, ob eine neue Location der eigenen Locationhistory hinzugefügt werden soll.
     * Der Notificationlevel hat Einfluss über die Häufigkeit des Hinzufügens von
     * Location zur Suchhistorie.
     */
    private int determineLastMinutesDependOnNotificationLevel() {
        int result;
        // HIGH and MEDIUM both give 5 minutes and LOW gives 60; any other value throws
        // IllegalStateException.
        switch (locatorService.getLocatorServiceModel().getPreferences().getNotificationLevel()) {
            case HIGH:
                result = 5;
                break;
            case MEDIUM:
                result = 5;
                break;
            case LOW:
                result = 60;
                break;
            default:
                throw new IllegalStateException();
        }
        return result;
    }

}
