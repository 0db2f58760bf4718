package de.welnelin.niklas.locator.loc;

import android.content.Context;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

import de.welnelin.niklas.locator.loc.controller.ui.LocatorController;
import de.welnelin.niklas.locator.loc.model.Model;
import de.welnelin.niklas.locator.loc.shared.LocalizedStrings;
import de.welnelin.niklas.locator.loc.shared.persistence.ModelPersistence;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android would, on a model saved before (an installed app with a verified
 * number), and waits for what the app does on its worker threads.
 */
public final class TestApp {

    private TestApp() {
    }

    public static Context context() {
        Context context = RuntimeEnvironment.getApplication();
        LocalizedStrings.setContext(context);
        return context;
    }

    /**
     * A fresh install: no saved model.
     */
    public static LocatorController startCleanInstall() {
        context();
        LocatorController locatorController = Robolectric.buildActivity(LocatorController.class).setup().get();
        idle();
        return locatorController;
    }

    /**
     * A model as the app keeps it after its first start, for the given own number.
     */
    public static Model newModel(String ownPhoneNumber) {
        context();
        Model model = new Model();
        model.getOwnConnectionData().setPhoneNumber(ownPhoneNumber);
        model.getInstanceState().setAppInitialized(true);
        return model;
    }

    /**
     * Starts on the model and closes the welcome, as the user does, so that its timer closes no
     * dialog a test opens later.
     */
    public static ActivityController<LocatorController> start(Model model) {
        ActivityController<LocatorController> activityController = startUnderWelcome(model);
        activityController.get().getNavigationManager().dismissDialog();
        idle();
        return activityController;
    }

    public static ActivityController<LocatorController> startUnderWelcome(Model model) {
        // Spinners tell a new selection on the next layout, as on a device (Robolectric's own
        // shortcut tells every setSelection at once, even an unchanged one).
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        new ModelPersistence(context()).saveModel(model);
        ActivityController<LocatorController> activityController = Robolectric.buildActivity(LocatorController.class).setup();
        idle();
        return activityController;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idles the main looper until the condition holds, for at most 60 s.
     */
    public static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 60000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    fail("condition not reached");
                }
                Thread.sleep(20);
                idle();
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
