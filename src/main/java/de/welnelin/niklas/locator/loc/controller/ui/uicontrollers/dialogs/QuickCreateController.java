/*
 * Offers three buttons that open creation screens for a notification zone, a place or an emergency
 * call at a location chosen on the map. The caller supplies the location through
 * setDisplayLocation. Each listener reads the field when clicked rather than when it is wired, so
 * the location set most recently before the click is the one used.
 */
package de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.dialogs;

import android.view.View;
import android.widget.Button;

import de.nr.android.app.locator.phonetracker.R;
import de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.AbstractDialogController;
import de.welnelin.niklas.locator.loc.model.CustomLocation;
import de.welnelin.niklas.locator.loc.shared.LocalizedStrings;

/**
 * Dialog mit Button fuer das Erstellen von Standort-basierten Elementen auf der KartenAnsicht ueber einen Klick auf den
 * Standort.
 */
public class QuickCreateController extends AbstractDialogController {
	
	/**
	 * Passed unchanged to whichever creation screen is opened; if it is never set, null is what
	 * gets passed.
	 */
	private CustomLocation displayLocation;
	
	public void setDisplayLocation(CustomLocation displayLocation) {
		this.displayLocation = displayLocation;
	}
	
	private Button addNotificationZone;
	private Button addPlace;
	private Button addEmergencyCall;
	
	public QuickCreateController() {
		super(R.layout.quickcreate_view, LocalizedStrings.getLocalizedString(R.string.QuickCreateController_0));
	}
	
	@Override
	protected void performInitializeViews() {
		addNotificationZone = (Button) getView().findViewById(R.id.quickcreate_addNotificationZone);
		addPlace = (Button) getView().findViewById(R.id.quickcreate_addPlace);
		addEmergencyCall = (Button) getView().findViewById(R.id.quickcreate_addEmergencyCall);
		
		setCancelable(true);
		
		// Wired only after all three findViewById calls, since each listener setter dereferences
		// its button field.
		setAddNotificationZoneOnClickListener();
		setAddPlaceOnClickListener();
		setAddEmergencyCallOnClickListener();
	}
	
	private void setAddNotificationZoneOnClickListener() {
		addNotificationZone.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// The locator controller opens the target screen; this dialog does not dismiss
				// itself here.
				getLocatorController().showAddNotificationZone(displayLocation);
			}
		});
	}
	
	private void setAddPlaceOnClickListener() {
		addPlace.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				getLocatorController().showAddPlace(displayLocation);
			}
		});
	}
	
	private void setAddEmergencyCallOnClickListener() {
		addEmergencyCall.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				getLocatorController().showAddEmergencyCall(displayLocation);
			}
		});
	}
	
}
