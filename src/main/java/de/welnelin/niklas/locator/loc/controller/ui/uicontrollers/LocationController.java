package de.welnelin.niklas.locator.loc.controller.ui.uicontrollers;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.FrameLayout;

import de.nr.android.app.locator.phonetracker.R;
import de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.mapcontroller.PreviewMapController;
import de.welnelin.niklas.locator.loc.model.interfaces.OnMapLocateable;
import de.welnelin.niklas.locator.loc.model.interfaces.RemoteInformationable;

/**
 * Controller handling location information like preview and location picking
 * button.
 * 
 */
public class LocationController extends AbstractInnerFragmentController {

	/**
	 * Setter for attribute.
	 * 
	 * @param pOnMapLocateable
	 *            New value
	 */
	public void setOnMapLocateable(final OnMapLocateable pOnMapLocateable) {
		this.onMapLocateable = pOnMapLocateable;
	}

	/**
	 * Constructor.
	 * 
	 * @param parentFragmentController
	 *            The fragment controller into which this controller is nested
	 * @param pLocationPickingAllowed
	 *            Determines whether the location picker is visible
	 */
	public LocationController(
			final AbstractFragmentController parentFragmentController,
			final boolean pLocationPickingAllowed) {
		super(R.layout.location_view, parentFragmentController);

		this.locationPickingAllowed = pLocationPickingAllowed;
	}

	/* Views */
	private FrameLayout locationPreviewMapFrame;
	private Button pickLocation;
	private Button showLocation;

	/* Controller on view */
	private PreviewMapController locationPreview;

	/* Other attributes */
	private OnMapLocateable onMapLocateable;
	private final boolean locationPickingAllowed;

	@Override
	protected void performInitializeViews() {

		this.locationPreviewMapFrame = (FrameLayout) getView().findViewById(
				R.id.locationPreview_MapFrame);

		this.locationPreview = new PreviewMapController(this);
		addInnerFragment(R.id.locationPreview_MapFrame, this.locationPreview);

		this.pickLocation = (Button) getView().findViewById(
				R.id.location_pickLocation);
		this.showLocation = (Button) getView().findViewById(
				R.id.location_showLocation);

		setPickLocationOnClickListener();
		setShowLocationOnClickListener();
	}

	/**
	 * Sets the OnClickListener of the pickLocation-button.
	 */
	private void setPickLocationOnClickListener() {

		this.pickLocation.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View view) {

				// Uses whatever onMapLocateable holds at click time, so a later setter call
				// changes the target without rebinding the listener.
				getLocatorController().showLocationpickerMap(
						LocationController.this.onMapLocateable);
			}
		});
	}

	/**
	 * Sets the OnClickListener of the showLocation-button.
	 */
	private void setShowLocationOnClickListener() {

		this.showLocation.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View view) {

				getLocatorController().showMapAndMoveToOnMapLocateable(
						LocationController.this.onMapLocateable);
			}
		});
	}

	@Override
	public void performRequestDataFromModel() {

		// The preview gets the same object the buttons use. setOnMapLocateable must have been
		// called before this runs.
		this.locationPreview
				.setDisplayOnMapLocateable(this.onMapLocateable);

		setVisibilityDependOnVarious();
	}

	/**
	 * Determines the visibility of all subviews dependend on the data to be
	 * shown.
	 */
	private void setVisibilityDependOnVarious() {

		// Order matters. The remote check runs last, so it can hide pickLocation even when picking
		// is allowed.
		setVisibilityDependOnLocationPickingAllowed();
		setVisibilityDependOnLocationExists();
		setVisibilityDependOnIsRemote();
	}

	/**
	 * Determines the visibility of all subviews dependend on
	 * locationPickingAllowed.
	 */
	private void setVisibilityDependOnLocationPickingAllowed() {

		// This only ever shows the button. Hiding it for remote data is left to
		// setVisibilityDependOnIsRemote, which runs afterwards.
		if (this.locationPickingAllowed) {
			this.pickLocation.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Determines the visibility of all subviews dependend on whether there is
	 * an available location to be displayed in the preview.
	 */
	private void setVisibilityDependOnLocationExists() {

		// onMapLocateable must be set, and must return a non-null location, before data is
		// requested. A null LatLng hides both the preview frame and the show button.
		if (this.onMapLocateable.getLocation().getLatLng() == null) {
			this.locationPreviewMapFrame.setVisibility(View.GONE);
			this.showLocation.setVisibility(View.GONE);
		} else {
			this.locationPreviewMapFrame.setVisibility(View.VISIBLE);
			this.showLocation.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Determines the visibility of all subviews dependend on whether the
	 * displayed data is remote.
	 */
	private void setVisibilityDependOnIsRemote() {

		// Only RemoteInformationable objects can hide the picker. Any other OnMapLocateable keeps
		// the visibility set above.
		if (this.onMapLocateable instanceof RemoteInformationable) {
			final RemoteInformationable remoteInformationable = (RemoteInformationable) this.onMapLocateable;
			if (remoteInformationable.isRemote(getLocatorController().getModel()
					.getOwnConnectionData())) {
				this.pickLocation.setVisibility(View.GONE);
			}
		}
	}
}
