package de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.mapcontroller;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Set;
import java.util.TreeSet;

import de.welnelin.niklas.locator.loc.TestApp;
import de.welnelin.niklas.locator.loc.controller.ui.LocatorController;
import replacements.places.PlacesServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Issue 9: a position fix loads the places near it and the map shows each with its title and icon;
 * places farther than the search radius or of other types are not shown.
 */
@RunWith(RobolectricTestRunner.class)
public class MapControllerPlacesTest {

    @Test
    public void fixShowsTheNearPlacesOnTheMap() throws Exception {
        PlacesServer placesServer = PlacesServer.start(10090, new File("stubs/replacements/places"));
        try {
            LocatorController lc = TestApp.start(TestApp.newModel("+49 151 11111111")).get();
            final GoogleMap googleMap = lc.getMapController().getGoogleMap();
            fix(lc, 52.5219, 13.4132);
            TestApp.waitFor(() -> {
                lc.requestDataFromModel();
                return !googleMap.getMarkers().isEmpty();
            });
            Set<String> titles = new TreeSet<String>();
            for (Marker marker : googleMap.getMarkers()) {
                titles.add(marker.getTitle());
                assertNotNull(marker.getIcon().getBitmap());
            }
            assertEquals("[Bank am Alexanderplatz, Feuerwache Mitte, Hausarztpraxis Mitte, Polizeiabschnitt Mitte]", titles.toString());
        } finally {
            placesServer.stop();
        }
    }

    /** A fix at open sea, far from every place: the search finds none and no place marker is added. */
    @Test
    public void fixFarFromAllPlacesShowsNoPlace() throws Exception {
        PlacesServer placesServer = PlacesServer.start(10090, new File("stubs/replacements/places"));
        try {
            LocatorController lc = TestApp.start(TestApp.newModel("+49 151 11111111")).get();
            GoogleMap googleMap = lc.getMapController().getGoogleMap();
            Set<Thread> threads = Thread.getAllStackTraces().keySet();
            fix(lc, 54.5, 4.0);
            TestApp.idle();
            // the fix was taken (the camera went to it) and its places load has ended
            assertEquals(54.5, googleMap.getCameraPosition().target.latitude, 1e-9);
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                if (!threads.contains(thread)) {
                    thread.join(10000);
                }
            }
            lc.requestDataFromModel();
            TestApp.idle();
            assertEquals(0, googleMap.getMarkers().size());
        } finally {
            placesServer.stop();
        }
    }

    private static void fix(LocatorController lc, double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) lc.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
    }
}
