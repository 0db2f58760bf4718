/*
 * Runs the whole user interface as one activity. It loads the model through PersistenceController
 * and asks for the own phone number when none is stored. Only after that does it build
 * NetworkController and LocatorServiceController and show the first screen. Top-level screens are
 * fragments kept alive in one content frame: showFlatFragment hides the shown one and shows or
 * adds the next, while NavigationManager records which screen and which dialog are current. Before
 * a screen switches item, and before the model is saved in onPause, the shown screen and dialog
 * write their pending edits into the model; updateData then reads the model back into them. Drawer
 * clicks, intent actions and calls from other controllers end in the show, dialog and action
 * methods here, which share the model and the current-screen state.
 */
package de.welnelin.niklas.locator.loc.controller.ui;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.ArrayList;
import java.util.List;

import de.nr.android.app.locator.phonetracker.R;
import de.welnelin.niklas.locator.loc.controller.network.NetworkController;
import de.welnelin.niklas.locator.loc.controller.persistence.PersistenceController;
import de.welnelin.niklas.locator.loc.controller.service.LocatorServiceController;
import de.welnelin.niklas.locator.loc.controller.tracking.TrackingController;
import de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.AbstractDialogController;
import de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.AbstractFlatFragmentController;
import de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.EventsController;
import de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.InformationController;
import de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.PreferencesController;
import de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.datadetailcontrollers.ContactDetailController;
import de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.datadetailcontrollers.ConversationDetailController;
import de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.datadetailcontrollers.EmergencyCallDetailController;
import de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.datadetailcontrollers.GroupDetailController;
import de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.datadetailcontrollers.MessagesDetailController;
import de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.datadetailcontrollers.NotificationZoneDetailController;
import de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.datadetailcontrollers.PlaceDetailController;
import de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.dialogs.AddManualBlockedSenderController;
import de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.dialogs.AppTourController;
import de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.dialogs.ContactSelectController;
import de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.dialogs.ContactToShareLocationSelectController;
import de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.dialogs.DetailShowImageController;
import de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.dialogs.GroupSelectController;
import de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.dialogs.GroupToShareLocationSelectController;
import de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.dialogs.HelpController;
import de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.dialogs.ImageActionChooserController;
import de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.dialogs.InfoScreenController;
import de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.dialogs.LocationpickerMapController;
import de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.dialogs.OwnPhoneNumberInputController;
import de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.dialogs.ProgressController;
import de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.dialogs.PurchasePremiumController;
import de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.dialogs.QuickCreateController;
import de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.dialogs.SendCheckInController;
import de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.dialogs.confirmcontrollers.EmergencyCallSendConfirmController;
import de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.dialogs.confirmcontrollers.NoMoreShareLocationsConfirmController;
import de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.dialogs.confirmcontrollers.RateAppConfirmController;
import de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.dialogs.confirmcontrollers.ReloadContactsAndGroupsConfirmController;
import de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.dialogs.confirmcontrollers.ReloadContactsConfirmController;
import de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.dialogs.confirmcontrollers.RemoveAllDataItemsConfirmController;
import de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.dialogs.confirmcontrollers.RemoveAllShareLocationLocalContactsConfirmController;
import de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.dialogs.confirmcontrollers.RemoveDataItemConfirmController;
import de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.dialogs.confirmcontrollers.SendShareLocationRequestConfirmController;
import de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.dialogs.confirmcontrollers.ShareLocationConfirmController;
import de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.dialogs.sendstatuscontrollers.SendStatusController;
import de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.mapcontroller.LocationHistoryController;
import de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.mapcontroller.MapController;
import de.welnelin.niklas.locator.loc.model.CustomBitmap;
import de.welnelin.niklas.locator.loc.model.CustomLocation;
import de.welnelin.niklas.locator.loc.model.Event;
import de.welnelin.niklas.locator.loc.model.LinkedContact;
import de.welnelin.niklas.locator.loc.model.LinkedContacts;
import de.welnelin.niklas.locator.loc.model.LocationHistoryPoint;
import de.welnelin.niklas.locator.loc.model.Model;
import de.welnelin.niklas.locator.loc.model.core.Contact;
import de.welnelin.niklas.locator.loc.model.core.Conversation;
import de.welnelin.niklas.locator.loc.model.core.EmergencyCall;
import de.welnelin.niklas.locator.loc.model.core.Group;
import de.welnelin.niklas.locator.loc.model.core.NotificationZone;
import de.welnelin.niklas.locator.loc.model.core.Place;
import de.welnelin.niklas.locator.loc.model.enums.DataItemTypes;
import de.welnelin.niklas.locator.loc.model.holder.RemoteInformationHolder;
import de.welnelin.niklas.locator.loc.model.interfaces.Groupingable;
import de.welnelin.niklas.locator.loc.model.interfaces.Imageable;
import de.welnelin.niklas.locator.loc.model.interfaces.Listable;
import de.welnelin.niklas.locator.loc.model.interfaces.OnMapLocateable;
import de.welnelin.niklas.locator.loc.model.remotedtos.RemoteSendPackage;
import de.welnelin.niklas.locator.loc.service.LocatorService;
import de.welnelin.niklas.locator.loc.shared.LocalizedStrings;
import de.welnelin.niklas.locator.loc.shared.PushNotification;
import de.welnelin.niklas.locator.loc.shared.ui.LocatorControllerActions;
import de.welnelin.niklas.locator.loc.util.ReplacingListOrderedSet;
import replacements.ads.CommercialStandIn;

/**
 * The app's only activity. It owns the model and the controllers, shows the top-level screens in
 * its content frame (one at a time, switched by hide and show) and at most one dialog, and starts
 * the background service once the own phone number is known.
 */
public class LocatorController extends AppCompatActivity {

    /**
     * Application id of the premium package, the one PurchasePremiumController sends the user to.
     */
    private static final String PREMIUM_PACKAGE = "de.nr.android.app.locator.premium";

    /**
     * Entries of the navigation drawer, in their order.
     */
    private static final int[] NAVIGATION_ENTRIES = {R.string.LocatorController_navigation_map,
            R.string.LocatorController_navigation_information, R.string.LocatorController_navigation_events,
            R.string.LocatorController_navigation_locationHistory, R.string.LocatorController_navigation_sendCheckIn,
            R.string.LocatorController_navigation_preferences, R.string.LocatorController_navigation_noMoreShareLocations,
            R.string.LocatorController_navigation_appTour, R.string.LocatorController_navigation_help,
            R.string.LocatorController_navigation_purchasePremium, R.string.LocatorController_navigation_rateApp};

    /**
     * Volatile, so a model set by setModel on one thread is seen by every thread that reads the
     * field. It stays null when loading finds nothing, until setModel gives it a value.
     */
    private volatile Model model;
    /**
     * Tracks the shown screen and the shown dialog. It is final and built with the activity, so
     * listeners and getters can reach it even before onCreate has finished.
     */
    private final NavigationManager navigationManager = new NavigationManager();
    private PersistenceController persistenceController;
    private TrackingController trackingController;
    /**
     * Null until initializeRemainingAfterPhoneNumberVerified runs, which is why onNewIntent and
     * onDestroy test it. Each call of that method replaces it with a new instance.
     */
    private NetworkController networkController;
    /**
     * Created only at the first initialization and kept across later ones. onStop and onDestroy
     * skip it while it is null.
     */
    private LocatorServiceController locatorServiceController;

    private DrawerLayout drawerLayout;
    private Spinner selectActiveGroup;
    /**
     * Starts empty. requestSelectActiveGroup fills it with the model's groups, and the spinner's
     * selection writes the chosen group back as the active one.
     */
    private ArrayAdapter<Group> activeGroupsAdapter;

    /**
     * Each screen is created once per activity and reused, so it keeps its fragment and views
     * between switches. Only the item it shows changes.
     */
    private MapController mapController;
    private InformationController informationController;
    private EventsController eventsController;
    private PreferencesController preferencesController;
    private LocationHistoryController locationHistoryController;
    private ContactDetailController contactDetailController;
    private GroupDetailController groupDetailController;
    private NotificationZoneDetailController notificationZoneDetailController;
    private PlaceDetailController placeDetailController;
    private EmergencyCallDetailController emergencyCallDetailController;
    private ConversationDetailController conversationDetailController;
    private MessagesDetailController messagesDetailController;

    /**
     * Replays the screen that was shown last, when the app is initialized again.
     */
    private CustomInstanceState.ActionToPerformToGetCurrentState actionToPerformToGetCurrentState;
    /**
     * Counts calls of showCommercialFrequently for this activity instance. It is not stored in the
     * model, so it starts at zero again with each new activity.
     */
    private int commercialRequests;

    /**
     * True only when the running application id equals PREMIUM_PACKAGE. The drawer uses it to drop
     * the premium entry, and showCommercialFrequently uses it to suppress commercials.
     */
    public static boolean checkIfIsPremiumPackage(Context context) {
        return PREMIUM_PACKAGE.equals(context.getPackageName());
    }

    /**
     * Order matters here. The layout comes first, then the controllers and the drawer that look
     * views up in it, then the model. A missing model, or one without own connection data, leads
     * to the phone number dialog instead of the screens.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Strings are read in enum initialisers, so the context is set before anything else.
        LocalizedStrings.setContext(this);
        // The UI controllers cannot be re-created by the fragment manager, so no state is restored.
        super.onCreate(null);
        // Must run before initializeNavigationDrawer and onBackPressed look up the drawer and the
        // list by id, or findViewById finds nothing.
        setContentView(R.layout.locatorcontroller_view);

        persistenceController = new PersistenceController(this);
        trackingController = new TrackingController(this);
        // The screens exist before the drawer so that a click can reach them. Clicks are still
        // ignored until the own number is known.
        createFlatFragmentControllers();
        initializeNavigationDrawer();
        // Relies on getSupportActionBar, which returns null when the theme has no action bar, so
        // the theme must provide one.
        initializeSelectActiveGroup();

        // A null result and an empty own connection data are handled alike. Neither network nor
        // screens are started, only the number input.
        model = persistenceController.loadModel();
        if (model == null || model.getOwnConnectionData().isEmpty()) {
            showOwnPhoneNumberInput(null, null);
        } else {
            // Starts the network, the service and the first screen. Both its replay and its app
            // tour read the model loaded just above.
            initializeRemainingAfterPhoneNumberVerified();
            if (model.getInstanceState().isAppInitialized()) {
                // A welcome over the last screen, closing by itself.
                InfoScreenController infoScreenController = new InfoScreenController();
                infoScreenController.setAutocloseAfterDelay(true);
                // The welcome and the app tour exclude each other, since the tour needs
                // isAppInitialized to be false and the welcome needs it true.
                showDialog(infoScreenController);
            }
        }
    }

    /**
     * Only constructs the controllers. None is added to the fragment manager until
     * showFlatFragment first shows it.
     */
    private void createFlatFragmentControllers() {
        mapController = new MapController();
        informationController = new InformationController();
        eventsController = new EventsController();
        preferencesController = new PreferencesController();
        locationHistoryController = new LocationHistoryController();
        contactDetailController = new ContactDetailController();
        groupDetailController = new GroupDetailController();
        notificationZoneDetailController = new NotificationZoneDetailController();
        placeDetailController = new PlaceDetailController();
        emergencyCallDetailController = new EmergencyCallDetailController();
        conversationDetailController = new ConversationDetailController();
        messagesDetailController = new MessagesDetailController();
    }

    private void initializeNavigationDrawer() {
        drawerLayout = (DrawerLayout) findViewById(R.id.locatorcontroller_drawerLayout);
        // Holds the resource ids actually listed, so a list position maps to its entry even when
        // the premium entry is left out. In the premium package, position 9 is the rate app entry,
        // not purchase premium.
        final List<Integer> navigationEntries = new ArrayList<Integer>();
        List<String> navigationTexts = new ArrayList<String>();
        for (int navigationEntry : NAVIGATION_ENTRIES) {
            // Premium is offered only in the free package.
            if (navigationEntry != R.string.LocatorController_navigation_purchasePremium || !checkIfIsPremiumPackage(this)) {
                navigationEntries.add(navigationEntry);
                navigationTexts.add(getString(navigationEntry));
            }
        }
        ListView navigationList = (ListView) findViewById(R.id.locatorcontroller_navigationList);
        // Texts and navigationEntries are filled in the same loop, so their positions match one to
        // one.
        navigationList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, navigationTexts));
        navigationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The drawer closes on every click, even when the navigation is then ignored
                // because no own number is stored yet.
                drawerLayout.closeDrawers();
                if (model != null && !model.getOwnConnectionData().isEmpty()) {
                    performNavigation(navigationEntries.get(position));
                }
            }
        });
    }

    /**
     * Maps a drawer entry's string resource id to a screen or to a new dialog, and any id not
     * listed throws IllegalArgumentException. Screens go through the show methods; the rest go
     * through showDialog, which replaces any dialog already shown.
     */
    private void performNavigation(int navigationEntry) {
        switch (navigationEntry) {
            case R.string.LocatorController_navigation_map:
                showMap();
                break;
            case R.string.LocatorController_navigation_information:
                showInformation();
                break;
            case R.string.LocatorController_navigation_events:
                showEvents();
                break;
            case R.string.LocatorController_navigation_locationHistory:
                showLocationHistory();
                break;
            case R.string.LocatorController_navigation_sendCheckIn:
                showDialog(new SendCheckInController());
                break;
            case R.string.LocatorController_navigation_preferences:
                showPreferences();
                break;
            case R.string.LocatorController_navigation_noMoreShareLocations:
                // Each click builds a fresh dialog instance; dialogs are not reused the way the
                // screens are.
                showDialog(new RemoveAllShareLocationLocalContactsConfirmController());
                break;
            case R.string.LocatorController_navigation_appTour:
                showDialog(new AppTourController());
                break;
            case R.string.LocatorController_navigation_help:
                showDialog(new HelpController());
                break;
            case R.string.LocatorController_navigation_purchasePremium:
                showDialog(new PurchasePremiumController());
                break;
            case R.string.LocatorController_navigation_rateApp:
                showDialog(new RateAppConfirmController());
                break;
            default:
                throw new IllegalArgumentException();
        }
    }

    /**
     * The active group is chosen in the action bar.
     */
    private void initializeSelectActiveGroup() {
        // The action bar's themed context makes the spinner and its dropdown match the bar's
        // styling.
        selectActiveGroup = new Spinner(getSupportActionBar().getThemedContext());
        activeGroupsAdapter = new ArrayAdapter<Group>(getSupportActionBar().getThemedContext(),
                android.R.layout.simple_spinner_dropdown_item, new ArrayList<Group>());
        selectActiveGroup.setAdapter(activeGroupsAdapter);
        selectActiveGroup.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // getItem returns the group at this position in the adapter's current list, which
                // requestSelectActiveGroup rebuilds as a whole.
                model.getInstanceState().setActiveGroup(activeGroupsAdapter.getItem(position));
            }

            // An empty selection leaves the previous active group in the model untouched.
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // The spinner takes the bar's custom view area, which shows only once custom display is
        // enabled on the next line.
        getSupportActionBar().setCustomView(selectActiveGroup);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent, so a later getIntent, as in
        // initializeRemainingAfterPhoneNumberVerified, sees this intent and not the one that
        // started the activity.
        setIntent(intent);
        // Before the first initialization the action waits in the intent.
        // initializeRemainingAfterPhoneNumberVerified runs it later from getIntent.
        if (networkController != null) {
            performLocatorControllerActions(intent);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (model != null) {
            // Pending edits of the shown screen and dialog go into the model first, so the save
            // below includes them. A null model, before the number is known, is neither refreshed
            // nor saved.
            refreshModelWithRemainingDataChanges();
            persistenceController.saveModel(model);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (locatorServiceController != null) {
            // Runs on every stop of the activity, while destroy runs only once, in onDestroy.
            locatorServiceController.stop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (networkController != null) {
            // Stops the sender built in initializeRemainingAfterPhoneNumberVerified. Both calls
            // here are skipped when the number was never verified.
            networkController.stop();
        }
        if (locatorServiceController != null) {
            locatorServiceController.destroy();
        }
    }

    /**
     * Back first closes an open drawer, then lets any screen except the map go up by itself. Only
     * on the map, or with no screen shown, does it fall back to the default back handling.
     */
    @Override
    public void onBackPressed() {
        AbstractFlatFragmentController actualShownFlatFragment = navigationManager.getActualShownFlatFragment();
        if (drawerLayout.isDrawerOpen(findViewById(R.id.locatorcontroller_navigationList))) {
            drawerLayout.closeDrawers();
        } else if (actualShownFlatFragment != null && actualShownFlatFragment != mapController) {
            // The screen handles going up itself. showFlatFragment adds nothing to a fragment back
            // stack.
            actualShownFlatFragment.navigateUp();
        } else {
            super.onBackPressed();
        }
    }

    // <editor-fold defaultstate="collapsed" desc="Getter and setter.">

    public Model getModel() {
        // Null until a model is loaded or set.
        return model;
    }

    public void setModel(Model model) {
        // Only replaces the reference. Nothing is reloaded, refreshed or saved here.
        this.model = model;
    }

    public NavigationManager getNavigationManager() {
        return navigationManager;
    }

    public PersistenceController getPersistenceController() {
        return persistenceController;
    }

    public NetworkController getNetworkController() {
        // Null before the first initialization, so a caller that may run before the number is
        // known must check it.
        return networkController;
    }

    public TrackingController getTrackingController() {
        return trackingController;
    }

    public LocatorServiceController getLocatorServiceController() {
        return locatorServiceController;
    }

    public MapController getMapController() {
        return mapController;
    }

    public ContactDetailController getContactDetailController() {
        return contactDetailController;
    }

    public EmergencyCallDetailController getEmergencyCallDetailController() {
        return emergencyCallDetailController;
    }

    public DrawerLayout getDrawerLayout() {
        return drawerLayout;
    }

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Start.">

    /**
     * Runs once the own phone number is in the model: the network sender captures the model now,
     * so it is built here, after the final model was set.
     */
    public void initializeRemainingAfterPhoneNumberVerified() {
        // Closes whatever dialog is shown, such as the number input, before the screens and
        // dialogs of the running app appear.
        navigationManager.dismissDialog();
        // On a repeated call the previous sender is stopped before it is replaced, so only one
        // runs at a time.
        if (networkController != null) {
            networkController.stop();
        }
        networkController = new NetworkController(this);
        networkController.start();
        // Unlike the sender, the service controller is created only on the first call and kept
        // after that.
        if (locatorServiceController == null) {
            locatorServiceController = new LocatorServiceController(this);
            locatorServiceController.create();
        }

        // Without a recorded screen the map is the start screen. Otherwise the stored action shows
        // the screen and item that were shown last.
        if (actionToPerformToGetCurrentState == null) {
            showMap();
        } else {
            actionToPerformToGetCurrentState.performAction(this);
        }
        // Shown after the first screen, so the tour lies over it. The flag is read from the
        // model's instance state.
        if (!model.getInstanceState().isAppInitialized()) {
            showDialog(new AppTourController());
        }
        // Runs last, so an action carried by the starting intent finds the network, the service
        // and a screen already in place.
        performLocatorControllerActions(getIntent());
    }

    /**
     * True only for ConnectionResult.SUCCESS. Any other status, such as Play services being
     * missing or outdated, counts as unavailable.
     */
    public boolean performCheckGooglePlayServicesAvailable() {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS;
    }

    /**
     * Runs the action that the service broadcasts or that a notification tap carries.
     */
    public void performLocatorControllerActions(Intent intent) {
        // The action travels as a serializable extra under the key LocatorService defines. A null
        // intent or a missing extra yields null and nothing runs.
        LocatorControllerActions.LocatorControllerAction locatorControllerAction = intent == null ? null
                : (LocatorControllerActions.LocatorControllerAction) intent.getSerializableExtra(LocatorService.LOCATOR_CONTROLLER_ACTION);
        // With no model yet, the extra stays in the intent, so a later call can still run it.
        if (locatorControllerAction != null && model != null) {
            // An action from a notification tap runs only once.
            intent.removeExtra(LocatorService.LOCATOR_CONTROLLER_ACTION);
            // The action receives this activity and acts on it directly.
            locatorControllerAction.performAction(this);
        }
    }

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Data of the shown screen and dialog.">

    public void requestData() {
        // Only tells the group spinner its list may have changed. Screens and dialogs are
        // refreshed through requestDataFromModel instead.
        if (activeGroupsAdapter != null) {
            activeGroupsAdapter.notifyDataSetChanged();
        }
    }

    public void requestSelectActiveGroup() {
        // The list is rebuilt from the model's groups on each call, so removed groups vanish and
        // new ones appear in model order.
        activeGroupsAdapter.clear();
        activeGroupsAdapter.addAll(model.getGroups());
        // getPosition matches by equals and returns -1 when the active group is not in the list.
        // In that case the current selection stays as it was.
        int activeGroupPosition = activeGroupsAdapter.getPosition(model.getInstanceState().getActiveGroup());
        if (activeGroupPosition >= 0) {
            selectActiveGroup.setSelection(activeGroupPosition);
        }
    }

    /**
     * Writes pending edits into the model before reading it back. In the reverse order, the views
     * would reload from the model and drop what was typed but not yet stored.
     */
    public void updateData() {
        refreshModelWithRemainingDataChanges();
        requestDataFromModel();
    }

    /**
     * The shown screen and the shown dialog each hand over their pending edits. One that is null,
     * or whose views are not yet created, has none and is skipped.
     */
    public void refreshModelWithRemainingDataChanges() {
        AbstractFlatFragmentController actualShownFlatFragment = navigationManager.getActualShownFlatFragment();
        if (actualShownFlatFragment != null && actualShownFlatFragment.areViewsInitialized()) {
            actualShownFlatFragment.refreshModelWithRemainingDataChanges();
        }
        AbstractDialogController actualShownDialog = navigationManager.getActualShownDialog();
        if (actualShownDialog != null && actualShownDialog.areViewsInitialized()) {
            actualShownDialog.refreshModelWithRemainingDataChanges();
        }
    }

    /**
     * The counterpart of refreshModelWithRemainingDataChanges: the same two targets and the same
     * checks, but data flows from the model into the views.
     */
    public void requestDataFromModel() {
        AbstractFlatFragmentController actualShownFlatFragment = navigationManager.getActualShownFlatFragment();
        if (actualShownFlatFragment != null && actualShownFlatFragment.areViewsInitialized()) {
            actualShownFlatFragment.requestDataFromModel();
        }
        AbstractDialogController actualShownDialog = navigationManager.getActualShownDialog();
        if (actualShownDialog != null && actualShownDialog.areViewsInitialized()) {
            actualShownDialog.requestDataFromModel();
        }
    }

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Actions.">

    public void createEventAndAddToInstanceState(int imageResourceID, String text, String subtext) {
        // The event gets only an image, a text and a subtext. offerEvent decides how the instance
        // state keeps it.
        Event event = new Event();
        event.setImageResourceID(imageResourceID);
        event.setText(text);
        event.setSubtext(subtext);
        model.getInstanceState().offerEvent(event);
    }

    public void createEventAndAddToInstanceStateNoMoreShareLocationsConfirm(Contact contact) {
        // The subtext appends the contact's toString to a localized prefix; no separator is added
        // here.
        createEventAndAddToInstanceState(R.drawable.delete,
                LocalizedStrings.getLocalizedString(R.string.LocatorController_0),
                LocalizedStrings.getLocalizedString(R.string.LocatorController_1) + contact.toString());
    }

    /**
     * Adds the point without updating the screens; callers update once after all changes.
     */
    public void addLocationToLocationHistory(Contact contact, CustomLocation customLocation) {
        LocationHistoryPoint locationHistoryPoint = new LocationHistoryPoint();
        locationHistoryPoint.setConnectionData(contact.getConnectionData());
        locationHistoryPoint.setLatLng(customLocation.getLatLng());
        // The point's time is the location's creation time, not the moment it is added here.
        locationHistoryPoint.setTime(customLocation.getCreationTime());
        model.getInstanceState().getLocationHistory().offerLocationHistoryPoint(locationHistoryPoint);
    }

    /**
     * Accepts a share request: the requesting contact now shares with me, and I send him my
     * position.
     */
    public void confirmShareLocation(LinkedContact senderLinkedContact, CustomLocation customLocation) {
        Contact sender = senderLinkedContact.getContact();
        // The received position is recorded on the sender and in the history before the reply, so
        // both exist before the screens change.
        sender.shareLocations(customLocation);
        addLocationToLocationHistory(sender, customLocation);
        // The reply carries my own current location to every connection data of the sender. The
        // returned packages are kept on the contact.
        ReplacingListOrderedSet<RemoteSendPackage> remoteSendPackages = networkController.getRemoteActionSender()
                .sendShareLocations(model.getInstanceState().getMyCustomLocation(), senderLinkedContact.getConnectionDatas());
        sender.setLastRemoteSendPackages(remoteSendPackages);
        createEventAndAddToInstanceState(R.drawable.sharelocation,
                LocalizedStrings.getLocalizedString(R.string.LocatorController_2),
                LocalizedStrings.getLocalizedString(R.string.LocatorController_3) + sender.toString());
        // The confirm dialog is dismissed before the detail is shown, so the detail comes up with
        // no dialog over it.
        navigationManager.dismissDialog();
        showContactDetail(sender);
        // The confirm dialog asks the detail for focus right after this, so its views must exist.
        getSupportFragmentManager().executePendingTransactions();
    }

    public void sendCheckIn(LinkedContact receiverLinkedContact) {
        // Same pattern as the reply in confirmShareLocation, but nothing is added to the history
        // and no screen changes.
        ReplacingListOrderedSet<RemoteSendPackage> remoteSendPackages = networkController.getRemoteActionSender()
                .sendCheckIn(model.getInstanceState().getMyCustomLocation(), receiverLinkedContact.getConnectionDatas());
        receiverLinkedContact.getContact().setLastRemoteSendPackages(remoteSendPackages);
        createEventAndAddToInstanceState(R.drawable.checkin,
                LocalizedStrings.getLocalizedString(R.string.LocatorController_4),
                receiverLinkedContact.getContact().toString());
    }

    public void reloadContacts() {
        // Only asks for confirmation; the reload itself is left to the confirm dialog.
        showDialog(new ReloadContactsConfirmController());
    }

    public void reloadContactsAndGroups() {
        showDialog(new ReloadContactsAndGroupsConfirmController());
    }

    public void cancelNotification() {
        // The service posts all its notifications with id 1.
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(1);
    }

    public void openLocationSourceSettings() {
        // Opens the system location settings as a separate activity; no result comes back to this
        // one.
        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }

    /**
     * Shows a commercial on every frequency-th request, never in the premium package.
     */
    public void showCommercialFrequently(int frequency) {
        // The counter grows before the premium check, so it also counts in the premium package.
        commercialRequests++;
        // frequency must not be zero, since % by zero throws ArithmeticException. With frequency
        // 3, calls 3, 6 and 9 show a commercial and all the others do not.
        if (!checkIfIsPremiumPackage(this) && commercialRequests % frequency == 0) {
            CommercialStandIn.show(this);
        }
    }

    public void showPushNotification(PushNotification pushNotification) {
        // Shows title and text on two lines in one long toast; no system notification is posted
        // here.
        Toast.makeText(this, pushNotification.getTitle() + "\n" + pushNotification.getText(), Toast.LENGTH_LONG).show();
    }

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Top-level screens.">

    /**
     * Hides the shown screen and shows the given one in the content frame. A screen that is
     * already shown loads its data again.
     */
    private void showFlatFragment(AbstractFlatFragmentController flatFragmentController,
                                  CustomInstanceState.ActionToPerformToGetCurrentState actionToPerformToGetCurrentState) {
        // Stored before the early return below, so the replay matches the latest call even when
        // the same screen stays shown.
        this.actionToPerformToGetCurrentState = actionToPerformToGetCurrentState;
        AbstractFlatFragmentController actualShownFlatFragment = navigationManager.getActualShownFlatFragment();
        // A screen that is already shown stays in place and only reloads its data, as when the
        // contact detail gets another contact. A hidden screen falls through to the transaction.
        if (actualShownFlatFragment == flatFragmentController && !flatFragmentController.isHidden()) {
            if (flatFragmentController.areViewsInitialized()) {
                flatFragmentController.requestDataFromModel();
            }
            return;
        }
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // Hiding rather than removing keeps the old screen's fragment and views for its next
        // showing.
        if (actualShownFlatFragment != null) {
            fragmentTransaction.hide(actualShownFlatFragment);
        }
        if (flatFragmentController.isAdded()) {
            fragmentTransaction.show(flatFragmentController);
        } else {
            // On its first showing the fragment is added to the content frame, and setStartCalled
            // is set before the add.
            flatFragmentController.setStartCalled(true);
            fragmentTransaction.add(R.id.locatorcontroller_contentFrame, flatFragmentController);
        }
        // The new screen is recorded at once, before the commit has run. Edit and data calls that
        // follow therefore target it even while its views are not built, and areViewsInitialized
        // guards them until they are.
        navigationManager.setActualShownFlatFragment(flatFragmentController);
        // Allows the commit after the state was saved. That state is never restored anyway, since
        // onCreate passes null to super.
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Writes the edits of a shown screen into its item before it gets another one.
     */
    private void refreshIfShown(AbstractFlatFragmentController flatFragmentController) {
        // Only a shown screen with built views has edits to save; a hidden or never-shown screen
        // is skipped.
        if (navigationManager.getActualShownFlatFragment() == flatFragmentController && flatFragmentController.areViewsInitialized()) {
            flatFragmentController.refreshModelWithRemainingDataChanges();
        }
    }

    public void showMap() {
        // The map's pending changes are written before its target item is cleared to null.
        refreshIfShown(mapController);
        mapController.setDisplayOnMapLocateable(null);
        showFlatFragment(mapController, CustomInstanceState.newShowMapAction());
    }

    public void showMapAndMoveToOnMapLocateable(OnMapLocateable onMapLocateable) {
        refreshIfShown(mapController);
        // The replay action keeps the item, so a later initialization moves the map to it again.
        mapController.setDisplayOnMapLocateable(onMapLocateable);
        showFlatFragment(mapController, CustomInstanceState.newShowMapAndMoveToOnMapLocateableAction(onMapLocateable));
    }

    public void showInformation() {
        // Unlike the overload below, this keeps the item type already set on the screen and writes
        // nothing first.
        showFlatFragment(informationController, CustomInstanceState.newShowInformationAction());
    }

    public void showInformation(DataItemTypes dataItemType) {
        refreshIfShown(informationController);
        informationController.setDataItemType(dataItemType);
        showFlatFragment(informationController, CustomInstanceState.newShowInformationAction(dataItemType));
    }

    public void showEvents() {
        // Events, preferences and history have no item to set, so nothing is written before the
        // switch.
        showFlatFragment(eventsController, CustomInstanceState.newShowEventsAction());
    }

    public void showPreferences() {
        showFlatFragment(preferencesController, CustomInstanceState.newShowPreferencesAction());
    }

    public void showLocationHistory() {
        showFlatFragment(locationHistoryController, CustomInstanceState.newShowLocationHistory());
    }

    public void showContactDetail(Contact contact) {
        // Must come before the setter, as refreshIfShown requires, so the edits go into the
        // contact shown so far. Every detail screen below follows the same order.
        refreshIfShown(contactDetailController);
        contactDetailController.setContact(contact);
        showFlatFragment(contactDetailController, CustomInstanceState.newShowContactDetailAction(contact));
    }

    public void showGroupDetail(Group group) {
        refreshIfShown(groupDetailController);
        groupDetailController.setGroup(group);
        showFlatFragment(groupDetailController, CustomInstanceState.newShowGroupDetailAction(group));
    }

    public void showNotificationZoneDetail(NotificationZone notificationZone) {
        refreshIfShown(notificationZoneDetailController);
        notificationZoneDetailController.setNotificationZone(notificationZone);
        showFlatFragment(notificationZoneDetailController, CustomInstanceState.newShowNotificationZoneDetailAction(notificationZone));
    }

    public void showPlaceDetail(Place place) {
        refreshIfShown(placeDetailController);
        placeDetailController.setPlace(place);
        showFlatFragment(placeDetailController, CustomInstanceState.newShowPlaceDetailAction(place));
    }

    public void showEmergencyCallDetail(EmergencyCall emergencyCall) {
        refreshIfShown(emergencyCallDetailController);
        emergencyCallDetailController.setEmergencyCall(emergencyCall);
        showFlatFragment(emergencyCallDetailController, CustomInstanceState.newShowEmergencyCallDetailAction(emergencyCall));
    }

    /**
     * A conversation from the lists opens its messages once it has members to write to.
     */
    public void showConversationDetail(Conversation conversation) {
        // A conversation without member contacts opens the explicit detail; one with any member
        // opens its messages.
        if (conversation.getMembers().getContacts().isEmpty()) {
            showConversationDetailExplicit(conversation);
        } else {
            showMessagesDetail(conversation);
        }
    }

    /**
     * Opens the explicit detail whatever the members are. showAddConversation calls it directly,
     * so a new conversation always opens here.
     */
    public void showConversationDetailExplicit(Conversation conversation) {
        refreshIfShown(conversationDetailController);
        conversationDetailController.setConversation(conversation);
        showFlatFragment(conversationDetailController, CustomInstanceState.newShowConversationDetailExplicitAction(conversation));
    }

    public void showMessagesDetail(Conversation conversation) {
        refreshIfShown(messagesDetailController);
        messagesDetailController.setConversation(conversation);
        showFlatFragment(messagesDetailController, CustomInstanceState.newShowMessagesDetailAction(conversation));
    }

    /**
     * Dispatches by runtime type. An object of any other type shows nothing and raises no error.
     */
    public void showOnMapLocateableDetail(OnMapLocateable onMapLocateable) {
        if (onMapLocateable instanceof Contact) {
            showContactDetail((Contact) onMapLocateable);
        } else if (onMapLocateable instanceof Group) {
            showGroupDetail((Group) onMapLocateable);
        } else if (onMapLocateable instanceof NotificationZone) {
            showNotificationZoneDetail((NotificationZone) onMapLocateable);
        } else if (onMapLocateable instanceof Place) {
            showPlaceDetail((Place) onMapLocateable);
        } else if (onMapLocateable instanceof EmergencyCall) {
            showEmergencyCallDetail((EmergencyCall) onMapLocateable);
        }
    }

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="New items.">

    public void showAddGroup() {
        // The group enters the model before its detail opens, so it stays in the list even if the
        // detail is left without changes.
        Group group = new Group();
        model.getGroups().add(group);
        showGroupDetail(group);
    }

    public void showAddConversation() {
        Conversation conversation = new Conversation();
        // Conversations, places and emergency calls get remote information filled in from the
        // model; groups and notification zones do not.
        RemoteInformationHolder.fillRemoteInformationToRemoteInformationable(conversation, model);
        model.getConversations().add(conversation);
        showConversationDetailExplicit(conversation);
    }

    public void showAddNotificationZone() {
        // Passes null, so the new item keeps its default location.
        showAddNotificationZone(null);
    }

    public void showAddNotificationZone(CustomLocation customLocation) {
        NotificationZone notificationZone = new NotificationZone();
        // A given location is copied into the zone's own location; without one, the zone keeps its
        // default.
        setLocationIfGiven(notificationZone.getLocation(), customLocation);
        model.getNotificationZones().add(notificationZone);
        showNotificationZoneDetail(notificationZone);
    }

    public void showAddPlace() {
        showAddPlace(null);
    }

    public void showAddPlace(CustomLocation customLocation) {
        Place place = new Place();
        RemoteInformationHolder.fillRemoteInformationToRemoteInformationable(place, model);
        setLocationIfGiven(place.getLocation(), customLocation);
        model.getPlaces().add(place);
        showPlaceDetail(place);
    }

    public void showAddEmergencyCall() {
        showAddEmergencyCall(null);
    }

    public void showAddEmergencyCall(CustomLocation customLocation) {
        EmergencyCall emergencyCall = new EmergencyCall();
        RemoteInformationHolder.fillRemoteInformationToRemoteInformationable(emergencyCall, model);
        setLocationIfGiven(emergencyCall.getLocation(), customLocation);
        model.getEmergencyCalls().add(emergencyCall);
        showEmergencyCallDetail(emergencyCall);
    }

    /**
     * Copies into the item's existing location object through setCustomLocation instead of
     * replacing the object. A null given location changes nothing.
     */
    private static void setLocationIfGiven(CustomLocation location, CustomLocation givenLocation) {
        if (givenLocation != null) {
            location.setCustomLocation(givenLocation);
        }
    }

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Dialogs.">

    /**
     * A new dialog replaces the shown one.
     */
    private void showDialog(AbstractDialogController dialogController) {
        // Dismissing first keeps at most one dialog. The new dialog is recorded before it is
        // shown, so calls made while it is showing find it.
        navigationManager.dismissDialog();
        dialogController.setStartCalled(true);
        navigationManager.setActualShownDialog(dialogController);
        // Tagged with the dialog's simple class name. Allowing state loss lets it show even after
        // the activity state was saved.
        dialogController.showAllowingStateLoss(getSupportFragmentManager(), dialogController.getClass().getSimpleName());
    }

    public void showQuickCreate(CustomLocation customLocation) {
        QuickCreateController quickCreateController = new QuickCreateController();
        // The location is set before showDialog, so it is in place before the dialog builds its
        // views.
        quickCreateController.setDisplayLocation(customLocation);
        showDialog(quickCreateController);
    }

    public void showLocationpickerMap(OnMapLocateable onMapLocateable) {
        LocationpickerMapController locationpickerMapController = new LocationpickerMapController();
        // The picker holds its own map controller, and the item is set on that one, not on the
        // main map.
        locationpickerMapController.getLocationpickerExtendsMapController().setDisplayOnMapLocateable(onMapLocateable);
        showDialog(locationpickerMapController);
    }

    public void showContactSelect(LinkedContacts linkedContacts) {
        ContactSelectController contactSelectController = new ContactSelectController();
        contactSelectController.setLinkedContacts(linkedContacts);
        showDialog(contactSelectController);
    }

    public void showGroupSelect(LinkedContacts linkedContacts) {
        GroupSelectController groupSelectController = new GroupSelectController();
        groupSelectController.setLinkedContacts(linkedContacts);
        showDialog(groupSelectController);
    }

    public void showContactToShareLocationSelect() {
        showDialog(new ContactToShareLocationSelectController());
    }

    public void showGroupToShareLocationSelect() {
        showDialog(new GroupToShareLocationSelectController());
    }

    public void showSendShareLocationRequestConfirm(LinkedContacts linkedContacts) {
        SendShareLocationRequestConfirmController sendShareLocationRequestConfirmController = new SendShareLocationRequestConfirmController();
        sendShareLocationRequestConfirmController.setLinkedContacts(linkedContacts);
        showDialog(sendShareLocationRequestConfirmController);
    }

    public void showShareLocationConfirm(LinkedContact linkedContact, CustomLocation customLocation) {
        ShareLocationConfirmController shareLocationConfirmController = new ShareLocationConfirmController();
        shareLocationConfirmController.setLinkedContact(linkedContact);
        shareLocationConfirmController.setCustomLocation(customLocation);
        showDialog(shareLocationConfirmController);
    }

    /**
     * The dialog closes on the contact's detail, which it asks for focus: shown beneath it unless
     * it is the shown screen already.
     */
    public void showNoMoreShareLocationsConfirm(Contact contact) {
        if (navigationManager.getActualShownFlatFragment() != contactDetailController) {
            showContactDetail(contact);
        }
        NoMoreShareLocationsConfirmController noMoreShareLocationsConfirmController = new NoMoreShareLocationsConfirmController();
        noMoreShareLocationsConfirmController.setContact(contact);
        // Shown after any showContactDetail above, so the detail is already the current screen
        // when the dialog appears.
        showDialog(noMoreShareLocationsConfirmController);
    }

    public void showEmergencyCallSendConfirm(EmergencyCall emergencyCall) {
        EmergencyCallSendConfirmController emergencyCallSendConfirmController = new EmergencyCallSendConfirmController();
        emergencyCallSendConfirmController.setEmergencyCall(emergencyCall);
        showDialog(emergencyCallSendConfirmController);
    }

    /**
     * One of two overloads. This one confirms removing an item from a data-item list; the other
     * removes a contact from linked contacts. Both use the same dialog with different setters.
     */
    public void showRemoveDataItemConfirm(ReplacingListOrderedSet<? extends Groupingable<?>> dataItems, Listable<?> listable) {
        RemoveDataItemConfirmController removeDataItemConfirmController = new RemoveDataItemConfirmController();
        removeDataItemConfirmController.setDataItems(dataItems);
        removeDataItemConfirmController.setListable(listable);
        showDialog(removeDataItemConfirmController);
    }

    public void showRemoveDataItemConfirm(LinkedContacts linkedContacts, Contact contact) {
        RemoveDataItemConfirmController removeDataItemConfirmController = new RemoveDataItemConfirmController();
        removeDataItemConfirmController.setLinkedContacts(linkedContacts);
        removeDataItemConfirmController.setContact(contact);
        showDialog(removeDataItemConfirmController);
    }

    /**
     * The same pairing for removing all items: one overload takes a data-item list, the other
     * linked contacts.
     */
    public void showRemoveAllDataItemsConfirm(ReplacingListOrderedSet<? extends Groupingable<?>> dataItems) {
        RemoveAllDataItemsConfirmController removeAllDataItemsConfirmController = new RemoveAllDataItemsConfirmController();
        removeAllDataItemsConfirmController.setDataItems(dataItems);
        showDialog(removeAllDataItemsConfirmController);
    }

    public void showRemoveAllDataItemsConfirm(LinkedContacts linkedContacts) {
        RemoveAllDataItemsConfirmController removeAllDataItemsConfirmController = new RemoveAllDataItemsConfirmController();
        removeAllDataItemsConfirmController.setLinkedContacts(linkedContacts);
        showDialog(removeAllDataItemsConfirmController);
    }

    public void showAddManualBlockedSender() {
        showDialog(new AddManualBlockedSenderController());
    }

    public void showImageActionChooser(Imageable imageable) {
        ImageActionChooserController imageActionChooserController = new ImageActionChooserController();
        imageActionChooserController.setImageable(imageable);
        showDialog(imageActionChooserController);
    }

    public void showDetailImage(CustomBitmap customBitmap) {
        DetailShowImageController detailShowImageController = new DetailShowImageController();
        // Only the bitmap is handed over, not the CustomBitmap wrapper.
        detailShowImageController.setImage(customBitmap.getBitmap());
        showDialog(detailShowImageController);
    }

    public void showSendStatus(ReplacingListOrderedSet<RemoteSendPackage> remoteSendPackages) {
        SendStatusController sendStatusController = new SendStatusController();
        sendStatusController.setRemoteSendPackages(remoteSendPackages);
        showDialog(sendStatusController);
    }

    public void showOwnPhoneNumberInput(String ownPhoneNumber, String validVerificationCode) {
        OwnPhoneNumberInputController ownPhoneNumberInputController = new OwnPhoneNumberInputController();
        // onCreate passes null for both values. They are only handed to the dialog here.
        ownPhoneNumberInputController.setOwnPhoneNumberToVerify(ownPhoneNumber);
        ownPhoneNumberInputController.setValidVerificationCode(validVerificationCode);
        showDialog(ownPhoneNumberInputController);
    }

    public void showProgress(String description, ProgressController.ProgressActionToPerform progressActionToPerform,
                             Object... parameters) {
        // Unlike the other dialogs, this one gets its LocatorController set by hand and has its
        // action started from here.
        ProgressController progressController = new ProgressController();
        progressController.setProgressDescriptionText(description);
        // The parameters array reaches the action unchanged.
        progressController.setProgressActionToPerformWithParameters(progressActionToPerform, parameters);
        showDialog(progressController);
        // The action starts before the dialog is attached and reads its LocatorController at once.
        progressController.setLocatorController(this);
        progressController.startProgressAction();
    }

    // </editor-fold>
}
