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
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(52.5219);
            fix.setLongitude(13.4132);
            fix.setTime(System.currentTimeMillis());
            shadowOf((LocationManager) lc.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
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
}
