/*
 * Sends screen views and events to Google Analytics and routes uncaught exceptions to it.
 * trackScreens and trackEvent each call intitializeTracker first. While the controller has no
 * model it does nothing and returns false. Otherwise it creates a new tracker with IP
 * anonymization and advertising-ID collection, and installs an ExceptionReporter as the default
 * uncaught-exception handler, wrapping whichever handler was current. For three listed own phone
 * numbers, analytics runs in dry-run mode with verbose logging, so hits are built but not
 * dispatched.
 */
package de.welnelin.niklas.locator.loc.controller.tracking;

import com.google.android.gms.analytics.ExceptionParser;
import com.google.android.gms.analytics.ExceptionReporter;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Logger;
import com.google.android.gms.analytics.Tracker;

import de.welnelin.niklas.locator.loc.controller.ui.LocatorController;

import org.apache.commons.lang3.exception.ExceptionUtils;

public final class TrackingController {

    private final LocatorController locatorController;
    private Tracker tracker;

    public TrackingController(LocatorController locatorController) {
        this.locatorController = locatorController;
    }

    /**
     * Runs on every tracking call, so each call builds a new tracker and installs the exception
     * reporter again, after taking the previous tracker's reporters out. Returns false, and sets
     * nothing up, when the model is null.
     */
    private boolean intitializeTracker() {
        if (this.locatorController.getModel() != null) {
            GoogleAnalytics googleAnalytics = GoogleAnalytics.getInstance(locatorController);
            String ownPhoneNumber = locatorController.getModel()
                    .getOwnConnectionData().getPhoneNumber();
            // equals is called on the phone number, so the connection data must hold a non-null
            // number here. Dry run is only ever switched on, never off, so it stays on for the
            // shared GoogleAnalytics instance.
            if ((ownPhoneNumber.equals("+49 000 0000001"))
                    || (ownPhoneNumber.equals("+49 000 0000002"))
                    || (ownPhoneNumber.equals("+1 201-555-5555"))) {
                googleAnalytics.setDryRun(true);
                googleAnalytics.getLogger().setLogLevel(Logger.LogLevel.VERBOSE);
            }
            if (this.tracker != null) {
                // restores the handler from before the previous tracker's reporters
                this.tracker.enableExceptionReporting(false);
            }
            this.tracker = googleAnalytics.newTracker("UA-XXXXXXXX-X");
            this.tracker.setAnonymizeIp(true);
            this.tracker.enableExceptionReporting(true);
            initializeExceptionReporter();
            this.tracker.enableAdvertisingIdCollection(true);
            return true;
        } else {
            return false;
        }
    }

    private void initializeExceptionReporter() {
        // The reporter wraps whatever default handler is current at this point. An uncaught
        // exception is reported through the new tracker first and then passed on to that handler.
        ExceptionReporter exceptionReporter = new ExceptionReporter(this.tracker,
                Thread.getDefaultUncaughtExceptionHandler(), locatorController);
        exceptionReporter.setExceptionParser(new ExceptionParser() {
            @Override
            public String getDescription(String threadName, Throwable throwable) {
                // The crash description carries the thread name and the full stack trace from
                // commons-lang ExceptionUtils.
                return "Thread: " + threadName
                        + ", Stacktrace: " + ExceptionUtils.getStackTrace(throwable);
            }
        });
        Thread.setDefaultUncaughtExceptionHandler(exceptionReporter);
    }

    public void trackScreens(String screenName) {
        if (intitializeTracker()) {
            // The screen name is set on the tracker and is picked up by the screen-view hit sent
            // next.
            this.tracker.setScreenName(screenName);
            this.tracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }

    public void trackEvent(String action) {
        if (intitializeTracker()) {
            // Every event uses the fixed category "Locator-Event", the caller's action and the
            // app's package name as its label.
            this.tracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Locator-Event")
                    .setAction(action)
                    .setLabel(locatorController.getPackageName())
                    .build());
        }
    }

}
