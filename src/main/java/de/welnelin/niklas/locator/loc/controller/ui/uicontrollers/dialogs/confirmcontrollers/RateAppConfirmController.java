package de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.dialogs.confirmcontrollers;

import android.content.Intent;
import android.net.Uri;

import de.nr.android.app.locator.phonetracker.R;
import de.welnelin.niklas.locator.loc.shared.LocalizedStrings;

public class RateAppConfirmController extends AbstractConfirmController {

    public RateAppConfirmController() {
        setDialogTitle(LocalizedStrings.getLocalizedString(R.string.RateAppConfirmController_0));
        setConfirmTextAsString(LocalizedStrings.getLocalizedString(R.string.RateAppConfirmController_1));
    }

    @Override
    protected void performInitializeViews() {
        super.performInitializeViews();
        setCancelable(true);
    }

    @Override
    protected void performAcceptAction() {
        openRateAppInGooglePlayStore();
        getLocatorController().getNavigationManager().dismissDialog();
    }

    private void openRateAppInGooglePlayStore() {
        getLocatorController().getTrackingController().trackEvent("Benutzer will die App bewerten");
        // The flag is set before startActivity, so it stays set even if the store page is left
        // without a rating.
        getLocatorController().getModel().getInstanceState().setAppRated(true);
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=" + getLocatorController().getPackageName()));
        startActivity(intent);
    }

}
