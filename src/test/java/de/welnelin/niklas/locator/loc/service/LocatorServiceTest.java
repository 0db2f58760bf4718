/*
 * Runs two phones, A and B, in one Robolectric process against a local mediator server whose data
 * comes from the app's raw resources, with the Play Services availability check shadowed. Apps
 * start through TestApp; each service start request is popped from the shadow application's
 * started-service queue and run with RemoteActionExchangeTest.startService. Asynchronous delivery
 * is awaited with TestApp.waitFor loops that also pull or tick, so progress does not depend on the
 * service timers alone. The @After method destroys whichever services were started and stops the
 * server without checking it, so each test starts the server first.
 */
package de.welnelin.niklas.locator.loc.service;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.EditText;

import com.google.android.gms.maps.model.LatLng;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.lang.reflect.Method;

import de.nr.android.app.locator.phonetracker.R;
import de.welnelin.niklas.locator.loc.TestApp;
import de.welnelin.niklas.locator.loc.controller.ui.LocatorController;
import de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.datadetailcontrollers.PlaceDetailController;
import de.welnelin.niklas.locator.loc.model.LinkedContact;
import de.welnelin.niklas.locator.loc.model.Model;
import de.welnelin.niklas.locator.loc.model.core.Contact;
import de.welnelin.niklas.locator.loc.model.core.NotificationZone;
import de.welnelin.niklas.locator.loc.model.core.Place;
import de.welnelin.niklas.locator.loc.service.network.pullreceiver.RemoteActionExchangeTest;
import de.welnelin.niklas.locator.loc.shared.persistence.ModelPersistence;
import de.welnelin.niklas.locator.loc.util.ConversionUtils;
import replacements.mediator.MediatorServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Issue 7: the started service receives what waits for the own number, notifies, hands it to the
 * activity, raises zone alerts and sends the own position to the contacts one shares with.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LocatorServiceTest.ShadowPlayServices.class, instrumentedPackages = {"com.google.android.gms.common"})
public class LocatorServiceTest {

    // The own numbers of the two model instances that exchange data through the mediator.
    private static final String A = "+49 151 11111111";
    private static final String B = "+49 151 22222222";
    // The position of B's check-in and the centre of the zone; B's shared position on A's side,
    // 52.5200/13.4100, lies about 0.002 degrees from it.
    private static final LatLng ALEXANDERPLATZ = new LatLng(52.5219, 13.4132);

    // Replaces the Play Services availability check so it answers 0 to every call; the
    // instrumentedPackages entry on the class lets Robolectric instrument that package so the
    // shadow takes effect.
    @Implements(com.google.android.gms.common.zzc.class)
    public static class ShadowPlayServices {
        @Implementation
        protected int isGooglePlayServicesAvailable(Context context) {
            return 0;
        }
    }

    private MediatorServer mediatorServer;
    private ServiceController<LocatorService> serviceA;
    private ServiceController<LocatorService> serviceB;

    // Each service is only started on some paths of a test, hence the null checks.
    @After
    public void stop() {
        if (serviceA != null) {
            serviceA.destroy();
        }
        if (serviceB != null) {
            serviceB.destroy();
        }
        mediatorServer.stop();
    }

    /** One round of the service's timer. */
    private static void tick(ServiceController<LocatorService> service) throws Exception {
        // performPeriodicActions is private, so it is looked up and opened by reflection, which
        // lets one timer round run on demand.
        Method performPeriodicActions = LocatorService.class.getDeclaredMethod("performPeriodicActions");
        performPeriodicActions.setAccessible(true);
        performPeriodicActions.invoke(service.get());
    }

    /**
     * Issue 15: A sends B a place while B's app is closed and B's service runs; B opens the app by
     * the notification's tap and finds the place.
     */
    @Test
    public void whatTheServiceReceivesWhileTheAppIsClosedIsInTheAppWhenItOpens() throws Exception {
        mediatorServer = MediatorServer.start(new File("src/main/res/raw"));
        Model a = TestApp.newModel(A);
        // A gets B as a contact and a place addressed to that contact, which the send below
        // delivers.
        RemoteActionExchangeTest.place(a, RemoteActionExchangeTest.contact(a, B, false));
        ActivityController<LocatorController> appOfA = TestApp.start(a);
        // Pops the service start request of A's app from the queue, so that the next pop after B's
        // app starts returns B's request.
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        final Place placeOfA = appOfA.get().getModel().getPlaces().get(0);
        appOfA.get().showPlaceDetail(placeOfA);
        TestApp.idle();
        appOfA.get().findViewById(R.id.place_send).performClick();
        // Waits until the first send package exists and is marked as sent, so the place is held by
        // the mediator before A's app is destroyed.
        TestApp.waitFor(() -> !placeOfA.getLastRemoteSendPackages().isEmpty() && placeOfA.getLastRemoteSendPackages().get(0).isSended());
        appOfA.pause().stop().destroy();

        Model b = TestApp.newModel(B);
        RemoteActionExchangeTest.contact(b, A, false);
        // B's app is started and closed at once, which leaves B's service as the only receiver.
        TestApp.start(b).pause().stop().destroy();
        // B's service, started by B's app, receives the place after the app is closed (on its own
        // timer's thread or in this pull) and saves it
        serviceB = RemoteActionExchangeTest.startService(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        // Each round pulls once more and reloads the persisted model; the loop ends only when a
        // received place has been saved to storage.
        TestApp.waitFor(() -> {
            serviceB.get().getServiceNetwork().getRemoteActionPullReceiver().pull();
            Model saved = new ModelPersistence(TestApp.context()).loadModel();
            return saved != null && !saved.getPlaces().isEmpty();
        });
        assertEquals("Place received", RemoteActionExchangeTest.notificationTitle());

        // Starting the activity with the notification's tap intent must load the saved model and
        // open that place's detail.
        LocatorController appOfB = Robolectric.buildActivity(LocatorController.class, RemoteActionExchangeTest.notificationTap()).setup().get();
        TestApp.idle();
        assertEquals("Meeting point", appOfB.getModel().getPlaces().get(0).getTitle());
        PlaceDetailController shown = (PlaceDetailController) appOfB.getNavigationManager().getActualShownFlatFragment();
        assertEquals("Meeting point", ((EditText) shown.getView().findViewById(R.id.place_title)).getText().toString());
    }

    @Test
    public void serviceReceivesNotifiesAlertsAndSendsTheOwnPosition() throws Exception {
        mediatorServer = MediatorServer.start(new File("src/main/res/raw"));
        // B checks in at A from B's phone; then A's app starts
        Model b = TestApp.newModel(B);
        RemoteActionExchangeTest.contact(b, A, false);
        b.getInstanceState().getMyCustomLocation().setLatLng(ALEXANDERPLATZ, "Alexanderplatz");
        ActivityController<LocatorController> appOfB = TestApp.start(b);
        // Discards the service request of B's app so that A's service request is the next one
        // popped.
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        final LinkedContact a = new LinkedContact(appOfB.get().getModel().getLocalContacts().get(0));
        appOfB.get().sendCheckIn(a);
        // Waits until the check-in has been sent before B's app is destroyed.
        TestApp.waitFor(() -> a.getContact().getLastRemoteSendPackages().get(0).isSended());
        appOfB.pause().stop().destroy();

        Model model = TestApp.newModel(A);
        // A's contact for B is created with the flag set to true, and gets a position inside the
        // zone used further below.
        Contact bOfA = RemoteActionExchangeTest.contact(model, B, true);
        bOfA.getLocation().setLatLng(new LatLng(52.5200, 13.4100), "");
        ActivityController<LocatorController> app = TestApp.start(model);
        final LocatorController lc = app.get();
        // The first start request made by A's app must target LocatorService.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(LocatorService.class.getName(), started.getComponent().getClassName());
        serviceA = RemoteActionExchangeTest.startService(started);

        // the check-in: notification, activity's model and events, and the notification's tap
        TestApp.waitFor(() -> lc.getModel().getInstanceState().getCheckIns().size() == 1);
        TestApp.waitFor(() -> "Check-in received".equals(RemoteActionExchangeTest.notificationTitle()));
        // The check-in's event carries the address given to B's position above.
        assertTrue(lc.getModel().getInstanceState().getEvents().stream().anyMatch(event -> event.getSubtext().contains("Alexanderplatz")));
        Intent tap = RemoteActionExchangeTest.notificationTap();
        // The events screen is shown first, so the tap intent must switch to the map and centre it
        // on the check-in.
        lc.showEvents();
        app.newIntent(tap);
        TestApp.idle();
        assertEquals(lc.getMapController(), lc.getNavigationManager().getActualShownFlatFragment());
        assertEquals(ALEXANDERPLATZ.latitude, lc.getMapController().getGoogleMap().getCameraPosition().target.latitude, 1e-6);

        // a zone switched on in the app alerts on B's shared position inside it, and is switched off
        final NotificationZone zone = new NotificationZone();
        zone.setTitle("Mitte");
        zone.getLocation().setLatLng(ALEXANDERPLATZ, "");
        zone.setNotifyOnEntering(true);
        zone.getMonitoredContacts().linkNewContact(bOfA);
        lc.getModel().getNotificationZones().add(zone);
        // The zone reaches the service only through this broadcast; the wait below makes sure the
        // service holds it before tick runs the zone check.
        lc.getLocatorServiceController().broadcastUpdateNotificationZone(zone);
        TestApp.waitFor(() -> serviceA.get().getLocatorServiceModel().getNotificationZones().size() == 1);
        tick(serviceA);
        // The zone check alerts on B's position and then switches the zone off, so deactivation
        // marks the alert; the notification title names the zone.
        TestApp.waitFor(() -> zone.isDeactivated());
        assertTrue(RemoteActionExchangeTest.notificationTitle().contains("Mitte"));

        // the own position goes to B, who shares with A
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(48.1372);
        fix.setLongitude(11.5761);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) lc.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // A fresh model for B in which A shares its position, started from its own intent rather
        // than from the queue.
        Model modelOfB = TestApp.newModel(B);
        RemoteActionExchangeTest.contact(modelOfB, A, true);
        serviceB = RemoteActionExchangeTest.startService(RemoteActionExchangeTest.startIntent(modelOfB));
        final Contact aOfB = serviceB.get().getLocatorServiceModel().getLocalContacts().get(0);
        // Each round runs A's timer, which sends the latest fix, then pulls on B, until B's
        // contact for A holds the fix's latitude.
        TestApp.waitFor(() -> {
            tick(serviceA);
            serviceB.get().getServiceNetwork().getRemoteActionPullReceiver().pull();
            return aOfB.getLocation().getLatLng() != null && Math.abs(aOfB.getLocation().getLatLng().latitude - 48.1372) < 1e-6;
        });

        // a notification's request code from an id whose leading number is shorter than nine digits
        assertEquals(42, ConversionUtils.convertLeadingPartOfLongToInt(42));
    }
}
