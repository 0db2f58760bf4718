/*
 * Drives the preferences screen under Robolectric and checks what reaches the model: chosen
 * settings after the activity pauses, blocked senders typed in by hand, and contacts and groups
 * reloaded from the phone. Each test builds a model through TestApp, starts LocatorController and
 * opens the preferences fragment with showPreferences, which idles the main looper before
 * returning the shown view. reload chains a button click, a confirm dialog and a wait for
 * InformationController. PhoneContacts answers the reload's queries from an in-memory SQLite
 * database registered under the contacts authority.
 */
package de.welnelin.niklas.locator.loc.controller.ui.uicontrollers;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import de.nr.android.app.locator.phonetracker.R;
import de.welnelin.niklas.locator.loc.ReadOnlyProvider;
import de.welnelin.niklas.locator.loc.TestApp;
import de.welnelin.niklas.locator.loc.controller.ui.LocatorController;
import de.welnelin.niklas.locator.loc.controller.ui.NavigationManager;
import de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.dialogs.AddManualBlockedSenderController;
import de.welnelin.niklas.locator.loc.model.Model;
import de.welnelin.niklas.locator.loc.model.Preferences;
import de.welnelin.niklas.locator.loc.model.core.Contact;
import de.welnelin.niklas.locator.loc.model.core.Group;
import de.welnelin.niklas.locator.loc.model.enums.NotificationLevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PreferencesControllerTest {

    @Test
    public void preferencesAreStoredAndHighLevelNeedsPremium() {
        ActivityController<LocatorController> activityController = TestApp.start(TestApp.newModel("+49 1511 2345678"));
        LocatorController locatorController = activityController.get();
        View preferences = showPreferences(locatorController);
        Spinner notificationLevel = (Spinner) preferences.findViewById(R.id.preferences_notificationLevel);
        // Without premium, choosing HIGH is refused: a toast appears, the spinner falls back to
        // MEDIUM, and MEDIUM is what gets stored.
        notificationLevel.setSelection(NotificationLevel.HIGH.ordinal());
        // Selection listeners and toasts run on the main looper, so it is idled before asserting.
        TestApp.idle();
        assertEquals(TestApp.context().getString(R.string.PreferencesController_1), ShadowToast.getTextOfLatestToast());
        assertEquals(NotificationLevel.MEDIUM.ordinal(), notificationLevel.getSelectedItemPosition());
        ((Spinner) preferences.findViewById(R.id.preferences_mapType)).setSelection(3);
        // toggle returns the state after flipping, so these asserts hold whatever the defaults
        // were.
        boolean traffic = toggle(preferences, R.id.preferences_trafficEnabled);
        boolean rotate = toggle(preferences, R.id.preferences_rotateGesturesEnabled);
        boolean tilt = toggle(preferences, R.id.preferences_tiltGesturesEnabled);
        // The asserts below read the model, not the widgets, and they run only after the activity
        // has paused.
        activityController.pause();

        Preferences stored = locatorController.getModel().getPreferences();
        assertEquals(NotificationLevel.MEDIUM, stored.getNotificationLevel());
        assertEquals(3, stored.getMapType().ordinal());
        assertEquals(traffic, stored.isTrafficEnabled());
        assertEquals(rotate, stored.isRotateGesturesEnabled());
        assertEquals(tilt, stored.isTiltGesturesEnabled());
    }

    @Test
    public void blockedSenderTypedInByHand() {
        LocatorController locatorController = TestApp.start(TestApp.newModel("+49 1511 2345678")).get();
        NavigationManager navigationManager = locatorController.getNavigationManager();
        View preferences = showPreferences(locatorController);
        ArrayList<View> addManually = new ArrayList<View>();
        // findViewsWithText collects every view showing that text, and the first match is clicked.
        preferences.findViewsWithText(addManually, TestApp.context().getString(R.string.BlockedSendersDataItemsController_0), View.FIND_VIEWS_WITH_TEXT);
        addManually.get(0).performClick();
        TestApp.idle();
        assertTrue(navigationManager.getActualShownDialog() instanceof AddManualBlockedSenderController);
        View dialog = navigationManager.getActualShownDialog().getView();

        // A fixed-line number is refused.
        ((EditText) dialog.findViewById(R.id.addmanualblockedsender_blockedSender)).setText("+49 30 12345678");
        dialog.findViewById(R.id.addmanualblockedsender_accept).performClick();
        TestApp.idle();
        assertEquals(TestApp.context().getString(R.string.AddManualBlockedSenderController_1), ShadowToast.getTextOfLatestToast());
        // A refused number leaves the blocked senders empty.
        assertTrue(locatorController.getModel().getPreferences().getBlockedSenders().getConnectionDatas().isEmpty());

        ((EditText) dialog.findViewById(R.id.addmanualblockedsender_blockedSender)).setText("+4915117654321");
        dialog.findViewById(R.id.addmanualblockedsender_accept).performClick();
        TestApp.idle();
        // Accepting valid input closes the dialog.
        assertNull(navigationManager.getActualShownDialog());
        assertEquals("+49 1511 7654321", locatorController.getModel().getPreferences().getBlockedSenders()
                .getConnectionDatas().iterator().next().getPhoneNumber());
    }

    @Test
    public void contactsAndGroupsAreReloadedFromThePhone() {
        // Registering under ContactsContract.AUTHORITY routes the contact resolver queries to
        // PhoneContacts.
        Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
        Model model = TestApp.newModel("+49 1511 2345678");
        Contact old = new Contact();
        old.setName("Old");
        old.getConnectionData().setPhoneNumber("+49 1511 9999999");
        // "Old" has no row on the phone, so the exact list after reload shows that reloading
        // replaces local contacts rather than merging them.
        model.getLocalContacts().add(old);
        LocatorController locatorController = TestApp.start(model).get();

        reload(locatorController, R.id.preferences_reloadContacts);
        // Carl is dropped because he has only a fixed line. Dora is dropped because she has
        // has_phone_number 0 and no phone rows.
        assertEquals("[Anna, Bert]", names(locatorController.getModel().getLocalContacts()));
        // Anna's type 2 (mobile) number wins over her type 17 (work mobile) one.
        assertEquals("+49 1511 1111111", locatorController.getModel().getLocalContacts().get(0).getConnectionData().getPhoneNumber());
        // Reloading contacts alone creates no groups.
        assertTrue(locatorController.getModel().getGroups().isEmpty());

        reload(locatorController, R.id.preferences_reloadContactsAndGroups);
        Model reloaded = locatorController.getModel();
        // Five groups named by PersistenceController strings come first, then Climbing. "Removed"
        // (deleted 1) and the titles Friends and My Contacts do not appear as names.
        assertEquals("[" + TestApp.context().getString(R.string.PersistenceController_0) + ", "
                + TestApp.context().getString(R.string.PersistenceController_1) + ", "
                + TestApp.context().getString(R.string.PersistenceController_2) + ", "
                + TestApp.context().getString(R.string.PersistenceController_3) + ", "
                + TestApp.context().getString(R.string.PersistenceController_4) + ", Climbing]", names(reloaded.getGroups()));
        // Bert's membership rows point at groups 11 and 12, and he ends up in the second group.
        assertEquals("[Bert]", names(reloaded.getGroups().get(1).getMembers().getContacts()));
        // Climbing (41) holds Anna but not Carl, because Carl was never loaded as a contact.
        assertEquals("[Anna]", names(reloaded.getGroups().get(5).getMembers().getContacts()));
        // After the reload, the fifth group is the active one.
        assertEquals(reloaded.getGroups().get(4), reloaded.getInstanceState().getActiveGroup());
    }

    /**
     * Opens preferences, clicks the given reload button, accepts the confirm dialog, then waits
     * until InformationController is the shown fragment. The reload finishes off the test thread,
     * so waitFor polls before the final idle and the check that no dialog remains.
     */
    private static void reload(LocatorController locatorController, int button) {
        showPreferences(locatorController).findViewById(button).performClick();
        TestApp.idle();
        locatorController.getNavigationManager().getActualShownDialog().getView().findViewById(R.id.confirm_accept).performClick();
        TestApp.waitFor(() -> locatorController.getNavigationManager().getActualShownFlatFragment() instanceof InformationController);
        TestApp.idle();
        assertNull(locatorController.getNavigationManager().getActualShownDialog());
    }

    /**
     * Opens preferences and idles so the fragment is attached before its view is read.
     */
    private static View showPreferences(LocatorController locatorController) {
        locatorController.showPreferences();
        TestApp.idle();
        return locatorController.getNavigationManager().getActualShownFlatFragment().getView();
    }

    /**
     * Flips the compound button, idles so its listener runs, and returns the new checked state.
     */
    private static boolean toggle(View view, int id) {
        CompoundButton compoundButton = (CompoundButton) view.findViewById(id);
        compoundButton.setChecked(!compoundButton.isChecked());
        TestApp.idle();
        return compoundButton.isChecked();
    }

    /**
     * Anything that is not a Group is cast to Contact, so other element types throw. List.toString
     * yields text such as "[Anna, Bert]".
     */
    private static String names(Iterable<?> items) {
        List<String> names = new ArrayList<String>();
        for (Object item : items) {
            names.add(item instanceof Group ? ((Group) item).getName() : ((Contact) item).getName());
        }
        return names.toString();
    }

    /**
     * The phone's contacts provider, with the tables and columns AndroidDBLoader reads.
     */
    public static class PhoneContacts extends ReadOnlyProvider {

        /**
         * Created in onCreate, and query reads from it.
         */
        private SQLiteDatabase database;

        @Override
        public boolean onCreate() {
            // A null path gives an in-memory database that lives only as long as this provider.
            database = SQLiteDatabase.create(null);
            database.execSQL("create table contacts (_id integer, display_name text, photo_id integer, has_phone_number integer)");
            database.execSQL("create table data (_id integer primary key, contact_id integer, mimetype text, data1 text, data2 integer, data14 integer, data15 blob)");
            database.execSQL("create table groups (_id integer, title text, notes text, deleted integer)");
            // The phones view keeps only data rows with the phone mimetype, so queries on
            // Phone.CONTENT_URI never see group membership rows.
            database.execSQL("create view phones as select * from data where mimetype = '" + ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE + "'");
            // Columns are _id, display_name, photo_id and has_phone_number.
            database.execSQL("insert into contacts values (1, 'Anna', 0, 1), (2, 'Bert', 0, 1), (3, 'Carl', 0, 1), (4, 'Dora', 0, 0)");
            String phone = ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE;
            String member = ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE;
            // Anna: the mobile number wins over the work mobile; Bert: main; Carl: only a fixed line and a group.
            database.execSQL("insert into data (contact_id, mimetype, data1, data2) values (1, ?, '+4915222222222', 17), "
                    + "(1, ?, '+49 1511 1111111', 2), (2, ?, '+49 1533 3333333', 12), (3, ?, '+49 30 1234567', 1), "
                    + "(1, ?, '41', null), (2, ?, '11', null), (2, ?, '12', null), (3, ?, '41', null)", new Object[]{phone, phone, phone, phone, member, member, member, member});
            // Group 13 is marked deleted, and no contact points at it.
            database.execSQL("insert into groups values (41, 'Climbing', 'Tuesdays', 0), (11, 'Friends', null, 0), "
                    + "(12, 'My Contacts', null, 0), (13, 'Removed', null, 1)");
            // Returning true reports that the provider started.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Phone.CONTENT_URI's path starts with "data", so it needs this special case to reach
            // the phones view. Other URIs use their first segment, for example ".../groups" maps
            // to the groups table.
            String table = uri.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI) ? "phones" : uri.getPathSegments().get(0);
            // Projection, selection and sort order pass straight through, so the loader's column
            // names must match the tables above. No group-by or having clause is applied.
            return database.query(table, projection, selection, selectionArgs, null, null, sortOrder);
        }
    }
}
