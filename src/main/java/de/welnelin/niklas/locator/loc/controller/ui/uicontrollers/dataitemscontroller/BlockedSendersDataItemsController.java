/*
 * Lists the contacts whose messages are blocked, with a fixed caption and empty-list description.
 * After the base views are set up, a button for entering a blocked sender by hand is built in
 * code, inserted into the inherited layout and wired to open the manual-entry screen.
 */
package de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.dataitemscontroller;

import android.graphics.Typeface;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import de.nr.android.app.locator.phonetracker.R;
import de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.AbstractFragmentController;
import de.welnelin.niklas.locator.loc.shared.LocalizedStrings;
import de.welnelin.niklas.locator.loc.util.AndroidUtils;

public final class BlockedSendersDataItemsController extends ContactDataItemsAddAndRemovableController {
	private Button addManualBlockedSender;

	public BlockedSendersDataItemsController(AbstractFragmentController parentFragmentController , ScrollView outerScrollView) {
		// A null caption becomes empty in the base class, so the fixed caption text from
		// performGetFixCaptionText is shown.
		super (parentFragmentController , outerScrollView , null);
	}

	@Override
	protected void performInitializeViews() {
		super.performInitializeViews ();

		// Built in code as a full-width, bold button 48 dp high with a 1 dp bottom margin,
		// converted to pixels for the device's density.
		this.addManualBlockedSender = new Button (this.getLocatorController ());
		this.addManualBlockedSender.setText (LocalizedStrings.getLocalizedString (R.string.BlockedSendersDataItemsController_0));
		this.addManualBlockedSender.setCompoundDrawablesWithIntrinsicBounds (R.drawable.addmanualblockedsender , 0 , 0 , 0);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams (LinearLayout.LayoutParams.MATCH_PARENT , AndroidUtils.convertDPsToPixels (this.getLocatorController ().getResources () , 48));
		layoutParams.setMargins (0 , 0 , 0 , AndroidUtils.convertDPsToPixels (this.getLocatorController ().getResources () , 1));
		this.addManualBlockedSender.setLayoutParams (layoutParams);
		this.addManualBlockedSender.setTypeface (null , Typeface.BOLD);

		// Inserted at index 4 of the root's first child, so it depends on the child order of
		// dataitems_view; if that layout has fewer than four children there, addView throws.
		LinearLayout linearLayout = (LinearLayout) ((ViewGroup) this.getView ()).getChildAt (0);
		linearLayout.addView (this.addManualBlockedSender , 4);

		this.setAddManualBlockedSenderOnClickListener ();
	}

	private void setAddManualBlockedSenderOnClickListener() {
		this.addManualBlockedSender.setOnClickListener (new OnClickListener () {
			@Override
			public void onClick(View view) {
				BlockedSendersDataItemsController.this.getLocatorController ().showAddManualBlockedSender ();
			}
		});
	}

	@Override
	protected String performGetFixCaptionText() {
		return LocalizedStrings.getLocalizedString (R.string.BlockedSendersDataItemsController_1);
	}

	@Override
	protected String getDataItemsDescriptionText() {
		return LocalizedStrings.getLocalizedString (R.string.BlockedSendersDataItemsController_2);
	}
}
