/*
 * Drives the map screens of the running activity under Robolectric, with geocoding routed through
 * TestGeocoder and its two registered entries. setUp builds a model with one contact that shares a
 * location and one place. start() launches the activity over that model and rebinds the fields to
 * the objects the started controller holds. Each test then clicks views or acts on the GoogleMap,
 * calls TestApp.idle() so posted work runs, and asserts markers, circles, polylines, the camera
 * target and the fragment or dialog shown. The history test also checks, by reflection, how
 * LocationHistory keeps its point limit through a serialization round trip.
 */
package de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.mapcontroller;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.joda.time.DateTimeZone;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Collection;
import java.util.concurrent.ConcurrentLinkedQueue;

import de.nr.android.app.locator.phonetracker.R;
import de.welnelin.niklas.locator.loc.TestApp;
import de.welnelin.niklas.locator.loc.TestGeocoder;
import de.welnelin.niklas.locator.loc.controller.ui.LocatorController;
import de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.datadetailcontrollers.PlaceDetailController;
import de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.dialogs.ContactToShareLocationSelectController;
import de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.dialogs.GroupToShareLocationSelectController;
import de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.dialogs.LocationpickerMapController;
import de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.dialogs.QuickCreateController;
import de.welnelin.niklas.locator.loc.model.CheckIn;
import de.welnelin.niklas.locator.loc.model.ConnectionData;
import de.welnelin.niklas.locator.loc.model.CustomLocation;
import de.welnelin.niklas.locator.loc.model.LocationHistory;
import de.welnelin.niklas.locator.loc.model.LocationHistoryPoint;
import de.welnelin.niklas.locator.loc.model.Model;
import de.welnelin.niklas.locator.loc.model.core.Contact;
import de.welnelin.niklas.locator.loc.model.core.EmergencyCall;
import de.welnelin.niklas.locator.loc.model.core.NotificationZone;
import de.welnelin.niklas.locator.loc.model.core.Place;
import de.welnelin.niklas.locator.loc.shared.LocalizedStrings;
import de.welnelin.niklas.locator.loc.util.ConversionUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The shadow makes every geocoder lookup in the map code go through TestGeocoder, so search
 * results, reverse lookups and address texts are fixed by the entries added in setUp.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestGeocoder.class)
public class MapControllerTest {

    /**
     * The contact's shared position, which gives the contact its marker; HOME below is the place's
     * position, which the camera must reach when the place marker is tapped and when the location
     * picker opens.
     */
    private static final LatLng ANNA = new LatLng(48.14, 11.58);
    private static final LatLng HOME = new LatLng(48.15, 11.56);

    /**
     * start() reassigns all three fields from the started controller, so steps after start act on
     * the activity's own objects and not on the ones built in setUp.
     */
    private Model model;
    private Contact anna;
    private Place home;

    @Before
    public void setUp() {
        // TestGeocoder is used only through static calls, so it is reset first to drop entries
        // that an earlier test registered.
        TestGeocoder.reset();
        // Both entries contain "platz", which the search test needs to get two suggestions; the
        // long-press point used later, 48.1391/11.5661, lies next to the second entry, which its
        // reverse lookup is expected to return.
        TestGeocoder.add("Marienplatz 1, Munich", 48.137, 11.575);
        TestGeocoder.add("Karlsplatz 2, Munich", 48.139, 11.566);
        model = TestApp.newModel("+49 151 11111111");
        anna = new Contact();
        anna.setName("Anna");
        anna.setConnectionData(new ConnectionData("+49 151 22222222"));
        // Sharing a location gives the contact a marker and the first slot in the share strip.
        anna.shareLocations(new CustomLocation(ANNA, "Anna's street"));
        model.getLocalContacts().add(anna);
        home = new Place();
        home.setTitle("Home");
        home.getLocation().setLatLng(HOME, "Home street");
        model.getPlaces().add(home);
    }

    /**
     * Must be called after all setup changes to the model, because the activity starts from the
     * model as it is at this moment.
     */
    private LocatorController start() {
        LocatorController locatorController = TestApp.start(model).get();
        model = locatorController.getModel();
        anna = model.getLocalContacts().get(0);
        home = model.getPlaces().get(0);
        return locatorController;
    }

    /**
     * Searches the markers linearly by id and throws an AssertionError, so the test fails and the
     * message names the missing id.
     */
    private static Marker markerOf(GoogleMap map, String markerID) {
        for (Marker marker : map.getMarkers()) {
            if (marker.getId().equals(markerID)) {
                return marker;
            }
        }
        throw new AssertionError("no marker " + markerID);
    }

    @Test
    public void mapShowsOwnPositionItemsAndShareStripAndOpensTheTappedItem() {
        NotificationZone school = new NotificationZone();
        school.setTitle("School");
        school.setRadius(500);
        school.getLocation().setLatLng(new LatLng(48.16, 11.57), "");
        model.getNotificationZones().add(school);
        EmergencyCall emergencyCall = new EmergencyCall();
        emergencyCall.getLocation().setLatLng(new LatLng(48.13, 11.59), "");
        model.getEmergencyCalls().add(emergencyCall);
        LocatorController locatorController = start();
        // check-ins are kept for the session only
        CheckIn checkIn = new CheckIn();
        // The check-in is added to the instance state after start, and showMap below is needed so
        // that the map is drawn again and includes it.
        checkIn.getSender().linkNewContact(anna);
        checkIn.getLocation().setLatLng(new LatLng(48.12, 11.60), "");
        model.getInstanceState().getCheckIns().add(checkIn);
        locatorController.showMap();
        GoogleMap map = locatorController.getMapController().getGoogleMap();

        // contact, place, zone, emergency call and check-in: a marker each; zone and active call: a circle each
        assertEquals(5, map.getMarkers().size());
        // Circles are told apart only by radius: 500 is the zone radius set above, and 2000 is the
        // radius expected for the emergency call's circle.
        boolean zoneCircle = false;
        boolean emergencyCircle = false;
        for (Circle circle : map.getCircles()) {
            zoneCircle |= circle.getRadius() == 500;
            emergencyCircle |= circle.getRadius() == 2000;
        }
        assertTrue(zoneCircle && emergencyCircle);

        // the first fix of the own position centres the map on it, with its address
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(48.1372);
        location.setLongitude(11.5755);
        location.setTime(System.currentTimeMillis());
        // The shadowed LocationManager delivers the fix to the registered listeners, and idle()
        // lets the controller handle it before the camera, the model and the address field are
        // checked.
        shadowOf((LocationManager) TestApp.context().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        TestApp.idle();
        assertEquals(48.1372, map.getCameraPosition().target.latitude, 1e-6);
        assertEquals(48.1372, model.getInstanceState().getMyCustomLocation().getLatLng().latitude, 1e-6);
        // The fix, 48.1372/11.5755, is within 0.001 degrees of the first geocoder entry
        // (48.137/11.575) and far from the second, so the field shows the first entry's address.
        assertEquals("Marienplatz 1, Munich", ((AutoCompleteTextView) locatorController.findViewById(R.id.map_adress)).getText().toString());

        // tapping the place marker centres it and opens its info window; tapping that opens the place
        map.performMarkerClick(markerOf(map, home.getMarkerID()));
        // The camera target must equal HOME exactly, which shows that the tap centred the map on
        // the marker.
        assertEquals(HOME, map.getCameraPosition().target);
        // performInfoWindowClick returns true only if an info window was open, so this also proves
        // that the marker tap opened one.
        assertTrue(map.performInfoWindowClick());
        TestApp.idle();
        assertTrue(locatorController.getNavigationManager().getActualShownFlatFragment() instanceof PlaceDetailController);

        // the share strip: Anna, then "share with contact" and "share with group"
        locatorController.showMap();
        TestApp.idle();
        LinearLayout strip = (LinearLayout) locatorController.findViewById(R.id.map_shareLocationContacts_linearLayout);
        assertEquals(3, strip.getChildCount());
        strip.getChildAt(1).performClick();
        TestApp.idle();
        assertTrue(locatorController.getNavigationManager().getActualShownDialog() instanceof ContactToShareLocationSelectController);
        strip.getChildAt(2).performClick();
        TestApp.idle();
        assertTrue(locatorController.getNavigationManager().getActualShownDialog() instanceof GroupToShareLocationSelectController);
    }

    @Test
    public void addressSearchGoesThereAndLongPressQuickCreatesAPlaceAtThePoint() {
        LocatorController locatorController = start();
        GoogleMap map = locatorController.getMapController().getGoogleMap();
        AutoCompleteTextView adress = (AutoCompleteTextView) locatorController.findViewById(R.id.map_adress);

        // "platz" matches both entries, so the search action fills the adapter with two
        // suggestions, item 1 being the second registered entry.
        adress.setText("platz");
        adress.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(2, adress.getAdapter().getCount());
        assertEquals("Karlsplatz 2, Munich", adress.getAdapter().getItem(1).toString());
        // The field still holds "platz", and going there moves the camera to the first match,
        // 48.137/11.575.
        locatorController.findViewById(R.id.map_goToAdress).performClick();
        assertEquals(new LatLng(48.137, 11.575), map.getCameraPosition().target);

        // an address that is not found: a toast, the camera stays
        adress.setText("Nowhere");
        // No entry contains "Nowhere", so the map shows the MapController_7 toast and leaves the
        // camera on the previous target.
        locatorController.findViewById(R.id.map_goToAdress).performClick();
        assertEquals(LocalizedStrings.getLocalizedString(R.string.MapController_7), ShadowToast.getTextOfLatestToast());
        assertEquals(new LatLng(48.137, 11.575), map.getCameraPosition().target);

        LatLng point = new LatLng(48.1391, 11.5661);
        // The long press opens the quick-create dialog; adding a place there creates it at the
        // exact pressed point, with the reverse-geocoded address, and opens its detail.
        map.performMapLongClick(point);
        TestApp.idle();
        QuickCreateController quickCreate = (QuickCreateController) locatorController.getNavigationManager().getActualShownDialog();
        quickCreate.getView().findViewById(R.id.quickcreate_addPlace).performClick();
        TestApp.idle();
        // Two places: the one from setUp at index 0 and the newly created one at index 1.
        assertEquals(2, model.getPlaces().size());
        Place created = model.getPlaces().get(1);
        assertEquals(point, created.getLocation().getLatLng());
        assertEquals("Karlsplatz 2, Munich", created.getLocation().getAdress());
        assertTrue(locatorController.getNavigationManager().getActualShownFlatFragment() instanceof PlaceDetailController);
    }

    @Test
    public void locationHistoryDrawsTheChosenHourAsDashedPathWithStartAndEnd() throws Exception {
        LocatorController locatorController = start();
        // The points use the current hour of today, so setting the seek bar to that hour selects
        // all three: minutes 0, 10 and 20, at latitudes 48.14, 48.15 and 48.16.
        Calendar time = Calendar.getInstance();
        int hour = time.get(Calendar.HOUR_OF_DAY);
        for (int point = 0; point < 3; point++) {
            time.set(Calendar.MINUTE, point * 10);
            CustomLocation customLocation = new CustomLocation(new LatLng(48.14 + point * 0.01, 11.58), "");
            customLocation.setCreationTime(time.getTime());
            locatorController.addLocationToLocationHistory(anna, customLocation);
        }
        // a point of the day before is not drawn
        time.add(Calendar.DAY_OF_MONTH, -1);
        // Latitude 50 lies outside the 48.14 to 48.16 range checked on the polylines below, so
        // drawing this point would fail the test.
        CustomLocation yesterday = new CustomLocation(new LatLng(50, 8), "");
        yesterday.setCreationTime(time.getTime());
        locatorController.addLocationToLocationHistory(anna, yesterday);

        locatorController.showLocationHistory();
        TestApp.idle();
        // the user opens the selection panel and picks Anna
        locatorController.findViewById(R.id.locationhistorytop_toggleHistorySelection).performClick();
        Spinner contacts = (Spinner) locatorController.findViewById(R.id.locationhistorytop_selectedContact);
        assertEquals(1, contacts.getAdapter().getCount());
        contacts.setSelection(0);
        TestApp.idle();
        ((SeekBar) locatorController.findViewById(R.id.locationhistorybottom_selectedHourSeeker)).setProgress(hour);
        TestApp.idle();

        GoogleMap map = ((MapController) locatorController.getNavigationManager().getActualShownFlatFragment()).getGoogleMap();
        // A dashed path is drawn as more than one polyline, and the 1e-9 slack only absorbs
        // rounding at the range ends.
        assertTrue(map.getPolylines().size() > 1);
        for (Polyline polyline : map.getPolylines()) {
            for (LatLng latLng : polyline.getPoints()) {
                assertTrue(latLng.latitude >= 48.14 - 1e-9 && latLng.latitude <= 48.16 + 1e-9);
            }
        }
        // Start and end markers are found by their localized titles: start must sit on the first
        // point, 48.14, and end on the last, 48.16. A count of exactly 2 also fails if either
        // marker is missing or appears twice.
        String start = LocalizedStrings.getLocalizedString(R.string.LocationHistoryController_1);
        String end = LocalizedStrings.getLocalizedString(R.string.LocationHistoryController_2);
        int ends = 0;
        for (Marker marker : map.getMarkers()) {
            if (start.equals(marker.getTitle())) {
                assertEquals(48.14, marker.getPosition().latitude, 1e-9);
                ends++;
            } else if (end.equals(marker.getTitle())) {
                assertEquals(48.16, marker.getPosition().latitude, 1e-9);
                ends++;
            }
        }
        assertEquals(2, ends);

        // on the day the clocks go forward the skipped hour can still be chosen
        DateTimeZone zone = DateTimeZone.getDefault();
        DateTimeZone.setDefault(DateTimeZone.forID("Europe/Berlin"));
        // Fixes the clock to noon on a day when the clocks go forward in this zone; hour 2 is the
        // skipped one, and choosing it must not throw.
        DateTimeUtils.setCurrentMillisFixed(new DateTime(2025, 3, 30, 12, 0).getMillis());
        try {
            SeekBar hours = (SeekBar) locatorController.findViewById(R.id.locationhistorybottom_selectedHourSeeker);
            hours.setProgress(1);
            hours.setProgress(2);
            TestApp.idle();
        } finally {
            DateTimeUtils.setCurrentMillisSystem();
            DateTimeZone.setDefault(zone);
        }

        // a history that an older version stored in its unbounded queue keeps the limit of 1000 points when loaded
        LocationHistory history = new LocationHistory();
        Field bound = LocationHistory.class.getDeclaredField("locationHistoryPointsConcurrentBound");
        Field unbounded = LocationHistory.class.getDeclaredField("locationHistoryPointsConcurrent");
        bound.setAccessible(true);
        unbounded.setAccessible(true);
        ConcurrentLinkedQueue<LocationHistoryPoint> points = new ConcurrentLinkedQueue<>();
        for (int point = 0; point < 1000; point++) {
            points.add(new LocationHistoryPoint());
        }
        unbounded.set(history, points);
        bound.set(history, null);
        LocationHistory loaded = ConversionUtils.deepCloneWithSerialization(history);
        // 1000 restored points plus this one make 1001, so a size of 1000 shows that the points
        // were moved into the bounded collection and the cap was kept.
        loaded.offerLocationHistoryPoint(new LocationHistoryPoint());
        assertEquals(1000, ((Collection<?>) bound.get(loaded)).size());
    }

    @Test
    public void pickLocationSetsThePlacesPositionWithAddressAndShowLocationOpensTheMap() {
        LocatorController locatorController = start();
        locatorController.showPlaceDetail(home);
        TestApp.idle();
        // The detail view is kept so its show-location button can still be clicked after the
        // picker dialog is dismissed.
        View detail = ((PlaceDetailController) locatorController.getNavigationManager().getActualShownFlatFragment()).getView();
        detail.findViewById(R.id.location_pickLocation).performClick();
        TestApp.idle();
        LocationpickerMapController picker = (LocationpickerMapController) locatorController.getNavigationManager().getActualShownDialog();
        GoogleMap pickerMap = picker.getLocationpickerExtendsMapController().getGoogleMap();
        // The picker opens centred on the place's current position.
        assertEquals(HOME, pickerMap.getCameraPosition().target);

        // a long press sets the position with its address
        LatLng point = new LatLng(48.1391, 11.5661);
        // The long press writes straight into the place's location, with no confirm step, and
        // stores the reverse-geocoded address.
        pickerMap.performMapLongClick(point);
        assertEquals(point, home.getLocation().getLatLng());
        assertEquals("Karlsplatz 2, Munich", home.getLocation().getAdress());
        // a long press on the address field takes the typed address
        AutoCompleteTextView adress = (AutoCompleteTextView) picker.getView().findViewById(R.id.map_adress);
        // A long press on the field geocodes the typed text to the first entry, 48.137/11.575, but
        // stores the typed text as the address and not the entry's full address.
        adress.setText("Marienplatz");
        adress.performLongClick();
        assertEquals(new LatLng(48.137, 11.575), home.getLocation().getLatLng());
        assertEquals("Marienplatz", home.getLocation().getAdress());

        // After the dialog closes, show-location must open the map with this same place instance
        // and centre the camera on the position picked above.
        locatorController.getNavigationManager().dismissDialog();
        TestApp.idle();
        detail.findViewById(R.id.location_showLocation).performClick();
        TestApp.idle();
        MapController map = (MapController) locatorController.getNavigationManager().getActualShownFlatFragment();
        assertSame(home, map.getDisplayOnMapLocateable());
        assertEquals(new LatLng(48.137, 11.575), map.getGoogleMap().getCameraPosition().target);
    }
}
