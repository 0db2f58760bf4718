/*
 * Builds the custom info window shown for a clicked map marker. Each time it inflates a fresh
 * layout and fills it with the marker's title and snippet. It then asks the model whether the
 * marker's ID maps to an OnMapLocateable, and hides the clickable indicator when it does not.
 */
package de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.mapcontroller;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import de.nr.android.app.locator.phonetracker.R;
import de.welnelin.niklas.locator.loc.controller.ui.LocatorController;
import de.welnelin.niklas.locator.loc.model.interfaces.OnMapLocateable;

/**
 * InfoWindowAdapter to customize the info window view.<br/>
 * Shows the data item type and the description for the clicked marker.<br/>
 */
public class CustomInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

	private final LocatorController locatorController;

	public CustomInfoWindowAdapter(LocatorController locatorController) {
		this.locatorController = locatorController;
	}

	/**
	 * Returns null because getInfoWindow below always supplies a view, and the Maps API then uses
	 * that view for the whole window.
	 */
	@Override
	public View getInfoContents(Marker marker) {
		return null;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getInfoWindow(Marker marker) {
		// The LocatorController serves as the inflation Context. A null root is passed because the
		// info window view is handed to the map and never attached to a parent here.
		View view = LayoutInflater.from(locatorController).inflate(R.layout.markerinfowindow_view, null);
		TextView dataitemtype = (TextView) view.findViewById(R.id.markerinfowindow_dataitemtype);
		TextView description = (TextView) view.findViewById(R.id.markerinfowindow_description);
		ImageView isClickableIndicator = (ImageView) view.findViewById(R.id.markerinfowindow_isClickableIndicator);
		dataitemtype.setText(marker.getTitle());
		description.setText(marker.getSnippet());

		setVisibilityOfIsClickableIndicator(marker, isClickableIndicator);

		return view;
	}

	/**
	 * The indicator is only ever hidden, never shown here, so a marker with a known
	 * OnMapLocateable keeps whatever visibility the layout declares.
	 */
	private void setVisibilityOfIsClickableIndicator(Marker marker, ImageView isClickableIndicator) {
		String markerID = marker.getId();
		OnMapLocateable onMapLocateableForMarker = locatorController.getModel().getOnMapLocateableForMarkerID(markerID);

		if (onMapLocateableForMarker == null) {
			isClickableIndicator.setVisibility(View.GONE);
		}
	}
}
