/*
 * Settings screen that keeps the stored Preferences and their widgets in step. View setup finds
 * the widgets, nests a blocked-senders list controller into its frame, fills both spinners from
 * enum values and wires the listeners. Loading copies each preference into its widget, turning
 * enum values into spinner positions by ordinal. Writing back reverses this, turning the selected
 * positions into enum values through values()[position]. Both directions depend on the adapters
 * listing the constants in declaration order.
 */
package de.welnelin.niklas.locator.loc.controller.ui.uicontrollers;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.Toast;

import de.nr.android.app.locator.phonetracker.R;
import de.welnelin.niklas.locator.loc.controller.ui.LocatorController;
import de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.dataitemscontroller.BlockedSendersDataItemsController;
import de.welnelin.niklas.locator.loc.controller.ui.util.adapters.DisplayableAdapter;
import de.welnelin.niklas.locator.loc.model.Preferences;
import de.welnelin.niklas.locator.loc.model.enums.MapTypes;
import de.welnelin.niklas.locator.loc.model.enums.NotificationLevel;
import de.welnelin.niklas.locator.loc.shared.LocalizedStrings;
import de.welnelin.niklas.locator.loc.util.AndroidUtils;

/**
 * Controller of the view containing the preferences/settings.
 * 
 */
public final class PreferencesController extends AbstractFlatFragmentController {

	/**
	 * Constructor.
	 */
	public PreferencesController() {
		super(R.layout.preferences_view,
				LocalizedStrings
						.getLocalizedString(R.string.PreferencesController_0));
	}

	/* Views */
	private ScrollView scrollView;
	private Spinner notificationLevel;
	private Spinner mapType;
	private Switch trafficEnabled;
	private Switch rotateGesturesEnabled;
	private Switch tiltGesturesEnabled;
	private BlockedSendersDataItemsController blockedSenders;
	private Button reloadContacts;
	private Button reloadContactsAndGroups;

	@Override
	protected void performInitializeViews() {

		this.scrollView = (ScrollView) getView().findViewById(
				R.id.preferences_scrollView);
		this.notificationLevel = (Spinner) getView().findViewById(
				R.id.preferences_notificationLevel);
		this.mapType = (Spinner) getView()
				.findViewById(R.id.preferences_mapType);
		this.trafficEnabled = (Switch) getView().findViewById(
				R.id.preferences_trafficEnabled);
		this.rotateGesturesEnabled = (Switch) getView().findViewById(
				R.id.preferences_rotateGesturesEnabled);
		this.tiltGesturesEnabled = (Switch) getView().findViewById(
				R.id.preferences_tiltGesturesEnabled);
		// The blocked-senders list is its own nested controller rather than a plain view, so it is
		// built here and attached to its frame; it is also handed the enclosing scroll view.
		this.blockedSenders = new BlockedSendersDataItemsController(this, this.scrollView);
		addInnerFragment(R.id.preferences_blockedSenders, this.blockedSenders);
		this.reloadContacts = (Button) getView().findViewById(
				R.id.preferences_reloadContacts);
		this.reloadContactsAndGroups = (Button) getView().findViewById(
				R.id.preferences_reloadContactsAndGroups);

		// Only these five widgets are registered this way; the two reload buttons get click
		// handlers instead.
		setListenerForUpdateData(this.notificationLevel);
		setListenerForUpdateData(this.mapType);
		setListenerForUpdateData(this.trafficEnabled);
		setListenerForUpdateData(this.rotateGesturesEnabled);
		setListenerForUpdateData(this.tiltGesturesEnabled);

		setNotificationLevelAdapter();
		setMapTypeAdapter();
		setNotificationLevelOnItemSelectedListener();
		setReloadContactsOnClickListener();
		setReloadContactsAndGroupsOnClickListener();
	}

	/**
	 * Sets the adapter of the notificationLevel.
	 */
	private void setNotificationLevelAdapter() {

		// The adapter lists every NotificationLevel constant in declaration order, so a spinner
		// position equals that constant's ordinal, which the premium check and both sync methods
		// rely on.
		final DisplayableAdapter adapter = new DisplayableAdapter(
				getLocatorController(), NotificationLevel.values());
		this.notificationLevel.setAdapter(adapter);
	}

	/**
	 * Sets the adapter of the mapType.
	 */
	private void setMapTypeAdapter() {

		final DisplayableAdapter adapter = new DisplayableAdapter(
				getLocatorController(), MapTypes.values());
		this.mapType.setAdapter(adapter);
	}

	/**
	 * Sets the OnItemSelectedListener of the notificationLevel. Prevents
	 * setting the value NotificationLevel.HIGH which requires a premium
	 * package.
	 */
	private void setNotificationLevelOnItemSelectedListener() {

		this.notificationLevel
				.setOnItemSelectedListener(new OnItemSelectedListener() {
					@Override
					public void onItemSelected(final AdapterView<?> parent,
							final View view, final int position, final long id) {

						// The premium check runs on every selection, including ones made in code,
						// so a stored HIGH level is also downgraded when the premium package is
						// missing.
						if (!LocatorController
								.checkIfIsPremiumPackage(getLocatorController())) {
							if (position == NotificationLevel.HIGH.ordinal()) {
								// Moving the selection to MEDIUM fires this listener again, but
								// that position is not HIGH's, so the reset happens once and is
								// followed by a single toast.
								PreferencesController.this.notificationLevel
										.setSelection(NotificationLevel.MEDIUM
												.ordinal());
								AndroidUtils
										.showLocatorToast(
												getLocatorController(),
												LocalizedStrings
														.getLocalizedString(R.string.PreferencesController_1),
												Toast.LENGTH_LONG);
							}
						}
					}

					@Override
					public void onNothingSelected(final AdapterView<?> parent) {
						// Nothing
					}
				});
	}

	/**
	 * Sets the OnClickListener of the reloadContacts-button.
	 */
	private void setReloadContactsOnClickListener() {

		// The reload buttons pass straight to the locator controller and change no preference
		// widget here.
		this.reloadContacts.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View view) {

				getLocatorController().reloadContacts();
			}
		});
	}

	/**
	 * Sets the OnClickListener of the reloadContactsAndGroups-button.
	 */
	private void setReloadContactsAndGroupsOnClickListener() {

		this.reloadContactsAndGroups.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View view) {

				getLocatorController().reloadContactsAndGroups();
			}
		});
	}

	@Override
	public void performRequestDataFromModel() {

		final Preferences preferences = getLocatorController().getModel().getPreferences();
		// For example, a stored MEDIUM level selects position MEDIUM.ordinal(); if that differs
		// from the current selection, the premium listener above then runs for it.
		this.notificationLevel.setSelection(preferences.getNotificationLevel()
				.ordinal());
		this.mapType.setSelection(preferences.getMapType().ordinal());
		this.trafficEnabled.setChecked(preferences.isTrafficEnabled());
		this.rotateGesturesEnabled.setChecked(preferences
				.isRotateGesturesEnabled());
		this.tiltGesturesEnabled.setChecked(preferences.isTiltGesturesEnabled());
		// The blocked senders are shown through the nested controller's data items, not through a
		// widget on this screen.
		this.blockedSenders.setDataItems(preferences.getBlockedSenders());
	}

	@Override
	public void performRefreshModelWithRemainingDataChanges() {

		final Preferences preferences = getLocatorController().getModel().getPreferences();
		// Each selected position is turned back into its constant by indexing values(); this needs
		// a valid selection, because a spinner with nothing selected reports -1, which is not a
		// valid index.
		preferences
				.setNotificationLevel(NotificationLevel.values()[this.notificationLevel
						.getSelectedItemPosition()]);
		preferences.setMapType(MapTypes.values()[this.mapType
				.getSelectedItemPosition()]);
		// Each switch's checked state is written straight back to the matching boolean preference.
		preferences.setTrafficEnabled(this.trafficEnabled.isChecked());
		preferences.setRotateGesturesEnabled(this.rotateGesturesEnabled.isChecked());
		preferences.setTiltGesturesEnabled(this.tiltGesturesEnabled.isChecked());
	}
}
