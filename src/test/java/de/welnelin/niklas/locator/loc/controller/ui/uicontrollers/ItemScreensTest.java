/*
 * Drives the item screens of the started app: contact, group, notification zone, place,
 * conversation and emergency call details, their member lists, the large image dialog, the
 * send-status grid and the events list. setUp fills a fresh model with three local contacts. Each
 * test adds its own items to that model, then calls start() and fetches the items again from the
 * app's model before working on them. The helpers reach screens through the navigation manager,
 * click only enabled views, type with the keyboard's done action, and pick or swipe list rows. A
 * contacts provider and temporary PNG files supply the images.
 */
package de.welnelin.niklas.locator.loc.controller.ui.uicontrollers;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import com.google.android.gms.maps.model.LatLng;

import de.nr.android.app.locator.phonetracker.R;
import de.welnelin.niklas.locator.loc.ReadOnlyProvider;
import de.welnelin.niklas.locator.loc.TestApp;
import de.welnelin.niklas.locator.loc.controller.ui.LocatorController;
import de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.datadetailcontrollers.MessagesDetailController;
import de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.dialogs.ContactSelectController;
import de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.dialogs.DetailShowImageController;
import de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.dialogs.GroupSelectController;
import de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.dialogs.ImageActionChooserController;
import de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.dialogs.confirmcontrollers.EmergencyCallSendConfirmController;
import de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.dialogs.confirmcontrollers.RemoveAllDataItemsConfirmController;
import de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.dialogs.confirmcontrollers.RemoveDataItemConfirmController;
import de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.dialogs.sendstatuscontrollers.SendStatusController;
import de.welnelin.niklas.locator.loc.model.Model;
import de.welnelin.niklas.locator.loc.model.core.Contact;
import de.welnelin.niklas.locator.loc.model.core.Conversation;
import de.welnelin.niklas.locator.loc.model.core.EmergencyCall;
import de.welnelin.niklas.locator.loc.model.core.Group;
import de.welnelin.niklas.locator.loc.model.core.NotificationZone;
import de.welnelin.niklas.locator.loc.model.core.Place;
import de.welnelin.niklas.locator.loc.model.enums.EmergencyCallTypes;
import de.welnelin.niklas.locator.loc.model.enums.PlaceTypes;
import de.welnelin.niklas.locator.loc.model.holder.RemoteInformationHolder;
import de.welnelin.niklas.locator.loc.model.remotedtos.RemoteSendPackage;
import de.welnelin.niklas.locator.loc.util.ReplacingListOrderedSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The item screens (details, member lists, image, send status, events) driven from the started
 * app, on a model with three local contacts.
 */
@RunWith(RobolectricTestRunner.class)
public class ItemScreensTest {

    /**
     * Built before each test and changed freely until start(); after that the tests read the app's
     * model instead.
     */
    private Model model;
    /**
     * Null until start(); contact(int), flat() and dialog() all go through it.
     */
    private LocatorController app;

    @Before
    public void setUp() {
        // Positions 0, 1 and 2 of these contacts are the indexes that contact(int) and group()
        // use.
        model = TestApp.newModel("+49 151 11111111");
        model.getLocalContacts().add(contact("Anna", "+49 151 22222222"));
        model.getLocalContacts().add(contact("Ben", "+49 151 33333333"));
        model.getLocalContacts().add(contact("Carl", "+49 151 44444444"));
    }

    @Test
    public void contactDetailShowsTheLargePhotoOfThePhonesContact() {
        // The id joins the first contact to the single contact that PhoneContacts serves; the
        // second contact gets no id.
        model.getLocalContacts().get(0).setAndroidContactID(42);
        // Registering the provider under the contacts authority routes the app's contact queries
        // and photo opens to PhoneContacts.
        Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
        start();
        app.showContactDetail(contact(0));
        TestApp.idle();
        Fragment detail = app.getContactDetailController();
        assertEquals("Anna", this.<TextView>view(detail, R.id.contact_name).getText().toString());

        // The image dialog opens asynchronously, so the test waits for it. Its width of 60 is that
        // of the provider's 60x40 display photo, so the large photo was loaded and not a
        // thumbnail.
        click(view(detail, R.id.contact_thumbnail));
        TestApp.waitFor(() -> dialog() instanceof DetailShowImageController);
        assertEquals(60, shownImageWidth());

        // A contact without a phone contact has no large photo: a hint, no dialog.
        app.getNavigationManager().dismissDialog();
        // The same detail fragment is reused for the second contact, so the thumbnail view found
        // through detail now belongs to it.
        app.showContactDetail(contact(1));
        TestApp.idle();
        click(view(detail, R.id.contact_thumbnail));
        assertNull(dialog());
        assertNotNull(ShadowToast.getLatestToast());
    }

    @Test
    public void groupMembersAreEditedThroughTheContactAndGroupSelection() {
        // The first group gets contact 0 and the second contacts 1 and 2. Only the first is kept,
        // and it is replaced by the app's instance after start.
        Group family = group("Family", 0);
        group("Friends", 1, 2);
        start();
        family = app.getModel().getGroups().get(0);
        app.showGroupDetail(family);
        TestApp.idle();
        Fragment detail = flat();
        // type() ends with the done action, after which both values are expected in the model.
        type(view(detail, R.id.group_name), "Family Doe");
        type(view(detail, R.id.group_description), "at home");
        assertEquals("Family Doe", family.getName());
        assertEquals("at home", family.getDescription());

        // The member list is a child fragment of the group detail, so its views are found through
        // the child fragment manager.
        Fragment members = detail.getChildFragmentManager().findFragmentById(R.id.group_membersFrame);
        click(view(members, R.id.dataitems_addDataItem));
        assertTrue(dialog() instanceof ContactSelectController);
        // Choosing a contact closes the selection dialog and adds that contact to the members.
        clickRow(list(dialog()), contact(1));
        assertNull(dialog());
        // A long click on add offers whole groups. The family already holds contacts 0 and 1 and
        // the friends hold 1 and 2, so merging gives 3 members, not 4.
        assertTrue(view(members, R.id.dataitems_addDataItem).performLongClick());
        TestApp.idle();
        assertTrue(dialog() instanceof GroupSelectController);
        clickRow(list(dialog()), app.getModel().getGroups().get(1));
        assertEquals(3, family.getMembers().getContacts().size());

        // The first laid-out row is contact 0; swiping it right asks to remove it, and accepting
        // leaves 2 members.
        swipeRight(list(members), 0);
        assertTrue(dialog() instanceof RemoveDataItemConfirmController);
        click(view(dialog(), R.id.confirm_accept));
        assertEquals(2, family.getMembers().getContacts().size());
        assertFalse(family.getMembers().getContacts().contains(contact(0)));

        // Remove-all empties the members' connection data, not only the contact list.
        click(view(members, R.id.dataitems_removeAllDataItems));
        assertTrue(dialog() instanceof RemoveAllDataItemsConfirmController);
        click(view(dialog(), R.id.confirm_accept));
        assertTrue(family.getMembers().getConnectionDatas().isEmpty());
        // Nothing left to remove: a hint instead of a confirm.
        click(view(members, R.id.dataitems_removeAllDataItems));
        // With nothing left the click shows no confirm dialog.
        assertNull(dialog());
    }

    @Test
    public void notificationZoneEditsReachTheModelAndTheActiveSwitchTheService() {
        // Collects every zone sent with the local "updateNotificationZone" broadcast, read from
        // the "bundle" extra under the key "notificationZone".
        final List<NotificationZone> broadcastZones = new ArrayList<>();
        LocalBroadcastManager.getInstance(TestApp.context()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcastZones.add((NotificationZone) intent.getBundleExtra("bundle").getSerializable("notificationZone"));
            }
        }, new IntentFilter("updateNotificationZone"));
        start();
        // Adding opens the new zone's detail, and the new zone is the first one in the model.
        app.showAddNotificationZone();
        TestApp.idle();
        NotificationZone zone = app.getModel().getNotificationZones().get(0);
        Fragment detail = flat();
        type(view(detail, R.id.notificationzone_title), "School");
        // The seek bar value 3456 reaches the model as a radius of 3400.
        this.<SeekBar>view(detail, R.id.notificationzone_radiusSeeker).setProgress(3456);
        click(view(detail, R.id.notificationzone_notifyOnLeaving));
        // Each click turns on a switch that starts off, and the model follows both.
        click(view(detail, R.id.notificationzone_accousticNotification));
        assertEquals("School", zone.getTitle());
        assertEquals(3400, zone.getRadius());
        assertTrue(zone.isNotifyOnLeaving());
        assertTrue(zone.isAccousticNotification());
        // A radius that is no number is ignored.
        type(view(detail, R.id.notificationzone_radius), "far");
        assertEquals(3400, zone.getRadius());

        // Monitored contacts are another child-fragment list of the zone detail, edited through
        // the same contact selection.
        Fragment monitored = detail.getChildFragmentManager().findFragmentById(R.id.notificationzone_monitoredContactsFrame);
        click(view(monitored, R.id.dataitems_addDataItem));
        clickRow(list(dialog()), contact(2));
        assertEquals(contact(2), zone.getMonitoredContacts().getContacts().get(0));

        // Earlier edits may have broadcast already, so the list is cleared to count only what the
        // deactivation sends.
        broadcastZones.clear();
        click(view(detail, R.id.notificationzone_deactivationState));
        assertTrue(zone.isDeactivated());
        // The zone received with the broadcast is matched by ID, and it must carry the deactivated
        // state.
        assertEquals(zone.getID(), broadcastZones.get(0).getID());
        assertTrue(broadcastZones.get(0).isDeactivated());

        // a zone without title is listed by its address alone
        zone.setTitle(null);
        // Without a title, toString falls back to the location's address alone.
        assertEquals(zone.getLocation().getAdress(), zone.toString());
    }

    @Test
    public void placeKeepsItsTypeAndAssignedContacts() {
        start();
        app.showAddPlace();
        TestApp.idle();
        Place place = app.getModel().getPlaces().get(0);
        Fragment detail = flat();
        // The send button is disabled while the new place has no title and no assigned contacts,
        // and enabled once both are set.
        assertFalse(view(detail, R.id.place_send).isEnabled());
        type(view(detail, R.id.place_title), "Home");
        // The type spinner is set by enum ordinal, so its entries must follow the order of
        // PlaceTypes.
        this.<Spinner>view(detail, R.id.place_type).setSelection(PlaceTypes.ZUHAUSE.ordinal());
        TestApp.idle();
        // Assigned contacts are a child-fragment list of the place detail.
        Fragment assigned = detail.getChildFragmentManager().findFragmentById(R.id.place_assignedcontactsFrame);
        click(view(assigned, R.id.dataitems_addDataItem));
        clickRow(list(dialog()), contact(1));
        assertEquals("Home", place.getTitle());
        assertEquals(PlaceTypes.ZUHAUSE, place.getType());
        assertEquals(contact(1), place.getAssignedContacts().getContacts().get(0));
        assertTrue(view(detail, R.id.place_send).isEnabled());
    }

    @Test
    public void conversationOpensItsMessagesWhereEmojisAndTextAreSent() {
        start();
        app.showAddConversation();
        TestApp.idle();
        Conversation conversation = app.getModel().getConversations().get(0);
        Fragment detail = flat();
        type(view(detail, R.id.conversation_subject), "Trip");
        // Messages cannot be opened while the conversation has no members; after one member is
        // added, click() finds the button enabled.
        assertFalse(view(detail, R.id.conversation_showMessages).isEnabled());
        Fragment members = detail.getChildFragmentManager().findFragmentById(R.id.conversation_membersFrame);
        click(view(members, R.id.dataitems_addDataItem));
        clickRow(list(dialog()), contact(0));
        assertEquals("Trip", conversation.getSubject());
        click(view(detail, R.id.conversation_showMessages));
        // The messages screen replaces the conversation detail as the flat fragment.
        assertTrue(flat() instanceof MessagesDetailController);

        Fragment messages = flat();
        EditText newMessage = view(messages, R.id.messages_newMessage);
        // Sending nothing is refused.
        click(view(messages, R.id.messages_send));
        assertTrue(conversation.getMessages().isEmpty());
        click(view(messages, R.id.messages_showEmojicons));
        // The emoji picker is a popup window; the shadow application keeps the latest one.
        PopupWindow popup = shadowOf(app.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        LinearLayout emojis = (LinearLayout) popup.getContentView();
        // The second child of the popup's layout is the emoji grid; clicking item 0 inserts its
        // emoji at the cursor.
        AdapterView<?> grid = (AdapterView<?>) emojis.getChildAt(1);
        grid.performItemClick(null, 0, 0);
        newMessage.append(" hi");
        String text = newMessage.getText().toString();
        // The escape is a surrogate pair, two UTF-16 chars for one emoji, followed by the appended
        // " hi".
        assertEquals("\uD83D\uDE00 hi", text);
        click(view(messages, R.id.messages_send));
        assertEquals(text, conversation.getMessages().get(0).getContent());
        // After sending, the message holds the typed text and the input is cleared.
        assertEquals("", newMessage.getText().toString());
    }

    @Test
    public void emergencyCallIsConfirmedSentWithSmsAndDeactivated() {
        // Records every local "updateEmergencyCall" broadcast so that the deactivation can be
        // counted.
        final List<Intent> broadcasts = new ArrayList<>();
        LocalBroadcastManager.getInstance(TestApp.context()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, new IntentFilter("updateEmergencyCall"));
        // The call's receivers are contacts 0 and 1. Their numbers, stripped of spaces and joined
        // by a semicolon, form the SMS address checked below.
        EmergencyCall call = new EmergencyCall();
        call.getReceivers().linkNewContact(model.getLocalContacts().get(0));
        call.getReceivers().linkNewContact(model.getLocalContacts().get(1));
        RemoteInformationHolder.fillRemoteInformationToRemoteInformationable(call, model);
        model.getEmergencyCalls().add(call);
        start();
        call = app.getModel().getEmergencyCalls().get(0);
        // The own position set here is where the coordinates in the SMS text come from.
        app.getModel().getInstanceState().getMyCustomLocation().setLatLng(new LatLng(52.5, 13.25), "Berlin");
        app.showEmergencyCallDetail(call);
        TestApp.idle();
        Fragment detail = flat();
        this.<Spinner>view(detail, R.id.emergencycall_type).setSelection(EmergencyCallTypes.UNFALL.ordinal());
        TestApp.idle();
        type(view(detail, R.id.emergencycall_comment), "A7 exit 12");
        assertEquals(EmergencyCallTypes.UNFALL, call.getType());

        // Sending asks for confirmation in a dialog with a countdown progress bar.
        click(view(detail, R.id.emergencycall_send));
        assertTrue(dialog() instanceof EmergencyCallSendConfirmController);
        final ProgressBar countdown = view(dialog(), R.id.emergencycallsendconfirm_progress);
        // The test waits until the countdown has advanced at least one step before accepting.
        TestApp.waitFor(() -> countdown.getProgress() >= 1);
        click(view(dialog(), R.id.confirm_accept));
        // Accepting closes the dialog, records a send package on the call and adds one event.
        assertNull(dialog());
        assertFalse(call.getLastRemoteSendPackages().isEmpty());
        assertEquals(1, app.getModel().getInstanceState().getEvents().size());
        // The extra SMS is handed to the phone's messaging app as a view intent with an "sms:"
        // URI; its "sms_body" must contain the comment, the type's text and a map link to the own
        // coordinates.
        Intent sms = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        assertEquals("sms:+4915122222222;+4915133333333", sms.getDataString());
        String smsText = sms.getStringExtra("sms_body");
        assertTrue(smsText, smsText.contains("A7 exit 12") && smsText.contains(EmergencyCallTypes.UNFALL.toString()));
        assertTrue(smsText, smsText.contains("google.com/maps/place/52.5,13.25"));

        broadcasts.clear();
        // Deactivating sends exactly one update broadcast.
        click(view(detail, R.id.emergencycall_deactivationState));
        assertTrue(call.isDeactivated());
        assertEquals(1, broadcasts.size());
    }

    /**
     * With the extra SMS switched off, the send confirmation runs out without a click, and the
     * call is sent with no SMS intent.
     */
    @Test
    public void emergencyCallSendsItselfAfterThirtySecondsWithoutSmsWhenSmsIsOff() {
        EmergencyCall call = new EmergencyCall();
        call.getReceivers().linkNewContact(model.getLocalContacts().get(2));
        RemoteInformationHolder.fillRemoteInformationToRemoteInformationable(call, model);
        model.getEmergencyCalls().add(call);
        start();
        call = app.getModel().getEmergencyCalls().get(0);
        app.showEmergencyCallDetail(call);
        TestApp.idle();
        Fragment detail = flat();
        // The switch starts off; one click turns off the extra SMS.
        click(view(detail, R.id.emergencycall_notAdditionallySendaSMS));
        assertTrue(call.isNotAdditionallySendaSMS());
        click(view(detail, R.id.emergencycall_send));
        // No accept click follows: the dialog is waited on until it closes by itself.
        TestApp.waitFor(() -> dialog() == null);
        assertFalse(call.getLastRemoteSendPackages().isEmpty());
        // No activity was started, so no SMS intent left the app.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void eventsOfTheAppAreListedAndRemoved() {
        start();
        // Two events, each with an icon, a text and a contact name, are added straight to the
        // instance state before the events screen opens.
        app.createEventAndAddToInstanceState(R.drawable.checkin, "Check-in", "Anna");
        app.createEventAndAddToInstanceState(R.drawable.delete, "Stopped", "Ben");
        app.showEvents();
        TestApp.idle();
        // The events list is a child fragment of the events screen.
        Fragment events = flat().getChildFragmentManager().findFragmentById(R.id.events_dataItemsFrame);
        assertEquals(2, list(events).getExpandableListAdapter().getGroupCount());
        // Events can only be removed, never added.
        assertEquals(View.GONE, view(events, R.id.dataitems_addDataItem).getVisibility());
        click(view(events, R.id.dataitems_removeAllDataItems));
        click(view(dialog(), R.id.confirm_accept));
        assertTrue(app.getModel().getInstanceState().getEvents().isEmpty());
        assertEquals(0, list(events).getExpandableListAdapter().getGroupCount());
    }

    /**
     * Covers the image chooser with gallery, camera and delete, and the large view of each result.
     */
    @Test
    public void itemImageIsPickedShownLargeTakenWithCameraAndDeleted() throws IOException {
        // The camera feature is turned on so that the chooser can offer the camera.
        shadowOf(TestApp.context().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        group("Family", 0);
        start();
        Group family = app.getModel().getGroups().get(0);
        app.showGroupDetail(family);
        TestApp.idle();
        // The thumbnail view is kept and used again after each dialog, since the group detail
        // stays the flat screen.
        View thumbnail = view(flat(), R.id.group_thumbnail);
        ShadowActivity activity = shadowOf(app);

        assertTrue(thumbnail.performLongClick());
        TestApp.idle();
        assertTrue(dialog() instanceof ImageActionChooserController);
        click(view(dialog(), R.id.imageactionchooser_loadFromGallery));
        // The gallery is opened for a result with ACTION_PICK; the test answers that request
        // itself.
        ShadowActivity.IntentForResult pick = activity.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // the gallery's image, read through the content resolver, which counts the streams left open
        Uri image = Uri.parse("content://media/external/images/media/5");
        // The gallery image is a 300x200 PNG, whose bytes back the stream served for the content
        // URI.
        byte[] bytes = Files.readAllBytes(png(300, 200).toPath());
        // A one-element array so the supplier lambda can change the count; every stream opened
        // adds one and every close removes one.
        int[] open = {0};
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(image, () -> {
            open[0]++;
            return new ByteArrayInputStream(bytes) {
                @Override
                public void close() {
                    open[0]--;
                }
            };
        });
        // Returning the picked URI stores it as the high-resolution source and builds the
        // thumbnail, and the chooser closes.
        activity.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(image));
        TestApp.idle();
        assertNull(dialog());
        assertEquals(image, family.getImageHighResolutionUri());
        assertNotNull(family.getImage());

        click(thumbnail);
        TestApp.waitFor(() -> dialog() instanceof DetailShowImageController);
        // The large view is 300 wide, the full picked image; a count of 0 means every stream the
        // app opened was closed again.
        assertEquals(300, shownImageWidth());
        assertEquals(0, open[0]);
        app.getNavigationManager().dismissDialog();
        TestApp.idle();

        // the camera returns only its thumbnail
        assertTrue(thumbnail.performLongClick());
        TestApp.idle();
        click(view(dialog(), R.id.imageactionchooser_loadFromCamera));
        ShadowActivity.IntentForResult capture = activity.getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // The camera result carries only a 40x30 bitmap in the "data" extra. It becomes the image,
        // and the URI of an earlier pick is cleared.
        activity.receiveResult(capture.intent, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));
        TestApp.idle();
        assertNull(dialog());
        assertEquals(40, family.getImage().getWidth());
        assertNull(family.getImageHighResolutionUri());

        assertTrue(thumbnail.performLongClick());
        TestApp.idle();
        // Deleting clears both the thumbnail and the high-resolution URI.
        click(view(dialog(), R.id.imageactionchooser_deleteOwnImage));
        assertNull(family.getImage());
        assertNull(family.getImageHighResolutionUri());
        // Without an image the tap only tells so.
        click(thumbnail);
        // Without an image the tap opens no dialog.
        assertNull(dialog());
    }

    @Test
    public void sendStatusListsEachReceiverWithItsState() {
        Contact anna = model.getLocalContacts().get(0);
        Contact ben = model.getLocalContacts().get(1);
        Place place = new Place();
        RemoteInformationHolder.fillRemoteInformationToRemoteInformationable(place, model);
        place.getAssignedContacts().linkNewContact(anna);
        place.getAssignedContacts().linkNewContact(ben);
        // The package lists two receivers, is marked as sent, and has a received entry only for
        // the first receiver.
        RemoteSendPackage sent = new RemoteSendPackage();
        sent.setRemoteActionName("sendPlace");
        sent.setSendTime(new java.util.Date());
        sent.addReceiver(anna.getConnectionData());
        sent.addReceiver(ben.getConnectionData());
        sent.setSended(true);
        sent.putWasReceivedByReceiverEntry(anna.getConnectionData(), true);
        model.getPlaces().add(place);
        start();
        place = app.getModel().getPlaces().get(0);
        // The last send packages live only while the app runs.
        ReplacingListOrderedSet<RemoteSendPackage> packages = new ReplacingListOrderedSet<>();
        packages.add(sent);
        // The packages are set after start on the app's place, since they are not carried into the
        // started app.
        place.setLastRemoteSendPackages(packages);
        app.showPlaceDetail(place);
        TestApp.idle();
        // The send-status button is visible because the place has a send package.
        assertEquals(View.VISIBLE, view(flat(), R.id.place_showSendStatus).getVisibility());
        click(view(flat(), R.id.place_showSendStatus));
        assertTrue(dialog() instanceof SendStatusController);
        GridView receivers = view(dialog(), R.id.sendstatus_receivers);
        assertEquals(2, receivers.getAdapter().getCount());
        // Rows are built straight from the adapter with no convertView, independent of the grid's
        // layout.
        View annaRow = receivers.getAdapter().getView(0, null, receivers);
        View benRow = receivers.getAdapter().getView(1, null, receivers);
        assertEquals("Anna", ((TextView) annaRow.findViewById(R.id.sendstatus_receiversdataitem_receiverText)).getText().toString());
        // The first receiver shows the received mark; the second still shows progress and no
        // received mark.
        assertEquals(View.VISIBLE, annaRow.findViewById(R.id.sendstatus_receiversdataitem_received).getVisibility());
        assertEquals(View.VISIBLE, benRow.findViewById(R.id.sendstatus_receiversdataitem_inProgress).getVisibility());
        assertEquals(View.GONE, benRow.findViewById(R.id.sendstatus_receiversdataitem_received).getVisibility());
    }

    // <editor-fold desc="Helpers.">

    private void start() {
        // Launches the app on the prepared model; items must be fetched again through
        // app.getModel() after this.
        app = TestApp.start(model).get();
    }

    /**
     * Reads from the started app's model, so it is only valid after start().
     */
    private Contact contact(int index) {
        return app.getModel().getLocalContacts().get(index);
    }

    /**
     * Sets the number on the contact's existing connection data rather than replacing it.
     */
    private static Contact contact(String name, String number) {
        Contact contact = new Contact();
        contact.setName(name);
        contact.getConnectionData().setPhoneNumber(number);
        return contact;
    }

    /**
     * Members are taken by index from the model before start, and the group is added there too;
     * callers look the started app's copy up again.
     */
    private Group group(String name, int... memberIndexes) {
        Group group = new Group();
        group.setName(name);
        for (int memberIndex : memberIndexes) {
            group.getMembers().linkNewContact(model.getLocalContacts().get(memberIndex));
        }
        model.getGroups().add(group);
        return group;
    }

    private Fragment flat() {
        return app.getNavigationManager().getActualShownFlatFragment();
    }

    /**
     * Null when no dialog is shown, which several tests assert.
     */
    private Fragment dialog() {
        return app.getNavigationManager().getActualShownDialog();
    }

    /**
     * The unchecked cast returns whatever type the caller expects; a wrong type only fails at the
     * caller, with a ClassCastException.
     */
    @SuppressWarnings("unchecked")
    private <V extends View> V view(Fragment fragment, int id) {
        return (V) fragment.getView().findViewById(id);
    }

    /**
     * Every data-items fragment shows its rows in the same list id, so one helper serves members,
     * contacts and events.
     */
    private ExpandableListView list(Fragment fragment) {
        return view(fragment, R.id.dataitems_dataItemsList);
    }

    private static void click(View view) {
        // Asserting enabled first makes a disabled button fail the test instead of silently doing
        // nothing.
        assertTrue(view.isEnabled());
        view.performClick();
        TestApp.idle();
    }

    /**
     * Types the text and finishes it with the keyboard's action, as the user does.
     */
    private static void type(EditText editText, String text) {
        // Finishing with IME_ACTION_DONE runs the editor-action listener, which is where the
        // screens store the typed text.
        editText.setText(text);
        editText.onEditorAction(EditorInfo.IME_ACTION_DONE);
        TestApp.idle();
    }

    private static void clickRow(ExpandableListView list, Object item) {
        // Each group's view is built fresh from the adapter, so rows that are not laid out are
        // found too. Tags are compared with equals, and the click goes to the group's flat
        // position.
        for (int group = 0; group < list.getExpandableListAdapter().getGroupCount(); group++) {
            View row = list.getExpandableListAdapter().getGroupView(group, false, null, list);
            if (item.equals(row.getTag())) {
                list.performItemClick(row, list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group)), 0);
                TestApp.idle();
                return;
            }
        }
        // No row with a matching tag means the item is not listed.
        throw new AssertionError("no row for " + item);
    }

    private static void swipeRight(ExpandableListView list, int rowIndex) {
        View row = list.getChildAt(rowIndex);
        float y = (row.getTop() + row.getBottom()) / 2f;
        long time = SystemClock.uptimeMillis();
        // The finger starts 2 px from the left edge, passes a quarter of the width and stops 2 px
        // before the right edge: for a width of 400 that is 2, 100 and 398.
        float[] xs = {2, list.getWidth() / 4f, list.getWidth() - 2};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE};
        for (int step = 0; step < xs.length; step++) {
            list.dispatchTouchEvent(MotionEvent.obtain(time, time + step, actions[step], xs[step], y, 0));
        }
        // The release is stamped 3 ms after the press, at the last x, so the whole drag reads as
        // one fast rightward swipe.
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 3, MotionEvent.ACTION_UP, xs[2], y, 0));
        TestApp.idle();
    }

    private int shownImageWidth() {
        ImageView imageView = view(dialog(), R.id.detailshowimage_imageview);
        // The image dialog's drawable must be a BitmapDrawable; the width tells which image size
        // was loaded.
        return ((BitmapDrawable) imageView.getDrawable()).getBitmap().getWidth();
    }

    private static File png(int width, int height) throws IOException {
        File file = File.createTempFile("image", ".png");
        // An all-black RGB image of the requested size, written as PNG to a new temporary file.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    /**
     * The phone's contacts provider with one contact (id 42) whose photo (data row 7) has a
     * large version (display photo file 9).
     */
    public static class PhoneContacts extends ReadOnlyProvider {

        /**
         * Returning true marks the provider as ready to serve queries.
         */
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Each row has one value, so the app's query must ask for exactly one column, or
            // MatrixCursor.addRow throws.
            MatrixCursor cursor = new MatrixCursor(projection);
            // The contact query for id 42 returns photo row 7; the data query for row 7 returns
            // display photo file 9. Any other query returns an empty cursor.
            if (uri.equals(ContactsContract.Contacts.CONTENT_URI) && "42".equals(selectionArgs[0])) {
                cursor.addRow(new Object[]{7L});
            } else if (uri.equals(ContactsContract.Data.CONTENT_URI) && "7".equals(selectionArgs[0])) {
                cursor.addRow(new Object[]{9});
            }
            return cursor;
        }

        @Override
        public AssetFileDescriptor openAssetFile(Uri uri, String mode) {
            // Only display photo 9 may be opened; any other URI fails the test here.
            assertEquals(ContentUris.withAppendedId(ContactsContract.DisplayPhoto.CONTENT_URI, 9), uri);
            try {
                // Each open writes a fresh 60x40 PNG, the width the contact test expects in the
                // large view.
                return new AssetFileDescriptor(ParcelFileDescriptor.open(png(60, 40), ParcelFileDescriptor.MODE_READ_ONLY),
                        0, AssetFileDescriptor.UNKNOWN_LENGTH);
            } catch (IOException e) {
                // A failure to write the file fails the test directly instead of returning no
                // photo.
                throw new AssertionError(e);
            }
        }
    }

    // </editor-fold>
}
