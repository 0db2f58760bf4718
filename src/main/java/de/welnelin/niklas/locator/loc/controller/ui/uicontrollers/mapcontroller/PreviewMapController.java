/*
 * Shows a static, non-interactive map preview inside another fragment controller. Map behaviour is
 * delegated to a nested MapController subclass that has no view of its own and works on the outer
 * controller's view. The constructor creates that delegate. onAttach hands it the
 * LocatorController, and onCreateView adds a new SupportMapFragment to the map frame and passes it
 * to the delegate. View initialization, model requests and model refreshes are then forwarded to
 * the delegate.
 */
package de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.mapcontroller;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import de.nr.android.app.locator.phonetracker.R;
import de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.AbstractFragmentController;
import de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.AbstractInnerFragmentController;
import de.welnelin.niklas.locator.loc.model.interfaces.OnMapLocateable;

/**
 * Simple preview for a map which is similar to {@link MapController}.
 */
public class PreviewMapController extends AbstractInnerFragmentController {

	private PreviewExtendMapController previewExtendMapController;

	/**
	 * Turns off every map control, gesture and click listener so the map only displays its
	 * content.
	 */
	public final class PreviewExtendMapController extends MapController {

		private PreviewExtendMapController() {
			setNoCameraAnimation(true);
		}

		@Override
		public View getView() {
			// Returning the outer view lets the inherited MapController view lookups find widgets
			// in the preview's layout.
			return PreviewMapController.this.getView();
		}

		@Override
		protected void performInitializeViews() {
			super.performInitializeViews();

			getGoogleMap().setOnMapClickListener(null);
			getGoogleMap().setOnMapLongClickListener(null);
			getGoogleMap().setOnInfoWindowClickListener(null);
			getAdress().setEnabled(false);
			getGoToAdress().setVisibility(View.GONE);
		}

		@Override
		protected boolean performMapOnMarkerClick(Marker marker) {
			// Returns false only when the marker's ID maps to the same object as the displayed
			// OnMapLocateable, compared by reference. Any other marker, including one with no
			// mapping, gives true whenever an OnMapLocateable is displayed.
			return showMarkerInfoWindowOnlyForCurrentOnMapLocateable(marker);
		}

		private boolean showMarkerInfoWindowOnlyForCurrentOnMapLocateable(Marker marker) {
			String markerID = marker.getId();
			OnMapLocateable onMapLocateableForMarker = getLocatorController().getModel().getOnMapLocateableForMarkerID(
					markerID);

			return onMapLocateableForMarker != getDisplayOnMapLocateable();
		}

		@Override
		public void performRequestDataFromModel() {
			super.performRequestDataFromModel();
			setShareLocationContactsViewsGone();
			getGoogleMap().getUiSettings().setZoomControlsEnabled(false);
			getGoogleMap().getUiSettings().setMyLocationButtonEnabled(false);
			getGoogleMap().getUiSettings().setCompassEnabled(false);
			getGoogleMap().getUiSettings().setScrollGesturesEnabled(false);
			getGoogleMap().getUiSettings().setZoomGesturesEnabled(false);
			getGoogleMap().getUiSettings().setRotateGesturesEnabled(false);
			getGoogleMap().getUiSettings().setTiltGesturesEnabled(false);
		}
	}

	/**
	 * Returns the {@link PreviewExtendMapController} for this
	 * {@code PreviewMapController}.
	 * 
	 * @return Returns the {@link PreviewExtendMapController} for this
	 *         {@code PreviewMapController}.
	 */
	public PreviewExtendMapController getPreviewExtendMapController() {
		return previewExtendMapController;
	}

	/**
	 * Sets the displayOnMapLocateable for this {@code PreviewMapController}.
	 * 
	 * @param displayOnMapLocateable
	 *            New displayOnMapLocateable for this
	 *            {@code PreviewMapController}.
	 */
	public void setDisplayOnMapLocateable(OnMapLocateable displayOnMapLocateable) {
		previewExtendMapController.setDisplayOnMapLocateable(displayOnMapLocateable);
	}

	/**
	 * initializePreviewExtendMapController is called from here, so an overriding subclass runs it
	 * before its own fields are initialized.
	 */
	protected PreviewMapController(int layoutID, AbstractFragmentController parentFragmentController) {
		super(layoutID, parentFragmentController);

		initializePreviewExtendMapController();
	}

	public PreviewMapController(AbstractFragmentController parentFragmentController) {
		this(R.layout.map_view, parentFragmentController);
	}

	protected void initializePreviewExtendMapController() {
		previewExtendMapController = new PreviewExtendMapController();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// The delegate needs the LocatorController before any of the forwarded view or data
		// methods run.
		performOnAttach();
	}

	protected void performOnAttach() {
		previewExtendMapController.setLocatorController(getLocatorController());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		view = performOnCreateView(view);

		return view;
	}

	protected View performOnCreateView(View view) {
		// Each view creation builds a new SupportMapFragment and hands it to the delegate, so the
		// delegate always works with the fragment in the current view.
		SupportMapFragment mapFragment = SupportMapFragment.newInstance();
		addFragmentToContainerFrame(R.id.map_mapFrame, mapFragment);
		previewExtendMapController.setMapFragment(mapFragment);

		return view;
	}

	@Override
	protected void performInitializeViews() {
		previewExtendMapController.performInitializeViews();
		// The delegate's views are initialized before addViewOnGlobalLayoutListener is registered.
		addViewOnGlobalLayoutListener();
	}

	@Override
	public void performRequestDataFromModel() {
		previewExtendMapController.performRequestDataFromModel();
	}

	@Override
	public void performRefreshModelWithRemainingDataChanges() {
		previewExtendMapController.performRefreshModelWithRemainingDataChanges();
	}
}
