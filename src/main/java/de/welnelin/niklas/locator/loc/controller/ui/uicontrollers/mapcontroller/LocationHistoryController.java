/*
 * Shows one contact's location history on the map for a chosen day and hour. It extends
 * MapController and adds a collapsible selection panel above the map and another below it.
 * performRequestDataFromModel copies the model's LocationHistory selection into the spinner, text
 * field and seek bars. Changes to those widgets call the inherited updateData, and
 * performRefreshModelWithRemainingDataChanges writes the widget values back into the model.
 * Drawing adds a dashed yellow polyline plus start and end markers. The polyline segments are kept
 * in polylines, which later decides how the camera is framed.
 */
package de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.mapcontroller;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import de.nr.android.app.locator.phonetracker.R;
import de.welnelin.niklas.locator.loc.controller.ui.util.adapters.DisplayableAdapter;
import de.welnelin.niklas.locator.loc.model.InstanceState;
import de.welnelin.niklas.locator.loc.model.LocationHistoryPoint;
import de.welnelin.niklas.locator.loc.model.core.Contact;
import de.welnelin.niklas.locator.loc.model.enums.interfaces.Displayable;
import de.welnelin.niklas.locator.loc.shared.LocalizedStrings;
import de.welnelin.niklas.locator.loc.util.DateUtils;
import de.welnelin.niklas.locator.loc.util.androidmapsutils.DashedPolylineUtils;

import java.util.ArrayList;
import java.util.List;

public final class LocationHistoryController extends MapController {

	private ImageButton toggleHistorySelectionTop;
	private LinearLayout expandableHistorySelectionTop;
	private Spinner selectedContact;
	private EditText selectedDay;
	private SeekBar selectedDaySeeker;

	private ImageButton toggleHistorySelectionBottom;
	private LinearLayout expandableHistorySelectionBottom;
	private TextView selectedHour;
	private SeekBar selectedHourSeeker;

	private DisplayableAdapter displayableAdapter;
	/**
	 * Set to true only while updateData runs for a spinner selection. During that time
	 * setSelectedContactAdapter does not replace the adapter, so the selection just made is not
	 * thrown away.
	 */
	private boolean dontUpdateSelectedContactAdapter;
	/**
	 * Holds the segments returned by DashedPolylineUtils for the current drawing. It starts empty,
	 * and while it is empty the camera falls back to the inherited behaviour.
	 */
	private List<Polyline> polylines;

	@Override
	public void navigateUp() {
		getLocatorController().showMap();
	}

	{
		// Runs before any constructor body, so the title is set and polylines is non-null before
		// any lifecycle method can call goWithCameraToOnMapLocateableIfSet.
		setTitle(LocalizedStrings.getLocalizedString(R.string.LocationHistoryController_0));
		polylines = new ArrayList<Polyline>();
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// The inherited view is cast to a LinearLayout so extra panels can be inserted around the
		// map content.
		LinearLayout view = (LinearLayout) super.onCreateView(inflater, container, savedInstanceState);

		LinearLayout locationhistoryViewTop = (LinearLayout) inflater.inflate(R.layout.locationhistorytop_view, null);
		LinearLayout locationhistoryViewBottom = (LinearLayout) inflater.inflate(R.layout.locationhistorybottom_view,
				null);
		// Index 0 puts the top panel above everything the superclass created. Appending at
		// getChildCount places the bottom panel last, so the map sits between the two panels.
		view.addView(locationhistoryViewTop, 0);
		view.addView(locationhistoryViewBottom, view.getChildCount());

		return view;
	}

	@Override
	protected void performInitializeViews() {
		// The superclass must initialize its own views first; the lookups below use getView, which
		// requires the panels added in onCreateView.
		super.performInitializeViews();

		toggleHistorySelectionTop = (ImageButton) getView().findViewById(R.id.locationhistorytop_toggleHistorySelection);
		expandableHistorySelectionTop = (LinearLayout) getView().findViewById(
				R.id.locationhistorytop_expandableHistorySelection);
		selectedContact = (Spinner) getView().findViewById(R.id.locationhistorytop_selectedContact);
		selectedDay = (EditText) getView().findViewById(R.id.locationhistorytop_selectedDay);
		selectedDaySeeker = (SeekBar) getView().findViewById(R.id.locationhistorytop_selectedDaySeeker);

		toggleHistorySelectionBottom = (ImageButton) getView().findViewById(
				R.id.locationhistorybottom_toggleHistorySelection);
		expandableHistorySelectionBottom = (LinearLayout) getView().findViewById(
				R.id.locationhistorybottom_expandableHistorySelection);
		selectedHour = (TextView) getView().findViewById(R.id.locationhistorybottom_selectedHour);
		selectedHourSeeker = (SeekBar) getView().findViewById(R.id.locationhistorybottom_selectedHourSeeker);

		// The typed day text is passed to setListenerForUpdateData, while the day seek bar writes
		// into the same field from its own listener.
		setListenerForUpdateData(selectedDay);

		setToggleHistorySelectionTopOnClickListener();
		setSelectedContactOnItemSelectedListener();
		setSelectedDaySeekerListener();

		setToggleHistorySelectionBottomOnClickListener();
		setSelectedHourSeekerListener();
	}

	@Override
	protected boolean performMapOnMarkerClick(Marker marker) {
		// Returns false for every marker, leaving the outcome to how the inherited click handling
		// treats false.
		return false;
	}

	private void setToggleHistorySelectionTopOnClickListener() {
		toggleHistorySelectionTop.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Each tap flips the panel between GONE and VISIBLE and swaps the icon to match.
				// The resulting visibility is what performRefreshModelWithRemainingDataChanges
				// stores as the expanded state.
				if (expandableHistorySelectionTop.getVisibility() == View.GONE) {
					toggleHistorySelectionTop.setImageResource(R.drawable.collapse);
					expandableHistorySelectionTop.setVisibility(View.VISIBLE);
				} else {
					toggleHistorySelectionTop.setImageResource(R.drawable.expand);
					expandableHistorySelectionTop.setVisibility(View.GONE);
				}
			}
		});
	}

	private void setSelectedContactOnItemSelectedListener() {
		selectedContact.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The flag wraps updateData so that a spinner selection does not rebuild the
				// spinner's own adapter during the refresh.
				dontUpdateSelectedContactAdapter = true;
				updateData();
				dontUpdateSelectedContactAdapter = false;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	private void setSelectedDaySeekerListener() {
		selectedDaySeeker.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// The progress is mirrored into the day text field before updateData. The day that
				// reaches the model is read back from that text, not from the seek bar.
				selectedDay.setText(String.valueOf(progress));
				// fromUser is not checked, so the setProgress calls in performRequestDataFromModel
				// also trigger this whenever the value actually changes.
				updateData();
			}
		});
	}

	private void setToggleHistorySelectionBottomOnClickListener() {
		toggleHistorySelectionBottom.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (expandableHistorySelectionBottom.getVisibility() == View.GONE) {
					toggleHistorySelectionBottom.setImageResource(R.drawable.collapse);
					expandableHistorySelectionBottom.setVisibility(View.VISIBLE);
				} else {
					toggleHistorySelectionBottom.setImageResource(R.drawable.expand);
					expandableHistorySelectionBottom.setVisibility(View.GONE);
				}
			}
		});
	}

	private void setSelectedHourSeekerListener() {
		selectedHourSeeker.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// The hour label is formatted from the seek bar position, for example progress 14
				// goes to buildUserFriendlyHourToNextHourText(14). The hour stored in the model is
				// read from the seek bar itself.
				selectedHour.setText(DateUtils.buildUserFriendlyHourToNextHourText(progress));
				updateData();
			}
		});
	}

	@Override
	public void performRequestDataFromModel() {
		super.performRequestDataFromModel();
		setShareLocationContactsViewsGone();
		// The adapter has to be in place before the next statement, because the selected contact's
		// position is looked up in displayableAdapter.
		setSelectedContactAdapter();
		selectedContact.setSelection(displayableAdapter.getPosition(getLocatorController().getModel()
				.getInstanceState().getLocationHistory().getSelectedContact(getLocatorController().getModel())));
		selectedDay.setText(String.valueOf(getLocatorController().getModel().getInstanceState().getLocationHistory()
				.getSelectedDay()));
		selectedDaySeeker.setProgress(getLocatorController().getModel().getInstanceState().getLocationHistory()
				.getSelectedDay());
		selectedHour.setText(DateUtils.buildUserFriendlyHourToNextHourText(getLocatorController()
				.getModel().getInstanceState().getLocationHistory().getSelectedHour()));
		selectedHourSeeker.setProgress(getLocatorController().getModel().getInstanceState().getLocationHistory()
				.getSelectedHour());
		setAddressInvisible();
		InstanceState instanceState = getLocatorController().getModel().getInstanceState();
		// Restores each panel's expanded or collapsed state from the InstanceState, mirroring what
		// the refresh method saved.
		setViewExpandedDependOnExpanded(instanceState.isHistorySelectionTopExpanded(), expandableHistorySelectionTop);
		setViewExpandedDependOnExpanded(instanceState.isHistorySelectionBottomExpanded(),
				expandableHistorySelectionBottom);
	}

	private void setAddressInvisible() {
		// toggleAdress and expandableAdress are inherited MapController views. The address section
		// is hidden entirely on this screen.
		toggleAdress.setVisibility(View.GONE);
		expandableAdress.setVisibility(View.GONE);
	}

	@Override
	protected void fillMapWithLocationHistoryPoints() {
		List<LocationHistoryPoint> locationHistoryPoints = getLocatorController().getModel().getInstanceState()
				.getLocationHistory().getLocationHistoryPointsToShowOnMapForSelection();
		// The polyline is drawn before the markers. Both use the same point list, in the order
		// LocationHistory returns it.
		fillMapWithPolylineForLocationHistory(locationHistoryPoints);
		fillMapWithPointsForLocationHistory(locationHistoryPoints);
	}

	private void fillMapWithPolylineForLocationHistory(List<LocationHistoryPoint> locationHistoryPoints) {
		List<LatLng> latLngs = getLatLngsFromLocationHistoryPoints(locationHistoryPoints);

		// The returned list replaces polylines, so the camera later frames only this drawing. The
		// filler below is called once per dash and builds each piece as a yellow polyline with the
		// map's border thickness.
		polylines = DashedPolylineUtils.addDashedPolyLine(latLngs,
				new DashedPolylineUtils.MapWithPolylineOptionsFiller() {

					@Override
					public Polyline fill(LatLng... latLngs) {
						PolylineOptions polylineOptions = new PolylineOptions();
						polylineOptions.color(LocationHistoryController.this.getLocatorController().getResources()
								.getColor(R.color.yellow));
						polylineOptions.width(LocationHistoryController.this.determineBorderThickness());

						for (LatLng latLng : latLngs) {
							polylineOptions.add(latLng);
						}

						return LocationHistoryController.this.getGoogleMap().addPolyline(polylineOptions);
					}
				});

	}

	/**
	 * Keeps the point order, so consecutive history points become consecutive polyline vertices.
	 */
	private static List<LatLng> getLatLngsFromLocationHistoryPoints(List<LocationHistoryPoint> locationHistoryPoints) {
		List<LatLng> latLngs = new ArrayList<LatLng>();

		for (LocationHistoryPoint locationHistoryPoint : locationHistoryPoints) {
			latLngs.add(locationHistoryPoint.getLatLng());
		}

		return latLngs;
	}

	private void fillMapWithPointsForLocationHistory(List<LocationHistoryPoint> locationHistoryPoints) {
		// Markers appear only when there are at least two points. For example, five points give a
		// start marker at index 0 and an end marker at index 4, while zero or one point gives no
		// markers.
		if (locationHistoryPoints.size() >= 2) {
			createAndAddPointToMap(locationHistoryPoints.get(0),
					LocalizedStrings.getLocalizedString(R.string.LocationHistoryController_1),
					R.drawable.locationhistory_startpoint);
			createAndAddPointToMap(locationHistoryPoints.get(locationHistoryPoints.size() - 1),
					LocalizedStrings.getLocalizedString(R.string.LocationHistoryController_2),
					R.drawable.locationhistory_endpoint);
		}
	}

	private void createAndAddPointToMap(LocationHistoryPoint locationHistoryPoint, String title, int resourceIDBitmap) {
		if (locationHistoryPoint != null) {
			// The snippet is the point's time as a user-friendly date, and the title is the
			// localized start or end label passed in.
			String snippet = DateUtils.buildUserFriendlyDateText(locationHistoryPoint.getTime());
			Marker marker = getGoogleMap().addMarker(
					new MarkerOptions().position(locationHistoryPoint.getLatLng()).title(title).snippet(snippet));

			// The marker icon is a thumbnail loaded from the given drawable resource and applied
			// through the inherited setMarkerIconForBitmap.
			Bitmap bitmap = getLocatorController().getPersistenceController().getBitmapLoader()
					.loadThumbnailFromResources(resourceIDBitmap);
			setMarkerIconForBitmap(marker, bitmap);
		}
	}

	private void setSelectedContactAdapter() {
		// A new adapter is built from the model's selectable contacts on each request unless the
		// spinner itself triggered the update.
		if (!dontUpdateSelectedContactAdapter) {
			displayableAdapter = new DisplayableAdapter(getLocatorController(), getLocatorController().getModel()
					.getInstanceState().getLocationHistory().getSelectableConacts(getLocatorController().getModel())
					.toArray(new Displayable[0]));

			selectedContact.setAdapter(displayableAdapter);
		}
	}

	@Override
	protected void goWithCameraToOnMapLocateableIfSet() {
		// With no polyline drawn, the camera uses the inherited framing. Otherwise it fits the
		// bounds of the drawn history.
		if (polylines.isEmpty()) {
			super.goWithCameraToOnMapLocateableIfSet();
		} else {
			goWithCameraToLatLngBounds(createLatLngBoundsForPolyline());
		}
	}

	private LatLngBounds createLatLngBoundsForPolyline() {
		LatLngBounds.Builder latLngBoundsBuilder = new LatLngBounds.Builder();

		// Every vertex of every dash segment is included, so the bounds cover the whole drawn
		// route.
		for (Polyline polyline : polylines) {
			for (LatLng latLng : polyline.getPoints()) {
				latLngBoundsBuilder.include(latLng);
			}
		}

		return latLngBoundsBuilder.build();
	}

	@Override
	public void performRefreshModelWithRemainingDataChanges() {
		// The contact is written back only when the spinner has a selection. The item comes from
		// displayableAdapter and is cast to Contact.
		if (selectedContact.getSelectedItemPosition() != AdapterView.INVALID_POSITION) {
			getLocatorController()
					.getModel()
					.getInstanceState()
					.getLocationHistory()
					.setSelectedContact(
							(Contact) displayableAdapter.getItem(selectedContact.getSelectedItemPosition()));
		}
		// The day is parsed from the text field. A non-numeric entry throws NumberFormatException,
		// which only logs a warning and leaves the stored day unchanged.
		try {
			getLocatorController().getModel().getInstanceState().getLocationHistory()
					.setSelectedDay(Integer.valueOf(selectedDay.getText().toString()));
		} catch (NumberFormatException e) {
			Log.w(getClass().getName(),
					LocalizedStrings.getLocalizedString(R.string.NotificationZoneDetailController_2));
		}

		getLocatorController().getModel().getInstanceState().getLocationHistory()
				.setSelectedHour(selectedHourSeeker.getProgress());

		InstanceState instanceState = getLocatorController().getModel().getInstanceState();
		// A panel counts as expanded exactly when it is VISIBLE, which is the state
		// performRequestDataFromModel restores.
		instanceState.setHistorySelectionTopExpanded(expandableHistorySelectionTop.getVisibility() == View.VISIBLE);
		instanceState
				.setHistorySelectionBottomExpanded(expandableHistorySelectionBottom.getVisibility() == View.VISIBLE);

		// The superclass is called last, after the history selection has been written to the
		// model.
		super.performRefreshModelWithRemainingDataChanges();
	}

}
