/*
 * Robolectric tests that run A's app and LocatorService instances for the numbers A and B in one
 * process, all talking to a MediatorServer started from src/main/res/raw. The first test builds
 * A's model with a place, a conversation and an emergency call, each linked to B, and then drives
 * A's LocatorController through its views. Each action is checked by deliver, which waits for A's
 * first send package to be written, makes B's service pull until B's model shows the action, and
 * then makes A's service pull until that package records B's receipt. The public static helpers
 * are also used by other test classes to build models, contacts and services and to read
 * notification 1.
 */
package de.welnelin.niklas.locator.loc.service.network.pullreceiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.google.android.gms.maps.model.LatLng;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import de.nr.android.app.locator.phonetracker.R;
import de.welnelin.niklas.locator.loc.TestApp;
import de.welnelin.niklas.locator.loc.controller.service.LocatorServiceController;
import de.welnelin.niklas.locator.loc.controller.ui.LocatorController;
import de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.dialogs.confirmcontrollers.ShareLocationConfirmController;
import de.welnelin.niklas.locator.loc.model.ConnectionData;
import de.welnelin.niklas.locator.loc.model.CustomLocation;
import de.welnelin.niklas.locator.loc.model.Model;
import de.welnelin.niklas.locator.loc.model.core.Contact;
import de.welnelin.niklas.locator.loc.model.core.Conversation;
import de.welnelin.niklas.locator.loc.model.core.EmergencyCall;
import de.welnelin.niklas.locator.loc.model.core.Message;
import de.welnelin.niklas.locator.loc.model.core.Place;
import de.welnelin.niklas.locator.loc.model.holder.RemoteInformationHolder;
import de.welnelin.niklas.locator.loc.model.remotedtos.RemoteSendPackage;
import de.welnelin.niklas.locator.loc.service.LocatorService;
import de.welnelin.niklas.locator.loc.util.ReplacingListOrderedSet;
import replacements.mediator.MediatorServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Issue 8: A (the app, driven through its screens) sends each remote action to B over the mediator
 * replacement; B's own service receives it, and A's send status shows B's acknowledgement.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteActionExchangeTest {

    /**
     * Used both as the owner number of a model and as the ConnectionData of the other side's
     * contact; deliver looks up B's receipt with new ConnectionData(B).
     */
    private static final String A = "+49 151 11111111";
    private static final String B = "+49 151 22222222";

    private MediatorServer mediatorServer;
    /**
     * Set only by the tests that start the service; stop destroys each one that is non-null.
     */
    private ServiceController<LocatorService> serviceA;
    private ServiceController<LocatorService> serviceB;
    /**
     * Must be set before clickAccept or deliver runs, since both read the navigation manager and
     * service controller from it.
     */
    private LocatorController lc;

    @Before
    public void startMediator() throws Exception {
        // A new mediator is started before every test and stopped in stop, so no test sees
        // packages left waiting by another.
        mediatorServer = MediatorServer.start(new File("src/main/res/raw"));
    }

    @After
    public void stop() {
        // The online-signal test starts only B's service and the notification test starts only
        // A's, so either controller can still be null here.
        if (serviceA != null) {
            serviceA.destroy();
        }
        if (serviceB != null) {
            serviceB.destroy();
        }
        mediatorServer.stop();
    }

    /**
     * Adds the contact to the model's local contacts and returns it; the tests later read it back
     * as getLocalContacts().get(0), so it must be the first contact of that model.
     */
    public static Contact contact(Model model, String number, boolean sharing) {
        Contact contact = new Contact();
        contact.setConnectionData(new ConnectionData(number));
        if (sharing) {
            contact.shareLocations(new CustomLocation());
        }
        model.getLocalContacts().add(contact);
        return contact;
    }

    public static ServiceController<LocatorService> startService(Intent intent) {
        // Runs create and then onStartCommand with flags 0 and start ID 1, so the service reads
        // its model from the intent before the test uses it.
        return Robolectric.buildService(LocatorService.class, intent).create().startCommand(0, 1);
    }

    public static Intent startIntent(Model model) {
        Intent intent = new Intent(TestApp.context(), LocatorService.class);
        Bundle bundle = new Bundle();
        // The model goes in as a Serializable under locatorServiceModel, inside a Bundle stored as
        // the extra named bundle.
        bundle.putSerializable("locatorServiceModel", model);
        intent.putExtra("bundle", bundle);
        return intent;
    }

    /**
     * A place of the model at Alexanderplatz, to be sent to the receiver.
     */
    public static Place place(Model model, Contact receiver) {
        Place place = new Place();
        // The place takes the model's remote information before it is given a title or location,
        // linked to the receiver or added to the model's places.
        RemoteInformationHolder.fillRemoteInformationToRemoteInformationable(place, model);
        place.setTitle("Meeting point");
        place.getLocation().setLatLng(new LatLng(52.52, 13.41), "Alexanderplatz");
        place.getAssignedContacts().linkNewContact(receiver);
        model.getPlaces().add(place);
        return place;
    }

    private static Notification notification() {
        NotificationManager notificationManager = (NotificationManager) TestApp.context().getSystemService(Context.NOTIFICATION_SERVICE);
        // Reads notification ID 1 through Robolectric's NotificationManager shadow; this is null
        // while nothing with that ID has been posted. Both processes' notifications land here, so
        // the latest poster wins.
        return shadowOf(notificationManager).getNotification(1);
    }

    public static String notificationTitle() {
        Notification notification = notification();
        // Gives null when there is no notification; a notification without a title gives the text
        // "null" through String.valueOf.
        return notification == null ? null : String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE));
    }

    /**
     * The intent that a tap on the shown notification starts.
     */
    public static Intent notificationTap() {
        // Needs a shown notification with ID 1, because a null notification makes the
        // contentIntent access throw.
        return shadowOf(notification().contentIntent).getSavedIntent();
    }

    @Test
    public void eachRemoteActionReachesTheContactAndComesBackAsReceived() throws Exception {
        // A shares locations with B and has one place, one conversation and one emergency call,
        // each linked to B and each filled with A's remote information.
        Model a = TestApp.newModel(A);
        Contact b = contact(a, B, true);
        place(a, b);
        Conversation conversation = new Conversation();
        RemoteInformationHolder.fillRemoteInformationToRemoteInformationable(conversation, a);
        conversation.getMembers().linkNewContact(b);
        a.getConversations().add(conversation);
        EmergencyCall emergencyCall = new EmergencyCall();
        RemoteInformationHolder.fillRemoteInformationToRemoteInformationable(emergencyCall, a);
        emergencyCall.getReceivers().linkNewContact(b);
        emergencyCall.setNotAdditionallySendaSMS(true);
        emergencyCall.getLocation().setLatLng(new LatLng(52.5, 13.4), "Berlin");
        a.getEmergencyCalls().add(emergencyCall);
        // B's model has A as a sharing contact, so B's service can match what A sends.
        Model bModel = TestApp.newModel(B);
        contact(bModel, A, true);

        lc = TestApp.start(a).get();
        // the app works on the model it loaded
        final Contact bOfA = lc.getModel().getLocalContacts().get(0);
        final Place placeOfA = lc.getModel().getPlaces().get(0);
        final Conversation conversationOfA = lc.getModel().getConversations().get(0);
        final EmergencyCall emergencyCallOfA = lc.getModel().getEmergencyCalls().get(0);
        // A's service is started from the intent that starting A's app queued, while B has no app
        // and its service is started directly from B's model.
        serviceA = startService(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        serviceB = startService(startIntent(bModel));
        // Everything B receives is checked against the model of B's running service, not against
        // bModel.
        final Model received = serviceB.get().getLocatorServiceModel();

        // a message starts the conversation (sendConversation), the next one goes alone (sendMessage)
        lc.showMessagesDetail(conversationOfA);
        // Idling lets the detail view be laid out before findViewById looks up its fields.
        TestApp.idle();
        for (final String text : new String[]{"hello", "still there?"}) {
            ((EditText) lc.findViewById(R.id.messages_newMessage)).setText(text);
            lc.findViewById(R.id.messages_send).performClick();
            // The message just sent is the last one in A's conversation; the lambda below reads
            // its packages on each retry.
            final Message message = (Message) conversationOfA.getMessages().get(conversationOfA.getMessages().size() - 1);
            deliver(() -> message.getLastRemoteSendPackages(), () -> {
                // B's copy of the conversation is found by the ID of A's conversation, and the
                // text is matched in its message list's string form.
                Conversation c = (Conversation) received.getIdentifiableForUUID(conversationOfA.getID());
                return c != null && c.getMessages().toString().contains(text);
            });
        }

        // a place, sent again after an edit: the second notification tells of an update
        lc.showPlaceDetail(placeOfA);
        TestApp.idle();
        lc.findViewById(R.id.place_send).performClick();
        // After the first send, B must hold exactly one place.
        deliver(placeOfA::getLastRemoteSendPackages, () -> received.getPlaces().size() == 1);
        assertEquals("Place received", notificationTitle());
        ((EditText) lc.findViewById(R.id.place_title)).setText("New meeting point");
        lc.findViewById(R.id.place_send).performClick();
        deliver(placeOfA::getLastRemoteSendPackages, () -> "Place updated".equals(notificationTitle()));
        // The second send changed the title of B's only place, so the update replaced the first
        // place rather than adding another one.
        assertEquals("New meeting point", received.getPlaces().get(0).getTitle());

        // an emergency call: detail -> send -> confirm
        lc.showEmergencyCallDetail(emergencyCallOfA);
        TestApp.idle();
        // Sending opens a confirm dialog; idling shows it so that clickAccept finds its accept
        // button.
        lc.findViewById(R.id.emergencycall_send).performClick();
        TestApp.idle();
        clickAccept();
        deliver(emergencyCallOfA::getLastRemoteSendPackages, () -> received.getEmergencyCalls().size() == 1);

        // stop sharing and ask for sharing again, both from the contact's switch
        lc.showContactDetail(bOfA);
        TestApp.idle();
        // On a contact that shares, the switch opens a confirm dialog; after accepting, A no
        // longer shares with B and B's copy of A stops sharing too.
        lc.findViewById(R.id.contact_shareLocations).performClick();
        TestApp.idle();
        clickAccept();
        assertFalse(bOfA.isShareLocations());
        deliver(bOfA::getLastRemoteSendPackages, () -> !received.getLocalContacts().get(0).isShareLocations());
        // A second click on the now-off switch asks B for sharing, which B shows as a location
        // request.
        lc.findViewById(R.id.contact_shareLocations).performClick();
        TestApp.idle();
        clickAccept();
        deliver(bOfA::getLastRemoteSendPackages, () -> "Location request received".equals(notificationTitle()));

        // a check-in from the drawer's "send check-in" dialog
        ListView navigation = (ListView) lc.findViewById(R.id.locatorcontroller_navigationList);
        navigation.performItemClick(null, 4, 4);
        TestApp.idle();
        ExpandableListView contacts = (ExpandableListView) lc.getNavigationManager().getActualShownDialog().getView()
                .findViewById(R.id.dataitems_dataItemsList);
        ExpandableListAdapter adapter = contacts.getExpandableListAdapter();
        // Builds every group row of the dialog's list and clicks each row whose tag is A's contact
        // B; if no row carries that tag, nothing is clicked.
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            View row = adapter.getGroupView(i, false, null, contacts);
            if (bOfA.equals(row.getTag())) {
                contacts.performItemClick(row, i, adapter.getGroupId(i));
            }
        }
        // B's instance state must hold exactly one check-in.
        deliver(bOfA::getLastRemoteSendPackages, () -> received.getInstanceState().getCheckIns().size() == 1);
        assertEquals("Check-in received", notificationTitle());
    }

    /**
     * Issue 14: B asks A for A's position; A taps the notification and accepts, before any
     * contact's detail was open in A's app.
     */
    @Test
    public void shareRequestIsAcceptedFromTheNotificationOnTheContactsDetail() {
        // B's side runs first: B, not sharing with A, asks A for A's position from the contact
        // detail.
        Model bModel = TestApp.newModel(B);
        contact(bModel, A, false);
        ActivityController<LocatorController> appOfB = TestApp.start(bModel);
        // Takes the service start queued by B's app off the queue, so the later
        // getNextStartedService returns the one queued by A's app.
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        final Contact aOfB = appOfB.get().getModel().getLocalContacts().get(0);
        appOfB.get().showContactDetail(aOfB);
        TestApp.idle();
        appOfB.get().findViewById(R.id.contact_shareLocations).performClick();
        TestApp.idle();
        appOfB.get().getNavigationManager().getActualShownDialog().getView().findViewById(R.id.confirm_accept).performClick();
        // Waits until B's request package has been written to the mediator.
        TestApp.waitFor(() -> aOfB.getLastRemoteSendPackages().get(0).isSended());
        // B's activity is paused, stopped and destroyed before A's app starts in the same process.
        appOfB.pause().stop().destroy();

        Model a = TestApp.newModel(A);
        contact(a, B, false);
        ActivityController<LocatorController> appOfA = TestApp.start(a);
        lc = appOfA.get();
        serviceA = startService(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        // A's service pulls until the request arrives and posts notification 1.
        TestApp.waitFor(() -> {
            serviceA.get().getServiceNetwork().getRemoteActionPullReceiver().pull();
            return "Location request received".equals(notificationTitle());
        });
        // Hands the notification's saved intent to A's running activity as a new intent, the way a
        // tap would.
        appOfA.newIntent(notificationTap());
        TestApp.idle();
        assertTrue(lc.getNavigationManager().getActualShownDialog() instanceof ShareLocationConfirmController);
        clickAccept();
        Contact bOfA = lc.getModel().getLocalContacts().get(0);
        // After accepting, no dialog is left, the contact detail is the shown fragment, A shares
        // with B, and the reply package is written.
        assertNull(lc.getNavigationManager().getActualShownDialog());
        assertEquals(lc.getContactDetailController(), lc.getNavigationManager().getActualShownFlatFragment());
        assertTrue(bOfA.isShareLocations());
        TestApp.waitFor(() -> bOfA.getLastRemoteSendPackages().get(0).isSended());
    }

    /** Issue 10 item 1: the started app tells its contacts that it is online. */
    @Test
    public void iAmOnlineSignalReachesTheContacts() {
        Model a = TestApp.newModel(A);
        contact(a, B, false);
        Model bModel = TestApp.newModel(B);
        contact(bModel, A, false);
        // Only A's app is started, not A's service; B's service must still see A's online signal.
        lc = TestApp.start(a).get();
        serviceB = startService(startIntent(bModel));
        final Contact aOfB = serviceB.get().getLocatorServiceModel().getLocalContacts().get(0);
        // B pulls until B's contact for A carries a last-online time.
        TestApp.waitFor(() -> {
            serviceB.get().getServiceNetwork().getRemoteActionPullReceiver().pull();
            return aOfB.getTimeContactWasLastOnline() != null;
        });
    }

    private void clickAccept() {
        // Expects lc to show a dialog with a confirm_accept view; the idle afterwards lets the
        // accept's work run before the caller checks anything.
        lc.getNavigationManager().getActualShownDialog().getView().findViewById(R.id.confirm_accept).performClick();
        TestApp.idle();
    }

    /**
     * Waits until A's packages are written, lets B's service pull until it has the action, then
     * lets A's service pull until A's packages show B's acknowledgement.
     */
    private void deliver(final Callable<ReplacingListOrderedSet<RemoteSendPackage>> sent, final Callable<Boolean> receivedByB) throws Exception {
        // The empty check comes first, so get(0) is only reached once the sent set has a package.
        TestApp.waitFor(() -> !sent.call().isEmpty() && sent.call().get(0).isSended());
        // B is another phone: its broadcasts are not for A's activity, which shares this process
        LocatorServiceController locatorServiceController = lc.getLocatorServiceController();
        // The receiver is a private field of LocatorServiceController, so it is read by
        // reflection.
        Field field = LocatorServiceController.class.getDeclaredField("locatorControllerActionsBroadcastReceiver");
        field.setAccessible(true);
        BroadcastReceiver receiverOfA = (BroadcastReceiver) field.get(locatorServiceController);
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(TestApp.context());
        // While unregistered, broadcasts sent by B's service do not reach A's activity.
        localBroadcastManager.unregisterReceiver(receiverOfA);
        try {
            TestApp.waitFor(() -> {
                serviceB.get().getServiceNetwork().getRemoteActionPullReceiver().pull();
                return receivedByB.call();
            });
        } finally {
            // The finally block re-registers the receiver with the locatorControllerActions action
            // even when B's wait throws.
            localBroadcastManager.registerReceiver(receiverOfA, new IntentFilter("locatorControllerActions"));
        }
        // The package is taken once, after B has the action, and only its receipt map is polled
        // afterwards.
        final RemoteSendPackage remoteSendPackage = sent.call().get(0);
        TestApp.waitFor(() -> {
            serviceA.get().getServiceNetwork().getRemoteActionPullReceiver().pull();
            TestApp.idle();
            // Boolean.TRUE.equals treats a missing entry for B as not yet received.
            return Boolean.TRUE.equals(remoteSendPackage.getWasReceivedByReceiver().get(new ConnectionData(B)));
        });
    }
}
