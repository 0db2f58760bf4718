/*
 * Shows a fullscreen, cancelable dialog that lists premium features with HTML formatting and
 * offers a buy button. Pressing the button logs a tracking event and then opens the premium app's
 * page in the Play Store.
 */
package de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.dialogs;

import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import de.nr.android.app.locator.phonetracker.R;
import de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.AbstractDialogController;
import de.welnelin.niklas.locator.loc.shared.LocalizedStrings;

/**
 * Dialogmanager fuer das Dialog zum Kauf der Premiumversion.
 */
public final class PurchasePremiumController extends AbstractDialogController {
	
	private Button buy;
	
	public PurchasePremiumController() {
		super(R.layout.purchasepremium_view, LocalizedStrings.getLocalizedString(R.string.PurchasePremiumController_0));
	}
	
	@Override
	protected void performInitializeViews() {
		TextView premiumFeature1 = (TextView) getView().findViewById(R.id.purchasepremium_PremiumFeature1);
		// Html.fromHtml renders markup contained in the localized feature texts instead of showing
		// the raw tags.
		premiumFeature1.setText(Html.fromHtml(LocalizedStrings.getLocalizedString(R.string.PurchasePremiumController_1)));
		TextView premiumFeature3 = (TextView) getView().findViewById(R.id.purchasepremium_PremiumFeature3);
		premiumFeature3.setText(Html.fromHtml(LocalizedStrings.getLocalizedString(R.string.PurchasePremiumController_3)));
		TextView premiumFeature4 = (TextView) getView().findViewById(R.id.purchasepremium_PremiumFeature4);
		premiumFeature4.setText(Html.fromHtml(LocalizedStrings.getLocalizedString(R.string.PurchasePremiumController_4)));
		// The button must be looked up before setBuyOnClickListener runs, which dereferences this
		// field.
		buy = (Button) getView().findViewById(R.id.purchasepremium_buy);
		
		setDialogFullscreen();
		setCancelable(true);
		
		setBuyOnClickListener();
	}
	
	private void setBuyOnClickListener() {
		buy.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// The event is recorded before the store is opened, so a tap is logged even if the
				// store cannot be launched.
				getLocatorController().getTrackingController().trackEvent("Benutzer will die Premium-Version kaufen");
				openPremiumVersionInGooglePlayStore();
			}
		});
	}
	
	private void openPremiumVersionInGooglePlayStore() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The market scheme is resolved by the Play Store app; if no activity handles it,
		// startActivity throws ActivityNotFoundException.
		intent.setData(Uri.parse("market://details?id=de.nr.android.app.locator.premium"));
		startActivity(intent);
	}
	
}
