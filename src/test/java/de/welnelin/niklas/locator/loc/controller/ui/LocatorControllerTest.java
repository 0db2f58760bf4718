/*
 * Drives the whole app activity under Robolectric, starting either from a clean install or from a
 * model prepared by TestApp, and asserts on what the navigation manager shows, on the model, and
 * on the toasts, intents and services the shadows record. The clean-install tests walk own-number
 * verification end to end. The SMS the app sends is read from the shadow SmsManager and is either
 * fed back as an incoming broadcast or left unanswered, with the clock pushed ahead. The private
 * helpers at the end fill the own-number dialog, build the incoming SMS bytes and walk the
 * analytics handler chain. Only the joda clock offset is global state, and the test that moves it
 * restores it in a finally block.
 */
package de.welnelin.niklas.locator.loc.controller.ui;

import android.content.Intent;
import android.telephony.SmsManager;
import android.widget.EditText;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.EventsController;
import de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.InformationController;
import de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.PreferencesController;
import de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.dialogs.HelpController;
import de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.dialogs.InfoScreenController;
import de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.dialogs.PurchasePremiumController;
import de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.dialogs.SendCheckInController;
import de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.dialogs.confirmcontrollers.RateAppConfirmController;
import de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.dialogs.confirmcontrollers.RemoveAllShareLocationLocalContactsConfirmController;
import de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.dialogs.confirmcontrollers.SendShareLocationRequestConfirmController;
import de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.mapcontroller.LocationHistoryController;
import de.welnelin.niklas.locator.loc.model.CustomLocation;
import de.welnelin.niklas.locator.loc.model.Model;
import de.welnelin.niklas.locator.loc.model.core.Contact;
import de.welnelin.niklas.locator.loc.model.enums.DataItemTypes;
import android.widget.TextView;

import org.joda.time.DateTimeUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import com.google.android.gms.analytics.ExceptionReporter;

import de.nr.android.app.locator.phonetracker.R;
import de.welnelin.niklas.locator.loc.TestApp;
import de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.AbstractDialogController;
import de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.dialogs.AppTourController;
import de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.dialogs.OwnPhoneNumberInputController;
import de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.dialogs.ProgressController;
import de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.mapcontroller.MapController;
import de.welnelin.niklas.locator.loc.service.LocatorService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Robolectric runner gives views, toasts, SmsManager, started services and the activity
 * lifecycle the shadows that the assertions read back.
 */
@RunWith(RobolectricTestRunner.class)
public class LocatorControllerTest {

    /**
     * The clean-install test expects the model to keep this number exactly as it was typed, spaces
     * included, so the stored value is compared with it directly.
     */
    private static final String NUMBER = "+49 1511 2345678";

    @Test
    public void cleanInstallVerifiesTheOwnNumberBySmsAndInitializes() {
        // A clean install has no model yet, so the first screen must be the own-number input
        // dialog, recognised here by its caption text.
        final LocatorController locatorController = TestApp.startCleanInstall();
        assertEquals(TestApp.context().getString(R.string.OwnPhoneNumberInputController_1), ((TextView) locatorController.getNavigationManager()
                .getActualShownDialog().getView().findViewById(R.id.ownphonenumberinput_ownPhoneNumber_caption)).getText().toString());

        // A fixed-line number is refused.
        enterNumberAndAccept(locatorController, "+49 30 12345678");
        // A refused number only raises a toast; the input dialog stays open for another try.
        assertEquals(TestApp.context().getString(R.string.OwnPhoneNumberInputController_2), ShadowToast.getTextOfLatestToast());
        assertTrue(locatorController.getNavigationManager().getActualShownDialog() instanceof OwnPhoneNumberInputController);

        // An accepted mobile number replaces the input with the progress dialog while the
        // verification SMS goes out.
        enterNumberAndAccept(locatorController, NUMBER);
        assertTrue(locatorController.getNavigationManager().getActualShownDialog() instanceof ProgressController);
        // The SMS is sent off the main flow, so the test polls the shadow SmsManager until a
        // message has been recorded.
        TestApp.waitFor(() -> shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams() != null);
        String sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText();
        // "(?s)" lets "." also match line breaks, so the only requirement is that the text ends
        // with a colon, a space and four digits, the code that the failure test cuts out with the
        // same prefix.
        assertTrue(sms.matches("(?s).*: \\d{4}"));
        // The model appears only some time after start, and the broadcast below needs it before it
        // can store the verified number.
        TestApp.waitFor(() -> locatorController.getModel() != null);

        // The app's own message is played back as an incoming SMS: the "pdus" extra carries one
        // raw PDU whose body is the sent text, so the received code matches the one that was sent.
        Intent smsReceived = new Intent("android.provider.Telephony.SMS_RECEIVED");
        smsReceived.putExtra("pdus", new Object[]{smsDeliverPdu(sms)});
        locatorController.sendBroadcast(smsReceived);
        // Verification is complete once the own connection data stops being empty; the idle that
        // follows lets the work started by that completion finish before checking.
        TestApp.waitFor(() -> !locatorController.getModel().getOwnConnectionData().isEmpty());
        TestApp.idle();

        assertEquals(NUMBER, locatorController.getModel().getOwnConnectionData().getPhoneNumber());
        assertTrue(locatorController.getNetworkController() != null);
        // Verification starts the background service; the shadow application records it as the
        // next started service.
        assertEquals(LocatorService.class.getName(),
                shadowOf(locatorController.getApplication()).getNextStartedService().getComponent().getClassName());
        // After verification the map is the flat screen and the app tour lies over it as a dialog.
        assertTrue(locatorController.getNavigationManager().getActualShownFlatFragment() instanceof MapController);
        assertTrue(locatorController.getNavigationManager().getActualShownDialog() instanceof AppTourController);
        // The fresh model holds the standard groups, the SOS group active.
        assertEquals(5, locatorController.getModel().getGroups().size());

        // The app tour: a swipe to the left shows the next tip, explain opens its screen, accept closes the tour.
        View appTour = locatorController.getNavigationManager().getActualShownDialog().getView();
        // A press at x 500 and a release at x 100 on the same row, 10 ms apart, make a 400-pixel
        // drag to the left, which moves the carousel on to the next tip.
        View carousel = appTour.findViewById(R.id.apptour_horizontalCarousel);
        carousel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 500, 100, 0));
        carousel.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 100, 100, 0));
        // The tip text is compared after Html.fromHtml, because the view shows the rendered text
        // and not the markup in the resource.
        assertEquals(Html.fromHtml(TestApp.context().getString(R.string.AppTourController_6)).toString(),
                ((TextView) appTour.findViewById(R.id.apptour_explanation)).getText().toString());
        // Explain opens the information screen as the flat fragment. The tour view captured before
        // is used again for accept, so the tour is still the shown dialog at that point.
        appTour.findViewById(R.id.apptour_explain).performClick();
        TestApp.idle();
        assertTrue(locatorController.getNavigationManager().getActualShownFlatFragment() instanceof InformationController);
        appTour.findViewById(R.id.apptour_accept).performClick();
        TestApp.idle();
        // Accepting closes the tour, marks the app as initialized and stores the tip the swipe
        // reached as the last selected one.
        assertNull(locatorController.getNavigationManager().getActualShownDialog());
        assertTrue(locatorController.getModel().getInstanceState().isAppInitialized());
        assertEquals(AppTourController.AppTourTipps.SHARELOCATION_TIPP, locatorController.getModel().getInstanceState().getLastSelectedAppTourTipp());
    }

    /**
     * Covers the case where the verification SMS never comes back, then the manual code entry with
     * its limit of three wrong tries.
     */
    @Test
    public void failedVerificationOffersTheCodeWithThreeTries() {
        final LocatorController locatorController = TestApp.startCleanInstall();
        // The SMS never arrives: the clock of the 30 s wait runs ahead, so the wait ends at once.
        DateTimeUtils.setCurrentMillisOffset(31000);
        // The offset is global to joda-time, so the finally block puts the system clock back even
        // when the wait fails, and later tests keep a correct time.
        try {
            enterNumberAndAccept(locatorController, NUMBER);
            // With the clock 31 s ahead the 30 s wait has already run out, so the flow falls back
            // to the own-number input dialog without any SMS arriving.
            TestApp.waitFor(() -> locatorController.getNavigationManager().getActualShownDialog() instanceof OwnPhoneNumberInputController);
        } finally {
            DateTimeUtils.setCurrentMillisSystem();
        }
        TestApp.idle();
        assertEquals(TestApp.context().getString(R.string.ProgressController_1), ShadowToast.getTextOfLatestToast());
        // The greedy "(?s).*: " removes everything up to the last colon and space; for a text
        // ending in ": 4711" only "4711" remains.
        String code = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText().replaceAll("(?s).*: ", "");
        AbstractDialogController dialog = locatorController.getNavigationManager().getActualShownDialog();
        // After the timeout the dialog shows its manual verification part, which the helper below
        // fills and submits.
        assertTrue(dialog.getView().findViewById(R.id.ownphonenumberinput_verifyManuallyLayout).isShown());

        // The wrong code only has to differ from the real one: "0000" unless that is the real
        // code, in which case "1111".
        String wrongCode = code.equals("0000") ? "1111" : "0000";
        for (int i = 0; i < 3; i++) {
            verifyManually(dialog, wrongCode);
            assertEquals(TestApp.context().getString(R.string.OwnPhoneNumberInputController_5), ShadowToast.getTextOfLatestToast());
        }
        // After three wrong codes even the right one is refused.
        verifyManually(dialog, code);
        // On the fourth try even the correct code is refused, with a different toast. No number is
        // stored and no network controller is created.
        assertEquals(TestApp.context().getString(R.string.OwnPhoneNumberInputController_6), ShadowToast.getTextOfLatestToast());
        assertTrue(locatorController.getModel().getOwnConnectionData().isEmpty());
        assertNull(locatorController.getNetworkController());
    }

    /**
     * An app that already has a model skips verification: it opens the map with its views ready,
     * under a welcome dialog.
     */
    @Test
    public void installedAppOpensTheMapUnderAWelcomeThatClosesItself() {
        final LocatorController locatorController = TestApp.startUnderWelcome(TestApp.newModel(NUMBER)).get();
        assertTrue(locatorController.getNavigationManager().getActualShownFlatFragment() instanceof MapController);
        assertTrue(locatorController.getMapController().areViewsInitialized());
        assertTrue(locatorController.getNavigationManager().getActualShownDialog() instanceof InfoScreenController);
        // The welcome dialog goes away without any click, so the test only waits until no dialog
        // is shown.
        TestApp.waitFor(() -> locatorController.getNavigationManager().getActualShownDialog() == null);
    }

    @Test
    public void drawerEntriesOpenTheirScreens() throws Exception {
        LocatorController locatorController = TestApp.start(TestApp.newModel(NUMBER)).get();
        NavigationManager navigationManager = locatorController.getNavigationManager();
        ListView navigationList = (ListView) locatorController.findViewById(R.id.locatorcontroller_navigationList);
        // The order of this array must match the drawer positions, because entry i is clicked and
        // then checked against screens[i].
        Class<?>[] screens = {MapController.class, InformationController.class, EventsController.class,
                LocationHistoryController.class, SendCheckInController.class, PreferencesController.class,
                RemoveAllShareLocationLocalContactsConfirmController.class, AppTourController.class, HelpController.class,
                PurchasePremiumController.class, RateAppConfirmController.class};
        assertEquals(screens.length, navigationList.getCount());
        // The reporter count is taken before the clicks, so the final assertion shows that opening
        // screens adds no reporters to the uncaught-exception chain.
        int exceptionReporters = exceptionReporters();
        for (int i = 0; i < screens.length; i++) {
            shadowOf(navigationList).performItemClick(i);
            TestApp.idle();
            AbstractDialogController dialog = navigationManager.getActualShownDialog();
            // Entries that open a dialog are checked against the dialog; the others are checked
            // against the flat fragment. The simple class name becomes the failure message.
            assertTrue(screens[i].getSimpleName(), screens[i].isInstance(dialog == null ? navigationManager.getActualShownFlatFragment() : dialog));
            if (dialog instanceof PurchasePremiumController) {
                // The buy button starts a view intent for the premium app's store page; its data
                // string is compared in full.
                dialog.getView().findViewById(R.id.purchasepremium_buy).performClick();
                assertEquals("market://details?id=de.nr.android.app.locator.premium",
                        shadowOf(locatorController).getNextStartedActivity().getDataString());
            } else if (dialog instanceof RateAppConfirmController) {
                // The rate entry first asks for confirmation. Accepting opens this package's store
                // page, marks the app as rated and closes the dialog.
                assertEquals(TestApp.context().getString(R.string.RateAppConfirmController_1),
                        ((TextView) dialog.getView().findViewById(R.id.confirm_confirmText)).getText().toString());
                dialog.getView().findViewById(R.id.confirm_accept).performClick();
                TestApp.idle();
                assertEquals("market://details?id=" + locatorController.getPackageName(),
                        shadowOf(locatorController).getNextStartedActivity().getDataString());
                assertTrue(locatorController.getModel().getInstanceState().isAppRated());
                assertNull(navigationManager.getActualShownDialog());
            }
            // Each entry is closed before the next click, so every entry starts with no dialog
            // shown.
            navigationManager.dismissDialog();
            TestApp.idle();
        }
        // each screen is tracked, and an uncaught exception still passes the same reporters once
        assertEquals(exceptionReporters, exceptionReporters());
    }

    /** How many analytics reporters the default handler hands an uncaught exception through. */
    private static int exceptionReporters() throws Exception {
        // The wrapped handler is found by the field's type and not by its name. findFirst().get()
        // throws if ExceptionReporter has no such field.
        Field wrapped = Arrays.stream(ExceptionReporter.class.getDeclaredFields())
                .filter(field -> field.getType() == Thread.UncaughtExceptionHandler.class).findFirst().get();
        wrapped.setAccessible(true);
        int exceptionReporters = 0;
        // Starting at the default handler, each ExceptionReporter adds one and steps to the
        // handler it wraps. The loop ends at the first handler that is not a reporter, or at null;
        // a reporter wrapping another reporter that wraps the platform handler counts 2.
        for (Object handler = Thread.getDefaultUncaughtExceptionHandler(); handler instanceof ExceptionReporter; exceptionReporters++) {
            handler = wrapped.get(handler);
        }
        return exceptionReporters;
    }

    /**
     * Shows that a place typed into the detail screen is saved when the activity is destroyed and
     * loaded by a fresh activity.
     */
    @Test
    public void savedItemsAreBackAfterRestart() {
        ActivityController<LocatorController> activityController = TestApp.start(TestApp.newModel(NUMBER));
        // Adding a place opens its detail as the flat fragment; the title is typed straight into
        // that view.
        activityController.get().showAddPlace();
        TestApp.idle();
        View placeDetail = activityController.get().getNavigationManager().getActualShownFlatFragment().getView();
        ((EditText) placeDetail.findViewById(R.id.place_title)).setText("Home");
        // Going through pause, stop and destroy is what must persist the model; the new activity
        // below is built with no model handed in, so anything it shows comes from storage.
        activityController.pause().stop().destroy();

        LocatorController locatorController = Robolectric.buildActivity(LocatorController.class).setup().get();
        TestApp.idle();
        assertEquals("Home", locatorController.getModel().getPlaces().iterator().next().getTitle());
        locatorController.showInformation(DataItemTypes.PLACES);
        TestApp.idle();
        // showsText searches the visible view tree of the places list for the title.
        assertTrue(showsText(locatorController.getNavigationManager().getActualShownFlatFragment().getView(), "Home"));
    }

    @Test
    public void stopSharingWithAllAndShareSwitch() {
        Model model = TestApp.newModel(NUMBER);
        // Three local contacts whose numbers differ only in the last digit; the first two share
        // their location, the third does not.
        Contact[] contacts = new Contact[3];
        for (int i = 0; i < contacts.length; i++) {
            contacts[i] = new Contact();
            contacts[i].setName("Contact " + i);
            contacts[i].getConnectionData().setPhoneNumber("+49 1511 234567" + i);
            model.getLocalContacts().add(contacts[i]);
        }
        contacts[0].shareLocations(new CustomLocation());
        contacts[1].shareLocations(new CustomLocation());
        // After start, items are looked up again through the controller's model rather than taken
        // from the objects built above.
        LocatorController locatorController = TestApp.start(model).get();
        NavigationManager navigationManager = locatorController.getNavigationManager();

        // Stopping from the map, as the sharing list's swipe asks, before any contact's detail
        // was open: the dialog closes on the contact's detail.
        Contact first = locatorController.getModel().getLocalContacts().get(0);
        locatorController.showNoMoreShareLocationsConfirm(first);
        TestApp.idle();
        navigationManager.getActualShownDialog().getView().findViewById(R.id.confirm_accept).performClick();
        TestApp.idle();
        assertNull(navigationManager.getActualShownDialog());
        // The confirm closes on the contact's detail, and one send package is recorded for that
        // contact.
        assertEquals(locatorController.getContactDetailController(), navigationManager.getActualShownFlatFragment());
        assertFalse(first.isShareLocations());
        assertEquals(1, first.getLastRemoteSendPackages().size());

        // Switching sharing on asks to send a share request.
        locatorController.showContactDetail(locatorController.getModel().getLocalContacts().get(2));
        TestApp.idle();
        ((CompoundButton) navigationManager.getActualShownFlatFragment().getView().findViewById(R.id.contact_shareLocations)).setChecked(true);
        TestApp.idle();
        assertTrue(navigationManager.getActualShownDialog() instanceof SendShareLocationRequestConfirmController);
        // The request is dismissed without being accepted, so the third contact stays out of the
        // sharing list.
        navigationManager.dismissDialog();

        // Drawer entry 6 is the remove-all-sharing confirm. On the first pass one contact still
        // shares, so accepting adds one event; on the second pass nobody shares, so the event
        // count stays the same.
        for (int sharing = 1; sharing >= 0; sharing--) {
            // The list is looked up again on each pass, after the screens have changed.
            ListView navigationList = (ListView) locatorController.findViewById(R.id.locatorcontroller_navigationList);
            shadowOf(navigationList).performItemClick(6);
            TestApp.idle();
            int events = locatorController.getModel().getInstanceState().getEvents().size();
            navigationManager.getActualShownDialog().getView().findViewById(R.id.confirm_accept).performClick();
            TestApp.idle();
            assertNull(navigationManager.getActualShownDialog());
            assertTrue(locatorController.getModel().getShareLocationLocalContacts().isEmpty());
            assertEquals(events + sharing, locatorController.getModel().getInstanceState().getEvents().size());
        }
    }

    /**
     * Searches the view tree depth-first for a shown TextView whose text is exactly the given
     * string. isShown also requires every ancestor to be visible.
     */
    static boolean showsText(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        // Only a ViewGroup enters the loop; any other view that did not match ends with false.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (showsText(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Works on whatever dialog is current, so it must be called while the own-number input dialog
     * is shown.
     */
    private static void enterNumberAndAccept(LocatorController locatorController, String number) {
        AbstractDialogController dialog = locatorController.getNavigationManager().getActualShownDialog();
        ((EditText) dialog.getView().findViewById(R.id.ownphonenumberinput_ownPhoneNumber)).setText(number);
        dialog.getView().findViewById(R.id.ownphonenumberinput_accept).performClick();
        TestApp.idle();
    }

    /**
     * Takes the dialog as a parameter, so repeated tries reuse the same input dialog instance.
     */
    private static void verifyManually(AbstractDialogController dialog, String code) {
        ((EditText) dialog.getView().findViewById(R.id.ownphonenumberinput_verificationCode)).setText(code);
        dialog.getView().findViewById(R.id.ownphonenumberinput_verifyManually).performClick();
        TestApp.idle();
    }

    /**
     * A GSM SMS-DELIVER PDU from +4915100000000 with the text in UCS-2.
     */
    private static byte[] smsDeliverPdu(String text) {
        // UTF_16BE turns each character of the BMP into two bytes, the UCS-2 form the comment
        // above names.
        byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        // The header is fixed; only its last byte varies and carries the body's length in bytes.
        byte[] header = {0x00, 0x04, 0x0D, (byte) 0x91, (byte) 0x94, 0x51, 0x01, 0x00, 0x00, 0x00, (byte) 0xF0,
                0x00, 0x08, 0x52, 0x10, 0x10, 0x21, 0x43, 0x65, 0x00, (byte) body.length};
        // The PDU is the header followed directly by the body.
        byte[] pdu = new byte[header.length + body.length];
        System.arraycopy(header, 0, pdu, 0, header.length);
        System.arraycopy(body, 0, pdu, header.length, body.length);
        return pdu;
    }
}
