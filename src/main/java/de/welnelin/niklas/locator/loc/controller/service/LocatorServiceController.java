/*
 * Bridges the UI controller and LocatorService through local broadcasts and one start intent.
 * create() first registers a receiver for "locatorControllerActions" intents, then starts the
 * service with the serialized model, then starts a timer that keeps pushing the model to the
 * service. Zone and emergency-call changes go out as their own broadcasts. stop() asks the service
 * to pause network actions. destroy() cancels the timer, sends one last model update and
 * unregisters the receiver, and it needs create() to have run first, since only create() sets the
 * timer and receiver it uses.
 */
package de.welnelin.niklas.locator.loc.controller.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import de.welnelin.niklas.locator.loc.controller.ui.LocatorController;
import de.welnelin.niklas.locator.loc.controller.ui.util.OneActionZeroDelayPeriodChangeableTimer;
import de.welnelin.niklas.locator.loc.model.core.EmergencyCall;
import de.welnelin.niklas.locator.loc.model.core.NotificationZone;
import de.welnelin.niklas.locator.loc.model.enums.NotificationLevel;
import de.welnelin.niklas.locator.loc.service.LocatorService;

public final class LocatorServiceController {

    private final LocatorController locatorController;
    /**
     * Null until create() runs; destroy() unregisters it.
     */
    private BroadcastReceiver locatorControllerActionsBroadcastReceiver;
    /**
     * Created in create() and cancelled in destroy(); each time it fires it sends the whole model
     * to the service.
     */
    private OneActionZeroDelayPeriodChangeableTimer timer;

    public LocatorServiceController(LocatorController locatorController) {
        this.locatorController = locatorController;
    }

    public void create() {
        // The receiver is registered before the service is started, so it is already in place when
        // the service begins.
        initializeBroadcastReceiver();
        startLocatorService();
        initializeTimer();
    }

    private void initializeBroadcastReceiver() {
        this.locatorControllerActionsBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                // LocalBroadcastManager calls onReceive on the main thread. The work goes to a new
                // thread, which posts it back through runOnUiThread, so
                // performLocatorControllerActions still runs on the UI thread, after onReceive has
                // returned.
                new Thread() {
                    @SuppressWarnings("ConstantConditions")
                    @Override
                    public void run() {
                        locatorController.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                locatorController.performLocatorControllerActions(intent);
                            }
                        });

                    }
                }.start();
            }
        };
        // Only local broadcasts in this app process with the action "locatorControllerActions"
        // reach this receiver.
        LocalBroadcastManager.getInstance(locatorController)
                .registerReceiver(locatorControllerActionsBroadcastReceiver,
                        new IntentFilter("locatorControllerActions"));
    }

    private void startLocatorService() {
        // The model goes into a Bundle under "locatorServiceModel", and that Bundle is stored
        // under the extra "bundle". broadcastUpdateLocatorServiceModel uses the same layout, and
        // putSerializable needs the model to be Serializable.
        Intent startLocatorServiceIntent = new Intent(locatorController, LocatorService.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("locatorServiceModel", locatorController.getModel());
        startLocatorServiceIntent.putExtra("bundle", bundle);
        locatorController.startService(startLocatorServiceIntent);
    }

    private void initializeTimer() {
        // The period is not a fixed number here: it comes from a callback that reads the current
        // notification level from the model's preferences whenever the timer asks for it.
        this.timer = new OneActionZeroDelayPeriodChangeableTimer(false,
                new OneActionZeroDelayPeriodChangeableTimer.PeriodDeterminer() {
                    @Override
                    public int determinePeriod() {
                        return determineTimerPeriodDependOnNotificationLevel(locatorController.getModel().getPreferences().getNotificationLevel());
                    }
                }, new OneActionZeroDelayPeriodChangeableTimer.OneActionPerformer() {
            @Override
            public void performAction() {
                broadcastUpdateLocatorServiceModel();
            }
        });
        this.timer.schedule();
    }

    /**
     * Maps the notification level to milliseconds: HIGH 30 000 (30 s), MEDIUM 60 000 (1 min), LOW
     * 300 000 (5 min). Any other constant throws IllegalStateException, and a null level fails the
     * switch with NullPointerException. LocatorService's own timer uses the same periods.
     */
    public static int determineTimerPeriodDependOnNotificationLevel(NotificationLevel notificationLevel) {
        int period;
        switch (notificationLevel) {
            case HIGH:
                period = 1000 * 30;
                break;
            case MEDIUM:
                period = 1000 * 60;
                break;
            case LOW:
                period = 1000 * 60 * 5;
                break;
            default:
                throw new IllegalStateException();
        }
        return period;
    }

    /**
     * The three update senders are synchronized on this controller, so calls from the timer and
     * from other callers never build and send an intent at the same moment.
     */
    private synchronized void broadcastUpdateLocatorServiceModel() {
        Intent intent = new Intent(locatorController, LocatorService.class);
        intent.setAction("updateLocatorServiceModel");
        Bundle bundle = new Bundle();
        bundle.putSerializable("locatorServiceModel", locatorController.getModel());
        intent.putExtra("bundle", bundle);
        // Sent as a local broadcast to receivers registered for "updateLocatorServiceModel".
        // Unlike startLocatorService(), it does not start the service.
        LocalBroadcastManager.getInstance(locatorController).sendBroadcast(intent);
    }

    public synchronized void broadcastUpdateNotificationZone(NotificationZone notificationZone) {
        Intent intent = new Intent(locatorController, LocatorService.class);
        intent.setAction("updateNotificationZone");
        Bundle bundle = new Bundle();
        // The zone travels alone under "notificationZone" inside the "bundle" extra, so it must be
        // Serializable.
        bundle.putSerializable("notificationZone", notificationZone);
        intent.putExtra("bundle", bundle);
        LocalBroadcastManager.getInstance(locatorController).sendBroadcast(intent);
    }

    public synchronized void broadcastUpdateEmergencyCall(EmergencyCall emergencyCall) {
        Intent intent = new Intent(locatorController, LocatorService.class);
        intent.setAction("updateEmergencyCall");
        Bundle bundle = new Bundle();
        // Same layout as the zone update, keyed "emergencyCall" under the action
        // "updateEmergencyCall".
        bundle.putSerializable("emergencyCall", emergencyCall);
        intent.putExtra("bundle", bundle);
        LocalBroadcastManager.getInstance(locatorController).sendBroadcast(intent);
    }

    /**
     * Only pauses network actions in the service. The receiver and the timer stay in place, so
     * timed model updates keep being sent.
     */
    public void stop() {
        broadcastPauseNetworkActionsToLocatorService();
    }

    private void broadcastPauseNetworkActionsToLocatorService() {
        Intent intent = new Intent(locatorController, LocatorService.class);
        intent.setAction("pauseNetworkActions");
        LocalBroadcastManager.getInstance(locatorController).sendBroadcast(intent);
    }

    public void destroy() {
        // Cancelling first stops further timed updates. One explicit update then hands the latest
        // model to the service, and only after that does this controller stop listening.
        this.timer.cancel();
        broadcastUpdateLocatorServiceModel();
        LocalBroadcastManager.getInstance(locatorController)
                .unregisterReceiver(locatorControllerActionsBroadcastReceiver);
    }
}
