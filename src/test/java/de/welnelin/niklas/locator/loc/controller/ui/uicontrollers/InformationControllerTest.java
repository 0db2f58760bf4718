/*
 * Tests of the data-item lists on the information screen, on a model with one local contact and
 * two places: one with a position and the contact assigned, one with neither. start() builds that
 * model, launches the app and keeps the controller in a field that the helpers read. The helpers
 * find the current list, find a row by its tag, replay finger drags as timed motion events and
 * accept the current confirm dialog. The tests cover grouping, tap to open, left swipe to the map,
 * right swipe to remove, remove-all, and each type's add button.
 */
package de.welnelin.niklas.locator.loc.controller.ui.uicontrollers;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.Spinner;

import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collection;

import de.nr.android.app.locator.phonetracker.R;
import de.welnelin.niklas.locator.loc.TestApp;
import de.welnelin.niklas.locator.loc.controller.ui.LocatorController;
import de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.datadetailcontrollers.ConversationDetailController;
import de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.datadetailcontrollers.EmergencyCallDetailController;
import de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.datadetailcontrollers.GroupDetailController;
import de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.datadetailcontrollers.NotificationZoneDetailController;
import de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.datadetailcontrollers.PlaceDetailController;
import de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.dialogs.confirmcontrollers.RemoveAllDataItemsConfirmController;
import de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.dialogs.confirmcontrollers.RemoveDataItemConfirmController;
import de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.mapcontroller.MapController;
import de.welnelin.niklas.locator.loc.model.ConnectionData;
import de.welnelin.niklas.locator.loc.model.Model;
import de.welnelin.niklas.locator.loc.model.core.Contact;
import de.welnelin.niklas.locator.loc.model.core.Place;
import de.welnelin.niklas.locator.loc.model.enums.DataItemTypes;
import de.welnelin.niklas.locator.loc.shared.LocalizedStrings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric supplies the views, the touch dispatch, the main looper and the toast shadow these
 * list gestures depend on.
 */
@RunWith(RobolectricTestRunner.class)
public class InformationControllerTest {

    /**
     * The position of the first place; the map test compares the camera target with it.
     */
    private static final LatLng HOME = new LatLng(48.15, 11.56);

    /**
     * Set by start(); every helper reads it, so start() must run before any of them.
     */
    private LocatorController locatorController;

    /**
     * The items built here are handed to TestApp.start. The tests then fetch items from the
     * returned model, because row() matches tags by identity.
     */
    private Model start() {
        Model model = TestApp.newModel("+49 151 11111111");
        Contact anna = new Contact();
        anna.setName("Anna");
        anna.setConnectionData(new ConnectionData("+49 151 22222222"));
        model.getLocalContacts().add(anna);
        Place home = new Place();
        home.setTitle("Home");
        // The position is set with an empty address string; only the coordinates matter to the map
        // check.
        home.getLocation().setLatLng(HOME, "");
        // This link is what gives the first place one child when the list is grouped by assigned
        // contacts.
        home.getAssignedContacts().linkNewContact(anna);
        model.getPlaces().add(home);
        Place office = new Place();
        office.setTitle("Office");
        model.getPlaces().add(office);
        locatorController = TestApp.start(model).get();
        return locatorController.getModel();
    }

    /**
     * Looked up on every call, so it always returns the list of the data type currently shown.
     */
    private ExpandableListView list() {
        return (ExpandableListView) locatorController.findViewById(R.id.dataitems_dataItemsList);
    }

    /**
     * Only laid-out children are searched, and tags are compared with ==, so the item must be the
     * very instance the adapter holds and its row must be on screen. Otherwise an AssertionError
     * is thrown.
     */
    private View row(Object item) {
        for (int index = 0; index < list().getChildCount(); index++) {
            if (list().getChildAt(index).getTag() == item) {
                return list().getChildAt(index);
            }
        }
        throw new AssertionError("no row for " + item);
    }

    /** Drags on the list across the row from fromX over each of toXs (fractions of the width). */
    private void swipe(Object item, float fromX, float... toXs) {
        View row = row(item);
        // The drag runs along the row's vertical middle. x values are fractions of the list width:
        // for a width of 480, fromX 0.9 gives 432 and 0.2 gives 96.
        float y = (row.getTop() + row.getBottom()) / 2f;
        float width = list().getWidth();
        long time = SystemClock.uptimeMillis();
        list().dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, fromX * width, y, 0));
        // the finger rests a moment before it moves
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // Every move is stamped 300 ms after the press, matching the rest above; the release
        // follows at 400 ms at the last x.
        for (float toX : toXs) {
            list().dispatchTouchEvent(MotionEvent.obtain(time, time + 300, MotionEvent.ACTION_MOVE, toX * width, y, 0));
        }
        list().dispatchTouchEvent(MotionEvent.obtain(time, time + 400, MotionEvent.ACTION_UP, toXs[toXs.length - 1] * width, y, 0));
        TestApp.idle();
    }

    private void accept() {
        locatorController.getNavigationManager().getActualShownDialog().getView().findViewById(R.id.confirm_accept).performClick();
        TestApp.idle();
    }

    private Object shown() {
        return locatorController.getNavigationManager().getActualShownFlatFragment();
    }

    /**
     * Runs the places list through grouping, tapping, swiping in both directions and remove-all.
     */
    @Test
    public void placesListGroupsOpensShowsOnMapAndRemoves() {
        Model model = start();
        Place home = model.getPlaces().get(0);
        Place office = model.getPlaces().get(1);
        locatorController.showInformation(DataItemTypes.PLACES);
        TestApp.idle();
        // One group per place while the default grouping is chosen.
        assertEquals(2, list().getExpandableListAdapter().getGroupCount());

        // grouped by assigned contacts, Home lists Anna
        assertEquals(0, list().getExpandableListAdapter().getChildrenCount(0));
        ((Spinner) locatorController.findViewById(R.id.dataitems_groupChooser)).setSelection(1);
        TestApp.idle();
        assertEquals(1, list().getExpandableListAdapter().getChildrenCount(0));

        // tap opens the place
        View homeRow = row(home);
        // The click uses the row's position in the list, as a real tap would.
        list().performItemClick(homeRow, list().getPositionForView(homeRow), 0);
        TestApp.idle();
        assertTrue(shown() instanceof PlaceDetailController);

        // on the contacts only the left swipe acts: a finger that first slips a little right still swipes left
        locatorController.showInformation(DataItemTypes.CONTACTS);
        TestApp.idle();
        // Toasts are cleared so that the latest toast can only come from the next swipe.
        ShadowToast.reset();
        // From 0.9 the finger moves a little right to 0.91 and then left to 0.2. It ends in the
        // same toast as a left swipe on an item without a position.
        swipe(model.getLocalContacts().get(0), 0.9f, 0.91f, 0.2f);
        assertEquals(LocalizedStrings.getLocalizedString(R.string.StandardTouchActions_0), ShadowToast.getTextOfLatestToast());

        // swipe left: the map at the place; on a place without position only a toast
        locatorController.showInformation(DataItemTypes.PLACES);
        TestApp.idle();
        // The place without coordinates only raises the toast and leaves the information screen
        // shown.
        swipe(office, 0.9f, 0.2f);
        assertEquals(LocalizedStrings.getLocalizedString(R.string.StandardTouchActions_0), ShadowToast.getTextOfLatestToast());
        assertTrue(shown() instanceof InformationController);
        // Swiping the place that has a position opens the map on that place, with the camera
        // centred on its coordinates.
        swipe(home, 0.9f, 0.2f);
        MapController map = (MapController) shown();
        assertSame(home, map.getDisplayOnMapLocateable());
        assertEquals(HOME, map.getGoogleMap().getCameraPosition().target);

        // a swipe that starts to the left and turns back right past its start does nothing
        locatorController.showInformation(DataItemTypes.PLACES);
        TestApp.idle();
        // From 0.6 the finger goes left to 0.35 and then right past its start to 0.95; neither the
        // left nor the right action fires.
        swipe(home, 0.6f, 0.35f, 0.95f);
        assertTrue(shown() instanceof InformationController);
        assertNull(locatorController.getNavigationManager().getActualShownDialog());

        // swipe right asks to remove; accepting removes the place
        swipe(office, 0.1f, 0.8f);
        assertTrue(locatorController.getNavigationManager().getActualShownDialog() instanceof RemoveDataItemConfirmController);
        accept();
        assertEquals(1, model.getPlaces().size());
        // The list loses its group after the removal, not only the model its place.
        assertEquals(1, list().getExpandableListAdapter().getGroupCount());

        // remove all clears the list; on the empty list it only tells so
        locatorController.findViewById(R.id.dataitems_removeAllDataItems).performClick();
        TestApp.idle();
        assertTrue(locatorController.getNavigationManager().getActualShownDialog() instanceof RemoveAllDataItemsConfirmController);
        accept();
        assertTrue(model.getPlaces().isEmpty());
        // On the empty list the second click is checked without idling, so its toast is raised
        // within the click itself.
        locatorController.findViewById(R.id.dataitems_removeAllDataItems).performClick();
        assertEquals(LocalizedStrings.getLocalizedString(R.string.AbstractDataItemsController_0), ShadowToast.getTextOfLatestToast());
    }

    /**
     * For each editable data type, the add button must create one item in the matching model
     * collection and open its detail screen.
     */
    @Test
    public void eachListsAddButtonCreatesAnItemAndOpensIt() {
        Model model = start();
        // Without a type argument the information screen opens on the contacts, whose add button
        // is hidden.
        locatorController.showInformation();
        TestApp.idle();
        // contacts are read-only
        assertEquals(View.GONE, locatorController.findViewById(R.id.dataitems_addDataItem).getVisibility());

        // Each row holds the type to choose, the detail controller expected after adding, and the
        // model collection that must grow by one.
        Object[][] types = {
                {DataItemTypes.GROUPS, GroupDetailController.class, model.getGroups()},
                {DataItemTypes.NOTIFICATIONZONES, NotificationZoneDetailController.class, model.getNotificationZones()},
                {DataItemTypes.CONVERSATIONS, ConversationDetailController.class, model.getConversations()},
                {DataItemTypes.PLACES, PlaceDetailController.class, model.getPlaces()},
                {DataItemTypes.EMERGENCYCALLS, EmergencyCallDetailController.class, model.getEmergencyCalls()}};
        for (Object[] type : types) {
            int size = ((Collection<?>) type[2]).size();
            ((Spinner) locatorController.findViewById(R.id.information_dataItemsChooser)).setSelection(((DataItemTypes) type[0]).ordinal());
            TestApp.idle();
            assertEquals(size, list().getExpandableListAdapter().getGroupCount());
            locatorController.findViewById(R.id.dataitems_addDataItem).performClick();
            TestApp.idle();
            assertEquals(type[1], shown().getClass());
            // The collection is measured before and after the click, so a type whose list already
            // held items is checked the same way.
            assertEquals(size + 1, ((Collection<?>) type[2]).size());
            // up returns to the list of that type
            locatorController.onBackPressed();
            TestApp.idle();
            assertTrue(shown() instanceof InformationController);
        }
    }
}
