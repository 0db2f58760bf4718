package de.welnelin.niklas.locator.loc.controller.ui;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import de.welnelin.niklas.locator.loc.TestApp;
import de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.dialogs.OwnPhoneNumberInputController;
import de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.mapcontroller.MapController;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LocatorControllerTest {

    @Test
    public void cleanInstallAsksForTheOwnPhoneNumber() {
        LocatorController locatorController = Robolectric.buildActivity(LocatorController.class).setup().get();
        TestApp.idle();
        assertTrue(locatorController.getNavigationManager().getActualShownDialog() instanceof OwnPhoneNumberInputController);
    }

    @Test
    public void installedAppOpensTheMap() {
        LocatorController locatorController = TestApp.start(TestApp.newModel("+49 151 11111111")).get();
        assertTrue(locatorController.getNavigationManager().getActualShownFlatFragment() instanceof MapController);
        assertTrue(locatorController.getMapController().areViewsInitialized());
    }
}
