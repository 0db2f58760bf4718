/*
 * Drives the map screen: it embeds a Google map, wires listeners for camera moves, marker taps,
 * my-location updates and an address search field, and on each data request rebuilds every marker
 * and circle from the model. performInitializeViews must run before the other methods, because it
 * creates the geocoder and the my-location helper and obtains the GoogleMap that everything else
 * uses. performRequestDataFromModel then clears the map and refills it, recording each new marker
 * ID both on the model object and in markersByMarkerID, and restarts a one-second blink timer.
 * Every camera move ends in goWithCameraToCameraUpdate, which animates or jumps depending on
 * noCameraAnimation. Marker icons are drawn on a Canvas as a rounded, bordered card with an
 * optional pointer arrow, sized from the display width.
 */
package de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.mapcontroller;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import de.nr.android.app.locator.phonetracker.R;
import de.welnelin.niklas.locator.loc.controller.ui.uicontrollers.AbstractFlatFragmentController;
import de.welnelin.niklas.locator.loc.controller.ui.util.adapters.DisplayableAdapter;
import de.welnelin.niklas.locator.loc.model.CheckIn;
import de.welnelin.niklas.locator.loc.model.CustomAddress;
import de.welnelin.niklas.locator.loc.model.CustomLocation;
import de.welnelin.niklas.locator.loc.model.InstanceState;
import de.welnelin.niklas.locator.loc.model.MyCustomLocation;
import de.welnelin.niklas.locator.loc.model.Preferences;
import de.welnelin.niklas.locator.loc.model.core.Contact;
import de.welnelin.niklas.locator.loc.model.core.EmergencyCall;
import de.welnelin.niklas.locator.loc.model.core.Group;
import de.welnelin.niklas.locator.loc.model.core.NotificationZone;
import de.welnelin.niklas.locator.loc.model.core.Place;
import de.welnelin.niklas.locator.loc.model.enums.MapTypes;
import de.welnelin.niklas.locator.loc.model.holder.ImageHolder;
import de.welnelin.niklas.locator.loc.model.holder.RemoteInformationHolder;
import de.welnelin.niklas.locator.loc.model.interfaces.OnMapLocateable;
import de.welnelin.niklas.locator.loc.shared.LocalizedStrings;
import de.welnelin.niklas.locator.loc.util.AndroidUtils;
import de.welnelin.niklas.locator.loc.util.Consts;
import de.welnelin.niklas.locator.loc.util.DateUtils;
import de.welnelin.niklas.locator.loc.util.ReplacingListOrderedSet;
import de.welnelin.niklas.locator.loc.util.StringUtils;
import de.welnelin.niklas.locator.loc.util.androidmapsutils.SphericalUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Controller for the map.
 */
public class MapController extends AbstractFlatFragmentController {

	/**
	 * Zoom used by goWithCameraToLatLng for single-point camera moves; moves to bounds let the map
	 * pick the zoom that fits the bounds.
	 */
	private static final int STANDARD_ZOOM_LEVEL = 16;
	
	/**
	 * Maps each marker ID to the Marker added during the current fill. It is cleared at the start
	 * of performRequestDataFromModel, so IDs from an earlier fill no longer resolve. It is used to
	 * open info windows and to find contact markers that should blink.
	 */
	private final Map<String, Marker> markersByMarkerID = new HashMap<String, Marker>();
	
	/**
	 * One animator per controller; its timer is cancelled and its lists emptied before each refill
	 * and when the view state is saved.
	 */
	private final MapAnimator mapAnimator = new MapAnimator();
	
	private ImageButton toggleShareLocationContacts;
	private HorizontalScrollView expandableShareLocationContactsScrollView;
	private LinearLayout shareLocationContactsLinearLayout;
	
	private SupportMapFragment mapFragment;	
	private GoogleMap googleMap;	
	private Geocoder geocoder;
	
	protected ImageButton toggleAdress;
	protected LinearLayout expandableAdress;
	private AutoCompleteTextView adress;
	private ImageButton goToAdress;
	
	/**
	 * Created in performInitializeViews, so its first-centre flag and Google places state survive
	 * data refreshes but are reset when the views are initialized again.
	 */
	private MyLocationInformation myLocationInformation;
	/**
	 * When non-null, the my-location listener does not auto-centre on my position, and
	 * goWithCameraToOnMapLocateableIfSet centres on this object after every refill.
	 */
	private OnMapLocateable displayOnMapLocateable;
	private FrameLayout mapFrame;
	/**
	 * When true, camera updates jump at once with moveCamera instead of a 500 ms animation.
	 */
	private boolean noCameraAnimation;
	
	public MapController() {
		// Passes the map_view layout and a localized title to the base controller.
		super(R.layout.map_view, LocalizedStrings.getLocalizedString(R.string.MapController_2));
	}
	
	/**
	 * Returns the on map locateable to show.
	 * 
	 * @return
	 */
	public OnMapLocateable getDisplayOnMapLocateable() {
		return displayOnMapLocateable;
	}
	
	/**
	 * Sets the on map locateable to show.
	 * 
	 * @param displayOnMapLocateable
	 */
	public void setDisplayOnMapLocateable(OnMapLocateable displayOnMapLocateable) {
		this.displayOnMapLocateable = displayOnMapLocateable;
	}
	
	public void setNoCameraAnimation(boolean noCameraAnimation) {
		this.noCameraAnimation = noCameraAnimation;
	}
	
	protected SupportMapFragment getMapFragment() {
		return mapFragment;
	}

	public void setMapFragment(SupportMapFragment mapFragment) {
		this.mapFragment = mapFragment;
	}

	public GoogleMap getGoogleMap() {
		return googleMap;
	}

	protected AutoCompleteTextView getAdress() {
		return adress;
	}

	protected ImageButton getGoToAdress() {
		return goToAdress;
	}

	public Geocoder getGeocoder() {
		return geocoder;
	}
	
	/**
	 * Returns my adress.
	 * 
	 * @return
	 */
	public String getMyAdress() {
		// Returns an empty string when no geocoder exists yet (before performInitializeViews) or
		// when reverse geocoding my stored location yields no address; otherwise at most one
		// address is requested and formatted through CustomAddress.
		String myAdress = "";
		if (geocoder == null) {
			// doing nothing
		} else {
			List<Address> addresses = AndroidUtils.determineAdressesForLocation(myLocationInformation.getMyLocation().getLatLng(), getLocatorController(), geocoder, 1);
			Address address = AndroidUtils.getAddressFromAddresses(addresses, false, getLocatorController());
			myAdress = address == null ? "" : new CustomAddress(address).toString();
		}
		return myAdress;
	}
	
	/**
	 * Returns my custom location or null if my location is unknown.
	 * 
	 * @return
	 */
	public MyCustomLocation getMyCustomLocation() {
		// Reads the map's live fix, not the throttled location kept in the instance state, and
		// needs googleMap to be set; returns null while the map has no fix.
		Location location = googleMap.getMyLocation();
		MyCustomLocation myCustomLocation = location == null ? null : new MyCustomLocation();
		if (location != null) {
			// The fix is reverse geocoded to an address first, then remote information from the
			// model is added to the new object.
			myCustomLocation.setLocation(location, AndroidUtils.getAdressOfLatLng(CustomLocation.createLatLngFromLocation(location), getLocatorController(), geocoder));
			RemoteInformationHolder.fillRemoteInformationToRemoteInformationable(myCustomLocation, getLocatorController().getModel());
		}
		return myCustomLocation;
	}
	
	@Override
	public void navigateUp() {
		// doing nothing, can't navigate up
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		
		// A new map fragment is created on every view creation and added into map_mapFrame; the
		// add may still be pending when performInitializeViews runs, which the check there
		// handles.
		mapFragment = SupportMapFragment.newInstance();
		addFragmentToContainerFrame(R.id.map_mapFrame, mapFragment);

		return view;
	}

	@Override
	protected void performInitializeViews() {
		myLocationInformation = new MyLocationInformation();
		// The geocoder uses the locator controller as its context and serves all address lookups
		// on this screen.
		geocoder = new Geocoder(getLocatorController());

		toggleShareLocationContacts = (ImageButton) getView().findViewById(R.id.map_toggleShareLocationContacts);
		expandableShareLocationContactsScrollView = (HorizontalScrollView) getView().findViewById(R.id.map_expandableShareLocationContacts_scrollView);
		shareLocationContactsLinearLayout = (LinearLayout) getView().findViewById(R.id.map_shareLocationContacts_linearLayout);
		mapFrame = (FrameLayout) getView().findViewById(R.id.map_mapFrame);

		// When the map is not ready yet, the map fragment's pending add runs now, on this (the UI)
		// thread, which creates its map. If it is still missing, initialization fails with
		// IllegalStateException rather than continuing with a null map.
		if (mapFragment.getMap() == null) {
			getChildFragmentManager().executePendingTransactions();
			if (mapFragment.getMap() == null) {
				throw new IllegalStateException();
			}
		}

		googleMap = mapFragment.getMap();
		toggleAdress = (ImageButton) getView().findViewById(R.id.map_toggleAdress);
		expandableAdress = (LinearLayout) getView().findViewById(R.id.map_expandableAdress);
		adress = (AutoCompleteTextView) getView().findViewById(R.id.map_adress);
		goToAdress = (ImageButton) getView().findViewById(R.id.map_goToAdress);

		// All info windows on this map are rendered by CustomInfoWindowAdapter.
		googleMap.setInfoWindowAdapter(new CustomInfoWindowAdapter(getLocatorController()));

		// Listener registration comes last because the listeners use googleMap and the views
		// fetched above.
		setToggleShareLocationContactsOnClickListener();
		setMapOnMyLocationChangeListener();
		setMapOnMyLocationButtonClickListener();
		setMapOnMapLongClickListener();
		setMapOnMarkerClickListener();
		setMapOnInfoWindowClickListener();
		setMapOnCameraChangeListener();
		setToggleAdressOnClickListener();
		addAdressTextChangedListener();
		setAdressOnEditorActionListener();
		setAdressLongClickListener();
		setGoToAdressOnClickListener();
		setGoToAdressOnLongClickListener();
	}

	private void setToggleShareLocationContactsOnClickListener() {
		toggleShareLocationContacts.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Toggles between GONE and VISIBLE and swaps the icon to match; any state other
				// than GONE counts as expanded and collapses on click.
				if (expandableShareLocationContactsScrollView.getVisibility() == View.GONE) {
					toggleShareLocationContacts.setImageResource(R.drawable.collapse);
					expandableShareLocationContactsScrollView.setVisibility(View.VISIBLE);
				} else {
					toggleShareLocationContacts.setImageResource(R.drawable.expand);
					expandableShareLocationContactsScrollView.setVisibility(View.GONE);
				}
			}
		});
	}

	private void setMapOnMyLocationChangeListener() {
		googleMap.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
			
			// Caches last location change to avoid to update location e. g. every second.
			private long lastLocationChangeMillis;
			
			public void onMyLocationChange(android.location.Location location) {
				// Update my location to the current one at most every 30 seconds.
				if (System.currentTimeMillis() > lastLocationChangeMillis + 30000L) {
					lastLocationChangeMillis = System.currentTimeMillis();
					
					// The accepted fix is written into the instance state's MyCustomLocation
					// together with its reverse-geocoded address, so every reader of my location
					// sees it.
					myLocationInformation.getMyLocation().setLocation(location, AndroidUtils.getAdressOfLatLng(CustomLocation.createLatLngFromLocation(location), getLocatorController(), geocoder));
					RemoteInformationHolder.fillRemoteInformationToRemoteInformationable(myLocationInformation.getMyLocation(), getLocatorController().getModel());

					// Centers map to my location and sets the adress if I still haven't moved
					if (displayOnMapLocateable == null && !myLocationInformation.isToMyLocationMoved()) {
						goWithCameraToLatLng(myLocationInformation.getMyLocation().getLatLng());
						setAdressOfCustomLocation(myLocationInformation.getMyLocation());
						myLocationInformation.setToMyLocationMoved(true);
					}
					
					// Called for every accepted update; loadPlacesForMyLocation itself skips the
					// request when the position has barely changed.
					loadPlacesForMyLocation();
				}
			}
		});
	}

	/**
	 * Compares my location with the one the last Google places request was made for. Only if they
	 * are not nearly the same does it ask the loader to fill googlePlacesForMyLocation, and it
	 * records the new location at once, before any results arrive. The loaded places reach the map
	 * only on the next fillMapWithGooglePlaces.
	 */
	public void loadPlacesForMyLocation() {
		boolean loadNewPlacesForMyLocation = !myLocationInformation.getLastLocationGooglePlacesLoadedFor().checkIfHasNearlySamePositionAs(myLocationInformation.getMyLocation());
		if (loadNewPlacesForMyLocation) {
			getLocatorController().getNetworkController().getGooglePlacesLoader().loadPlacesForMyLocation(myLocationInformation.getMyLocation(), myLocationInformation.getGooglePlacesForMyLocation());
			myLocationInformation.getLastLocationGooglePlacesLoadedFor().setCustomLocation(myLocationInformation.getMyLocation());
		}
	}

	private void setMapOnMyLocationButtonClickListener() {
		googleMap.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {
			public boolean onMyLocationButtonClick() {
				// Without a known position the button does nothing, but the click is still
				// consumed so the map does not move on its own.
				if (myLocationInformation.getMyLocation().getLatLng() != null) {

					// Centers map to my location and sets the adress
					goWithCameraToLatLng(myLocationInformation.getMyLocation().getLatLng());
					setAdressOfCustomLocation(myLocationInformation.getMyLocation());
				}

				// Override the default behavior
				return true;
			}
		});
	}

	/**
	 * Sets the listener for a long click on the map. The quick create is shown for that place.
	 */
	protected void setMapOnMapLongClickListener() {
		getGoogleMap().setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {

			public void onMapLongClick(LatLng point) {
				// The long-pressed point is reverse geocoded and handed to quick create together
				// with its address.
				getLocatorController().showQuickCreate(new CustomLocation(point, AndroidUtils.getAdressOfLatLng(point, getLocatorController(), geocoder)));
			}
		});
	}

	private void setMapOnMarkerClickListener() {
		getGoogleMap().setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {

			public boolean onMarkerClick(Marker marker) {
				return performMapOnMarkerClick(marker);
			}
		});
	}
	
	/**
	 * Method is called by the marker on click listener of the map. Subclasses can override the behavior for on marker click.
	 * 
	 * @param marker
	 * @return
	 */
	protected boolean performMapOnMarkerClick(Marker marker) {
		// Marker IDs come from the last refill; the model maps them back to the object that the
		// marker was created for.
		String markerID = marker.getId();
		OnMapLocateable onMapLocateable = getLocatorController().getModel().getOnMapLocateableForMarkerID(markerID);
		// Markers with no model object, such as Google places markers, are only centred at zoom 16
		// and show their own info window.
		if (onMapLocateable == null) {
			// shows the info window
			goWithCameraToLatLng(marker.getPosition());
			marker.showInfoWindow();
		} else {
			// For model objects the camera fits the object (see
			// performGoWithCameraToOnMapLocateable), its info window opens through
			// markersByMarkerID and the address field is filled.
			goWithCameraToOnMapLocateable(onMapLocateable);
		}
		
		// The click is consumed, the default behavior is suppressed
		return true;
	}

	protected void setMapOnInfoWindowClickListener() {
		googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
			public void onInfoWindowClick(Marker marker) {
				String markerID = marker.getId();
				OnMapLocateable onMapLocateable = getLocatorController().getModel().getOnMapLocateableForMarkerID(markerID);
				// Taps on info windows of markers without a model object are ignored.
				if (onMapLocateable != null) {
					getLocatorController().showOnMapLocateableDetail(onMapLocateable);
				}
			}
		});
	}
	
	private void setMapOnCameraChangeListener() {
		googleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
			public void onCameraChange(CameraPosition cameraPosition) {
				// Only the AUTOMATISCH preference lets the camera drive the map type. Example:
				// zoom 16 from goWithCameraToLatLng or 16.9 gives the normal map, zoom 17.0 or
				// more gives hybrid.
				boolean isAutomaticMapType = getLocatorController().getModel().getPreferences().getMapType().equals(MapTypes.AUTOMATISCH);
				if (isAutomaticMapType) {
					// If you are near to the location, the overlay can be used.
					boolean locationIsTooFar = cameraPosition.zoom < 17.0f;
					if (locationIsTooFar) {
						googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
					} else {
						googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
					}
				}
			}
		});		
	}

	private void setToggleAdressOnClickListener() {
		toggleAdress.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if (expandableAdress.getVisibility() == View.GONE) {
					toggleAdress.setImageResource(R.drawable.collapse);
					expandableAdress.setVisibility(View.VISIBLE);
				} else {
					toggleAdress.setImageResource(R.drawable.expand);
					expandableAdress.setVisibility(View.GONE);
				}
			}
		});
	}

	private void addAdressTextChangedListener() {
		adress.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// doing nothing
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// doing nothing
			}

			@Override
			public void afterTextChanged(Editable s) {
				// deleted the adapter when the adress is changed
				adress.setAdapter(null);
			}
		});
	}

	private void setAdressOnEditorActionListener() {
		adress.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Any editor action geocodes up to 5 matches for the typed text and shows them as
				// a dropdown; returning true consumes the action.
				List<Address> addresses = AndroidUtils.determineAdressesForAdressString(getLocatorController(), geocoder, adress.getText().toString(), 5);
				setAdressAdapterWithAddressesAndShow(addresses);

				return true;
			}
		});
	}

	private void setGoToAdressOnClickListener() {
		goToAdress.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Only one match is requested; when no address comes back, the camera stays where
				// it is.
				List<Address> addresses = AndroidUtils.determineAdressesForAdressString(getLocatorController(), geocoder, adress.getText().toString(), 1);
				Address address = AndroidUtils.getAddressFromAddresses(addresses, true, getLocatorController());

				if (address != null) {
					goWithCameraToLatLng(new LatLng(address.getLatitude(), address.getLongitude()));
				}
			}
		});
	}

	private void setGoToAdressOnLongClickListener() {
		goToAdress.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View view) {
				// A long press only shows a localized hint toast.
				AndroidUtils.showLocatorToast(getLocatorController(), LocalizedStrings.getLocalizedString(R.string.MapController_3), Toast.LENGTH_LONG);
				return true;
			}
		});
	}

	protected void setAdressLongClickListener() {
		adress.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View view) {
				// Same single-match lookup as the go-to button, but the found point is reverse
				// geocoded and passed to quick create instead of moving the camera.
				List<Address> addresses = AndroidUtils.determineAdressesForAdressString(getLocatorController(), geocoder, adress.getText().toString(), 1);
				Address address = AndroidUtils.getAddressFromAddresses(addresses, true, getLocatorController());

				if (address != null) {
					LatLng point = new LatLng(address.getLatitude(), address.getLongitude());
					getLocatorController().showQuickCreate(new CustomLocation(point, AndroidUtils.getAdressOfLatLng(point, getLocatorController(), geocoder)));
				}
				return true;
			}
		});
	}

	private void setAdressAdapterWithAddressesAndShow(List<Address> addresses) {
		// The geocoder results are wrapped as custom addresses in a DisplayableAdapter, and
		// showDropDown opens the list at once without waiting for more typing.
		DisplayableAdapter adapter = new DisplayableAdapter(getLocatorController(), AndroidUtils.buildCustomAddressesFromAdresses(addresses));
		adress.setAdapter(adapter);
		adress.showDropDown();
	}
	
	@Override
	public void performRequestDataFromModel() {
		// The map is cleared first and marker IDs are then removed from the model objects and from
		// the local lookup, so no object keeps the ID of a removed marker. The animator is stopped
		// and emptied before the fills queue fresh markers and circles for it.
		googleMap.clear();
		getLocatorController().getModel().removeMarkerIDsFromOnMapLocateables();
		markersByMarkerID.clear();
		mapAnimator.stopTimerIfExists();
		mapAnimator.clear();

		// The contact strip is rebuilt from the same model list that the contact markers use
		// below.
		fillShareLocationContacts();
		
		fillMapWithDataFromPreferences();
		fillMapWithGooglePlaces();
		// Contacts must be added before notification zones, because
		// animateNotificationZoneIfIsActiveAndEntered looks up contact markers by ID in
		// markersByMarkerID; in the other order those lookups would find nothing.
		fillMapWithShareLocationLocalContacts();
		fillMapWithPlaces();
		fillMapWithNotificationZones();
		fillMapWithCheckIns();
		fillMapWithLocationHistoryPoints();
		fillMapWithEmergencyCalls();

		InstanceState instanceState = getLocatorController().getModel().getInstanceState();
		// Restores the expanded state saved by performRefreshModelWithRemainingDataChanges.
		setViewExpandedDependOnExpanded(instanceState.isShareLocationContactsExpanded(), expandableShareLocationContactsScrollView);
		setViewExpandedDependOnExpanded(instanceState.isAddressExpanded(), expandableAdress);
		
		// Started only after all fills have queued their markers and circles; it ticks at once and
		// then every second.
		mapAnimator.startTimerAndPerformTimerLogic();
		// Centring comes last so the info window lookup finds the markers just created.
		goWithCameraToOnMapLocateableIfSet();
	}

	private void fillShareLocationContacts() {
		// Only contacts with a known position get a tile; the add-contact and add-group tiles are
		// always appended after them.
		shareLocationContactsLinearLayout.removeAllViews();
		for (final Contact shareLocationLocalContact : getLocatorController().getModel().getShareLocationLocalContacts()) {
			if (shareLocationLocalContact.getLocation().getLatLng() != null) {
				TextView textView = createTextViewForShareLocationLocalContact(shareLocationLocalContact);
				ImageView imageView = createImageViewForShareLocationLocalContact(shareLocationLocalContact);
				
				LinearLayout linearLayout = createLinearLayoutForShareLocationLocalContact(textView, imageView);
				// Adding at getChildCount appends, which keeps the model's contact order.
				shareLocationContactsLinearLayout.addView(linearLayout, shareLocationContactsLinearLayout.getChildCount());
			}
		}
		ImageView addContactToShareLocationImageView = createImageViewForAddContactToShareLocation();
		shareLocationContactsLinearLayout.addView(addContactToShareLocationImageView, shareLocationContactsLinearLayout.getChildCount());
		
		ImageView addGroupToShareLocationImageView = createImageViewForAddGroupToShareLocation();
		shareLocationContactsLinearLayout.addView(addGroupToShareLocationImageView, shareLocationContactsLinearLayout.getChildCount());
	}

	private TextView createTextViewForShareLocationLocalContact(Contact shareLocationLocalContact) {
		TextView textView = new TextView(getLocatorController());
		// The name is 36 dp high, with at most two lines and an ellipsis at the end.
		LinearLayout.LayoutParams textViewLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AndroidUtils.convertDPsToPixels(getLocatorController().getResources(), 36));
		textView.setLayoutParams(textViewLayoutParams);
		textView.setGravity(Gravity.CENTER);
		textView.setEllipsize(TextUtils.TruncateAt.END);
		textView.setMaxLines(2);
		textView.setText(shareLocationLocalContact.toString());
		return textView;
	}
	
	private ImageView createImageViewForShareLocationLocalContact(final Contact shareLocationLocalContact) {
		ImageView imageView = createImageView();
		
		// The tile image uses the same card rendering with an arrow as the map marker icons.
		imageView.setImageBitmap(createCustomMarkerBitmapFromBitmap(ImageHolder.getThumbnailFromImageable(shareLocationLocalContact, getLocatorController(), R.drawable.contact), true));
		imageView.setOnClickListener(new View.OnClickListener() {
			// Tapping a contact tile centres on that contact just as tapping its marker does.
			public void onClick(View ignored) {
				goWithCameraToOnMapLocateable(shareLocationLocalContact);
			}
		});
		imageView.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View ignored) {
				AndroidUtils.showLocatorToast(getLocatorController(), shareLocationLocalContact.toString(), Toast.LENGTH_LONG);
				return true;
			}
		});
		return imageView;
	}

	private LinearLayout createLinearLayoutForShareLocationLocalContact(TextView textView, ImageView imageView) {
		LinearLayout linearLayout = new LinearLayout(getLocatorController());
		// Each contact column is 72 dp wide, with the name stacked above the image.
		LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(AndroidUtils.convertDPsToPixels(getLocatorController().getResources(), 72), LinearLayout.LayoutParams.WRAP_CONTENT);
		linearLayout.setLayoutParams(linearLayoutParams);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.addView(textView);
		linearLayout.addView(imageView);
		return linearLayout;
	}

	private ImageView createImageViewForAddContactToShareLocation() {
		ImageView imageView = createImageView();
		// Passes null instead of a model object together with the share-location drawable to get
		// the tile image.
		imageView.setImageBitmap(createCustomMarkerBitmapFromBitmap(ImageHolder.getThumbnailFromImageable(null, getLocatorController(), R.drawable.sharelocation), true));
		imageView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View ignored) {
				getLocatorController().showContactToShareLocationSelect();
			}
		});
		imageView.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View ignored) {
				AndroidUtils.showLocatorToast(getLocatorController(), LocalizedStrings.getLocalizedString(R.string.MapController_16), Toast.LENGTH_LONG);
				return true;
			}
		});
		return imageView;
	}
	
	private ImageView createImageViewForAddGroupToShareLocation() {
		ImageView imageView = createImageView();
		imageView.setImageBitmap(createCustomMarkerBitmapFromBitmap(ImageHolder.getThumbnailFromImageable(null, getLocatorController(), R.drawable.sharelocationwithgroup), true));
		imageView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View ignored) {
				getLocatorController().showGroupToShareLocationSelect();
			}
		});
		imageView.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View ignored) {
				AndroidUtils.showLocatorToast(getLocatorController(), LocalizedStrings.getLocalizedString(R.string.MapController_17), Toast.LENGTH_LONG);
				return true;
			}
		});
		return imageView;
	}

	private ImageView createImageView() {
		ImageView imageView = new ImageView(getLocatorController());
		// Every tile image is 72 dp high and sits at the bottom, centred horizontally.
		LinearLayout.LayoutParams imageViewLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AndroidUtils.convertDPsToPixels(getLocatorController().getResources(), 72));
		imageViewLayoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
		imageView.setLayoutParams(imageViewLayoutParams);
		return imageView;
	}

	private void fillMapWithDataFromPreferences() {
		Preferences preferences = getLocatorController().getModel().getPreferences();
		// These settings are applied on every refill, so changed preferences take effect on the
		// next data request. In automatic mode the camera listener may later replace the map type
		// set here.
		googleMap.setMyLocationEnabled(true);
		googleMap.getUiSettings().setScrollGesturesEnabled(true);
		googleMap.getUiSettings().setCompassEnabled(true);
		googleMap.getUiSettings().setZoomGesturesEnabled(true);
		googleMap.getUiSettings().setZoomControlsEnabled(true);
		googleMap.setMapType(preferences.getMapType().getGoogleMapTypeValue());
		googleMap.setTrafficEnabled(preferences.isTrafficEnabled());
		googleMap.getUiSettings().setRotateGesturesEnabled(preferences.isRotateGesturesEnabled());
		googleMap.getUiSettings().setTiltGesturesEnabled(preferences.isTiltGesturesEnabled());
	}

	protected void fillMapWithGooglePlaces() {
		// Google places markers have no model object, so they are only recorded in
		// markersByMarkerID. The queue's iterator is weakly consistent, so entries the loader adds
		// during this loop may or may not appear.
		for (MarkerOptions googlePlaceForMyLocation : myLocationInformation.getGooglePlacesForMyLocation()) {
			Marker marker = this.googleMap.addMarker(googlePlaceForMyLocation);
			markersByMarkerID.put(marker.getId(), marker);
		}
	}

	/**
	 * Hook for subclasses to add location history points to the map.
	 */
	protected void fillMapWithLocationHistoryPoints() {
		// to be empty
	}

	private void fillMapWithShareLocationLocalContacts() {
		for (Contact shareLocationLocalContact : getLocatorController().getModel().getShareLocationLocalContacts()) {
			if (shareLocationLocalContact.getLocation().getLatLng() != null) {
				// The title is a fixed localized text; the snippet carries the contact's name, the
				// age of the fix and its accuracy.
				String title = LocalizedStrings.getLocalizedString(R.string.MapController_8);
				String snippet = buildSnippetForContactAndCustomLocation(shareLocationLocalContact, shareLocationLocalContact.getLocation());
				Marker marker = googleMap.addMarker(new MarkerOptions().position(shareLocationLocalContact.getLocation().getLatLng()).title(title).snippet(snippet));
				Bitmap bitmap = ImageHolder.getThumbnailFromImageable(shareLocationLocalContact, getLocatorController(), R.drawable.contact);
				setMarkerIconForBitmap(marker, bitmap);

				// The ID stored on the contact lets marker taps resolve to it and lets blinking
				// notification zones find this marker.
				shareLocationLocalContact.setMarkerID(marker.getId());
				markersByMarkerID.put(marker.getId(), marker);

				addCircleToShowAccuracyIfNecessary(shareLocationLocalContact.getLocation());
			}
		}
	}

	private void fillMapWithPlaces() {
		for (Place place : getLocatorController().getModel().getPlaces()) {
			if (place.getLocation().getLatLng() != null) {
				Marker marker = googleMap.addMarker(new MarkerOptions().position(place.getLocation().getLatLng()).title(LocalizedStrings.getLocalizedString(R.string.MapController_12)).snippet(place.getTitle()));
				Bitmap bitmap = ImageHolder.getThumbnailFromImageable(place, getLocatorController(), R.drawable.place);
				setMarkerIconForBitmap(marker, bitmap);

				place.setMarkerID(marker.getId());
				markersByMarkerID.put(marker.getId(), marker);

				addCircleToShowAccuracyIfNecessary(place.getLocation());
			}
		}
	}

	private void fillMapWithNotificationZones() {
		// Maps each notifying zone to the contacts it currently holds; zones absent from this map
		// do not blink.
		Map<NotificationZone, ReplacingListOrderedSet<Contact>> notifyNotificationZonesWithContacts = getLocatorController().getModel().getNotifyingNotificationZonesWithContacts();
		for (NotificationZone notificationZone : getLocatorController().getModel().getNotificationZones()) {
			if (notificationZone.getLocation().getLatLng() != null) {
				Marker marker = googleMap.addMarker(new MarkerOptions().position(notificationZone.getLocation().getLatLng()).title(LocalizedStrings.getLocalizedString(R.string.MapController_13)).snippet(notificationZone.getTitle()));
				
				CircleOptions circleOptions = new CircleOptions()
						.center(notificationZone.getLocation().getLatLng())
						.radius(notificationZone.getRadius())
						.strokeWidth(determineBorderThickness())
						.strokeColor(getLocatorController().getResources().getColor(R.color.notificationzone));
				// Deactivated zones keep only the outline; active ones are filled with the same
				// zone colour.
				if (!notificationZone.isDeactivated()) {
					circleOptions.fillColor(getLocatorController().getResources().getColor(R.color.notificationzone));
				} else {
					// circle is transparent
				}
				Circle circle = googleMap.addCircle(circleOptions);
				// The zone circle is passed in so it can be queued for blinking.
				animateNotificationZoneIfIsActiveAndEntered(notifyNotificationZonesWithContacts, notificationZone, circle);

				Bitmap bitmap = ImageHolder.getThumbnailFromImageable(notificationZone, getLocatorController(), R.drawable.notificationzone);
				setMarkerIconForBitmap(marker, bitmap);

				notificationZone.setMarkerID(marker.getId());
				markersByMarkerID.put(marker.getId(), marker);

				addCircleToShowAccuracyIfNecessary(notificationZone.getLocation());
			}
		}
	}

	private void animateNotificationZoneIfIsActiveAndEntered(Map<NotificationZone, ReplacingListOrderedSet<Contact>> notifyNotificationZonesWithContacts, NotificationZone notificationZone, Circle circle) {
		// For a notifying zone, the marker of each contact with a non-empty marker ID is queued,
		// and the circle of the zone is queued too. An ID missing from markersByMarkerID makes get
		// return null, and MapAnimator skips null entries.
		if (notifyNotificationZonesWithContacts.containsKey(notificationZone)) {
			ReplacingListOrderedSet<Contact> contacts = notifyNotificationZonesWithContacts.get(notificationZone);
			
			for (Contact contact : contacts) {
				String markerID = contact.getMarkerID();
				if (markerID.length() != 0) {
					Marker marker = markersByMarkerID.get(markerID);
					mapAnimator.getMarkersToAnimate().add(marker);
				}
			}
			mapAnimator.getCirclesToAnimate().add(circle);
		} else {
			// doing nothing - no contact entered the notification zone
		}
	}
	
	/**
	 * For each CheckIn object the marker is added to the map.
	 * <p>
	 * The marker ID of the marker is set as CheckIn marker ID.
	 */
	private void fillMapWithCheckIns() {
		for (CheckIn checkIn : getLocatorController().getModel().getInstanceState().getCheckIns()) {
			// The sender is the first contact of the check-in's sender contacts, so get(0) needs
			// at least one contact there.
			Contact sender = (Contact) checkIn.getSender().getContacts().get(0);
			CustomLocation customLocation = checkIn.getLocation();

			if (customLocation.getLatLng() != null) {
				String title = LocalizedStrings.getLocalizedString(R.string.MapController_15);
				String snippet = buildSnippetForContactAndCustomLocation(sender, customLocation);
				Marker marker = googleMap.addMarker(new MarkerOptions().position(customLocation.getLatLng()).title(title).snippet(snippet));
				// Check-ins use one fixed resource icon loaded through the bitmap loader, not a
				// per-object thumbnail.
				Bitmap bitmap = getLocatorController().getPersistenceController().getBitmapLoader().loadThumbnailFromResources(R.drawable.checkin);
				setMarkerIconForBitmap(marker, bitmap);
				
				// The marker ID of the marker is used as CheckIn marker ID.
				checkIn.setMarkerID(marker.getId());
				markersByMarkerID.put(marker.getId(), marker);

				addCircleToShowAccuracyIfNecessary(customLocation);
			}
		}
	}

	/**
	 * Builds name, localized separator, age of the fix, second localized separator, then the
	 * accuracy truncated to whole metres plus " m". Example: accuracy 12.8 gives "12 m".
	 */
	private static String buildSnippetForContactAndCustomLocation(Contact contact, CustomLocation customLocation) {
		return new StringBuilder()
				.append(contact.getName())
				.append(LocalizedStrings.getLocalizedString(R.string.MapController_9))
				.append(DateUtils.buildBeforeTimeDurationText(customLocation.getCreationTime()))
				.append(LocalizedStrings.getLocalizedString(R.string.MapController_10))
				.append((int) customLocation.getAccuracy())
				.append(" m")
				.toString();
	}
	
	private void fillMapWithEmergencyCalls() {
		for (EmergencyCall emergencyCall : getLocatorController().getModel().getEmergencyCalls()) {
			if (emergencyCall.getLocation().getLatLng() != null) {
				// Adds the marker; an active emergency call is additionally indicated by an animated circle
				Marker marker = googleMap.addMarker(new MarkerOptions().position(
						emergencyCall.getLocation().getLatLng()).title(
						LocalizedStrings.getLocalizedString(R.string.MapController_14)).snippet(
						StringUtils.buildToStringFromItemsForIterable(emergencyCall.getReceivers().getContacts())));
				// Adds the blinking circle for active calls before the marker icon is replaced.
				animateEmergencyCallIfIsActive(emergencyCall);
				
				Bitmap bitmap = ImageHolder.getThumbnailFromImageable(emergencyCall, getLocatorController(), R.drawable.emergencycall);
				setMarkerIconForBitmap(marker, bitmap);

				emergencyCall.setMarkerID(marker.getId());
				markersByMarkerID.put(marker.getId(), marker);

				addCircleToShowAccuracyIfNecessary(emergencyCall.getLocation());
			}
		}
	}

	private void animateEmergencyCallIfIsActive(EmergencyCall emergencyCall) {
		// Active calls get a 2000 m red circle that is queued for blinking; deactivated calls get
		// no circle.
		if (!emergencyCall.isDeactivated()) {
			Circle circle = googleMap.addCircle(new CircleOptions()
					.center(emergencyCall.getLocation().getLatLng())
					.radius(2000).strokeWidth(determineBorderThickness())
					.strokeColor(Color.HSVToColor(Consts.HSV_VALUE_RED))
					.fillColor(Color.HSVToColor(Consts.HSV_VALUE_RED)));
			mapAnimator.getCirclesToAnimate().add(circle);
		} else {
			// doing nothing - emergency call is deactivated
		}
	}

	protected void setMarkerIconForBitmap(Marker marker, Bitmap bitmap) {
		// Every map marker icon is rendered with the pointer arrow.
		marker.setIcon(BitmapDescriptorFactory.fromBitmap(createCustomMarkerBitmapFromBitmap(bitmap, true)));
	}

	/**
	 * Creates the custom marker with WHITE round rectangle with ORANGE border.
	 * 
	 * @param bitmap
	 * @param arrow
	 * @return
	 */
	private Bitmap createCustomMarkerBitmapFromBitmap(Bitmap bitmap, boolean arrow) {
		// Example with a display width of 1080 px: width 216. With an arrow, the height is 216*4/3
		// = 288 and the card body is 288*4/5 = 230 (integer division drops 0.4), leaving 58 px for
		// the arrow; without one it is 216 by 216. The border is 1080/50 = 21 px.
		CustomMarkerBitmapData cMBD = new CustomMarkerBitmapData();
		
		// Calculates width and height of custom marker bitmap and handles the case if it does have an arrow.
		cMBD.customMarkerBitmapWidth = determineCustomMarkerBitmapWidth();
		if (!arrow) {
			// quadratic
			cMBD.customMarkerBitmapHeight = cMBD.customMarkerBitmapWidth;
			cMBD.customMarkerBitmapHeightWithoutArrow = cMBD.customMarkerBitmapWidth;
		} else {
			cMBD.customMarkerBitmapHeight = cMBD.customMarkerBitmapWidth * 4 / 3;
			cMBD.customMarkerBitmapHeightWithoutArrow = cMBD.customMarkerBitmapHeight * 4 / 5;
		}
		cMBD.customMarkerBitmapBorderThickness = determineBorderThickness();
		
		// Creates output bitmap
		cMBD.customMarkerBitmap = Bitmap.createBitmap(cMBD.customMarkerBitmapWidth, cMBD.customMarkerBitmapHeight, Bitmap.Config.ARGB_8888);
		cMBD.canvas = new Canvas(cMBD.customMarkerBitmap);
		
		// Make everything transparent.
		cMBD.canvas.drawColor(0);
		
		// Draws the background round rectangle in WHITE.
		drawWhiteRoundRectangle(cMBD);
		
		// Draws contact image on big round rectangle.
		drawBitmapToCanvas(bitmap, cMBD);
		
		// Draws the ORANGE stroke round rectangle.
		drawOrangeStrokeRoundRectangle(cMBD);
		
		// Draws the arrow below the round rectangle
		if (arrow) {
			drawArrow(cMBD);
		} else {
			// no arrow is drawn, custom marker is not that high
		}
		
		return cMBD.customMarkerBitmap;
	}

	/**
	 * Determines the width of the custom marker bitmap relative to the display width.
	 * 
	 * @return
	 */
	private int determineCustomMarkerBitmapWidth() {
		Resources resources = getLocatorController().getResources();
		// One fifth of the display width, for example 1080 / 5 = 216 px.
		return resources.getDisplayMetrics().widthPixels / 5;
	}

	private static void drawWhiteRoundRectangle(CustomMarkerBitmapData cMBD) {
		Paint paint = new Paint();
		paint.setColor(Color.HSVToColor(Consts.HSV_VALUE_WHITE));
		paint.setStyle(Paint.Style.FILL);
		// Fills the inner rectangle; this white shape decides where the image may paint under
		// SRC_ATOP.
		cMBD.canvas.drawRoundRect(newInnerRectF(cMBD), 200, 200, paint);
	}
	
	private static void drawBitmapToCanvas(Bitmap bitmap, CustomMarkerBitmapData cMBD) {
		Matrix matrix = new Matrix();
		// A Matrix scales the bitmap into the inner rectangle.
		matrix.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), newInnerRectF(cMBD), Matrix.ScaleToFit.CENTER);
		Paint paint = new Paint();
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
		cMBD.canvas.drawBitmap(bitmap, matrix, paint);
	}
	
	private static RectF newInnerRectF(CustomMarkerBitmapData cMBD) {
		// Half of the border thickness is used as padding.
		int borderThicknessIncludingRoundedCorners = cMBD.customMarkerBitmapBorderThickness / 2;
		return new RectF(
				borderThicknessIncludingRoundedCorners,
				borderThicknessIncludingRoundedCorners,
				cMBD.customMarkerBitmapWidth - borderThicknessIncludingRoundedCorners,
				cMBD.customMarkerBitmapHeightWithoutArrow - borderThicknessIncludingRoundedCorners);
	}

	private static void drawOrangeStrokeRoundRectangle(CustomMarkerBitmapData cMBD) {
		Paint paint = new Paint();
		paint.setColor(Color.HSVToColor(Consts.HSV_VALUE_ORANGE));
		paint.setStrokeWidth(cMBD.customMarkerBitmapBorderThickness);
		paint.setStyle(Paint.Style.STROKE);
		// The stroke runs along the full card outline, from 0 to the width and to the body height,
		// so it meets the arrow at the card's bottom edge.
		cMBD.canvas.drawRoundRect(new RectF(0, 0, cMBD.customMarkerBitmapWidth, cMBD.customMarkerBitmapHeightWithoutArrow), 200, 200, paint);
	}

	private static void drawArrow(CustomMarkerBitmapData cMBD) {
		Path path = new Path();
		// Triangle with its base on the card's bottom edge from width/3 to 2*width/3 and its tip
		// at the bottom centre. Example with 216 by 288 and body 230: base from 72 to 144 at y
		// 230, tip at (108, 288).
		path.moveTo(cMBD.customMarkerBitmapWidth * 1 / 3, cMBD.customMarkerBitmapHeightWithoutArrow);
		path.lineTo(cMBD.customMarkerBitmapWidth * 1 / 2, cMBD.customMarkerBitmapHeight);
		path.lineTo(cMBD.customMarkerBitmapWidth * 2 / 3, cMBD.customMarkerBitmapHeightWithoutArrow);
		path.lineTo(cMBD.customMarkerBitmapWidth * 1 / 3, cMBD.customMarkerBitmapHeightWithoutArrow);
		// After clipping to the triangle, drawColor fills only the arrow. The clip is not
		// restored, which works only because this is the last drawing step.
		cMBD.canvas.clipPath(path);
		cMBD.canvas.drawColor(Color.HSVToColor(Consts.HSV_VALUE_ORANGE));
	}
	
	/**
	 * Adds a circle to show the accuracy.
	 * 
	 * @param location
	 */
	private void addCircleToShowAccuracyIfNecessary(CustomLocation location) {
		// An accuracy of exactly 0 means no circle; otherwise the circle's radius is the accuracy
		// in metres.
		if (location.getAccuracy() != 0.0f) {
			googleMap.addCircle(new CircleOptions()
					.center(location.getLatLng())
					.radius(location.getAccuracy()).strokeWidth(determineBorderThickness())
					.strokeColor(Color.HSVToColor(Consts.HSV_VALUE_WHITE))
					.fillColor(Color.HSVToColor(Consts.STANDARD_ALPHA, Consts.HSV_VALUE_WHITE)));
		}
	}

	protected int determineBorderThickness() {
		Resources resources = getLocatorController().getResources();
		// One fiftieth of the display width, for example 1080 / 50 = 21 px; used for marker
		// borders and all circle strokes.
		int borderThickness =  resources.getDisplayMetrics().widthPixels / 50;
		return borderThickness;
	}

	/**
	 * Centers map on the OnMapLocateable to display, if it is set and has a position.
	 */
	protected void goWithCameraToOnMapLocateableIfSet() {
		// Does nothing when no object is set or when it has no position.
		if (displayOnMapLocateable != null && displayOnMapLocateable.getLocation().getLatLng() != null) {
			goWithCameraToOnMapLocateable(displayOnMapLocateable);
		}
	}

	/**
	 * Centers map on parameter OnMapLocateable.
	 * 
	 * @param onMapLocateable
	 */
	private void goWithCameraToOnMapLocateable(OnMapLocateable onMapLocateable) {
		// Moves the camera, then opens the object's info window, then writes its address into the
		// search field.
		performGoWithCameraToOnMapLocateable(onMapLocateable);
		showInfoWindowOfOnMapLocateable(onMapLocateable);
		setAdressOfCustomLocation(onMapLocateable.getLocation());
	}

	private void performGoWithCameraToOnMapLocateable(OnMapLocateable onMapLocateable) {
		// A group fits its own position (radius 0) plus every member that has a position.
		if (onMapLocateable instanceof Group) {
			Group group = (Group) onMapLocateable;
			goWithCameraToLatLngBounds(createLatLngBounds(group, 0, group.getMembers().getContacts().toArray(new OnMapLocateable[0])));
		} else if (onMapLocateable instanceof NotificationZone) {
			NotificationZone notificationZone = (NotificationZone) onMapLocateable;
			
			// Gather contacts that are in this notification zone to include them into the LatLngBounds
			OnMapLocateable[] contactsToIncludeIfNecessary = getContactsIfNotifyNotificationZone(notificationZone);
			
			// A zone fits its radius, truncated to whole metres, plus the contacts currently
			// inside it.
			goWithCameraToLatLngBounds(createLatLngBounds(notificationZone, (int) notificationZone.getRadius(), contactsToIncludeIfNecessary));
		} else if (onMapLocateable.getLocation().getAccuracy() != 0.0f) {
			goWithCameraToLatLngBounds(createLatLngBounds(onMapLocateable, (int) onMapLocateable.getLocation().getAccuracy()));
		} else {
			goWithCameraToLatLng(onMapLocateable.getLocation().getLatLng());
		}
	}

	/**
	 * Returns an empty array for zones not in the notifying map, so the bounds then cover only the
	 * zone itself.
	 */
	private OnMapLocateable[] getContactsIfNotifyNotificationZone(NotificationZone notificationZone) {
		Map<NotificationZone, ReplacingListOrderedSet<Contact>> notifyNotificationZonesWithContacts = getLocatorController().getModel().getNotifyingNotificationZonesWithContacts();
		OnMapLocateable[] locateables;
		if (!notifyNotificationZonesWithContacts.containsKey(notificationZone)) {
			locateables = new OnMapLocateable[0];
		} else {
			ReplacingListOrderedSet<Contact> contacts = notifyNotificationZonesWithContacts.get(notificationZone);
			locateables = new ArrayList<OnMapLocateable>(contacts).toArray(new OnMapLocateable[0]);
		}
		return locateables;
	}
	
	/**
	 * With a radius above 0, points offset by the radius at bearings 0, 90, 180 and 270 degrees
	 * give a box around the circle; with radius 0 only the centre is included. Further objects
	 * without a position are skipped.
	 */
	private static LatLngBounds createLatLngBounds(OnMapLocateable onMapLocateable, int radius, OnMapLocateable... furtherOnMapLocateables) {
		LatLng latLng = onMapLocateable.getLocation().getLatLng();
		LatLngBounds.Builder latLngBoundsBuilder;
		if (radius == 0) {
			latLngBoundsBuilder = new LatLngBounds.Builder().include(latLng);
		} else {
			latLngBoundsBuilder = new LatLngBounds.Builder()
					.include(SphericalUtil.computeOffset(latLng, radius, 0.0))
					.include(SphericalUtil.computeOffset(latLng, radius, 90.0))
					.include(SphericalUtil.computeOffset(latLng, radius, 180.0))
					.include(SphericalUtil.computeOffset(latLng, radius, 270.0));
		}    		
		
		for (OnMapLocateable furtherOnMapLocateable : furtherOnMapLocateables) {
			if (furtherOnMapLocateable.getLocation().getLatLng() != null) {
				latLngBoundsBuilder.include(furtherOnMapLocateable.getLocation().getLatLng());
			}
		}
		return latLngBoundsBuilder.build();
	}
	
	/**
	 * Method goes with Google Maps camera to parameter LatLng.
	 * 
	 * @param latLng
	 */
	private void goWithCameraToLatLng(LatLng latLng) {
		CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, STANDARD_ZOOM_LEVEL);
		goWithCameraToCameraUpdate(cameraUpdate);
	}

	protected void goWithCameraToLatLngBounds(LatLngBounds latLngBounds) {
		// Bounds need the frame size in pixels because the map may not be laid out yet; 10 dp of
		// padding keeps markers away from the edges.
		CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(latLngBounds, determineMapFrameWidthInPixels(), determineMapFrameHeightInPixels(), AndroidUtils.convertDPsToPixels(getLocatorController().getResources(), 10));
		goWithCameraToCameraUpdate(cameraUpdate);
	}

	private int determineMapFrameWidthInPixels() {
		int mapFrameWidthInPixels = mapFrame.getWidth();
		// A width of 0 means the frame has not been laid out; measure(0, 0) passes UNSPECIFIED
		// specs so the frame reports its wanted size.
		if (mapFrameWidthInPixels == 0) {
			// View isn't already initialized, measures it myself.
			mapFrame.measure(0, 0);
			mapFrameWidthInPixels = mapFrame.getMeasuredWidth();
		} else {
			// view is already laid out
		}
		return mapFrameWidthInPixels;
	}

	private int determineMapFrameHeightInPixels() {
		int mapFrameHeightInPixels = mapFrame.getHeight();
		// Same fallback as for the width: with no layout yet, the measured height is used instead.
		if (mapFrameHeightInPixels == 0) {
			// View isn't already initialized, measures it myself.
			mapFrame.measure(0, 0);
			mapFrameHeightInPixels = mapFrame.getMeasuredHeight();
		} else {
			// view is already laid out
		}
		return mapFrameHeightInPixels;
	}

	private void goWithCameraToCameraUpdate(CameraUpdate cameraUpdate) {
		// Transition to camera position is skipped if configured 
		if (!noCameraAnimation) {
			// A 500 ms animation with no completion callback.
			googleMap.animateCamera(cameraUpdate, 500, null);
		} else {
			googleMap.moveCamera(cameraUpdate);
		}
	}

	/**
	 * Shows the info window of the OnMapLocateable to show on map.
	 * 
	 * @param onMapLocateable
	 */
	private void showInfoWindowOfOnMapLocateable(OnMapLocateable onMapLocateable) {
		// Uses the marker ID recorded during the last refill; objects with no marker on the map
		// get no info window.
		Marker marker = markersByMarkerID.get(onMapLocateable.getMarkerID());
		if (marker != null) {
			marker.showInfoWindow();
		}
	}

	protected void setAdressOfCustomLocation(CustomLocation location) {
		// Writing the text also fires afterTextChanged, which removes any open suggestion adapter.
		adress.setText(location.getAdress());
	}
	
	/**
	 * Hides both the toggle button and the contact strip.
	 */
	protected void setShareLocationContactsViewsGone() {
		toggleShareLocationContacts.setVisibility(View.GONE);
		expandableShareLocationContactsScrollView.setVisibility(View.GONE);
	}
	
	/**
	 * Method sets the instance states.
	 */
	@Override
	public void performRefreshModelWithRemainingDataChanges() {
		mapAnimator.stopTimerIfExists();
		mapAnimator.clear();
		
		InstanceState instanceState = getLocatorController().getModel().getInstanceState();
		instanceState.setShareLocationContactsExpanded(expandableShareLocationContactsScrollView.getVisibility() == View.VISIBLE);
		instanceState.setAddressExpanded(expandableAdress.getVisibility() == View.VISIBLE);
	}
	
	/**
	 * Cache class to gather variable which are passed through lots of methods.
	 */
	private static final class CustomMarkerBitmapData {
		private Canvas canvas;
		private int customMarkerBitmapWidth;
		private int customMarkerBitmapHeight;
		private int customMarkerBitmapBorderThickness;
		/**
		 * Height of the card body; equals the full height when no arrow is drawn.
		 */
		private int customMarkerBitmapHeightWithoutArrow;
		private Bitmap customMarkerBitmap;
	}
	
	/**
	 * Blinks markers and circles by toggling their visibility every second.
	 */
	private final class MapAnimator {
		
		/**
		 * May contain null entries when a contact's marker ID has no marker; the blink loop skips
		 * them.
		 */
		private final ReplacingListOrderedSet<Marker> markersToAnimate = new ReplacingListOrderedSet<Marker>();
		private final ReplacingListOrderedSet<Circle> circlesToAnimate = new ReplacingListOrderedSet<Circle>();
		
		/**
		 * Read by the posted UI runnable and flipped on the timer thread after each post.
		 */
		private boolean visible;
		private Timer timer;
		
		private ReplacingListOrderedSet<Marker> getMarkersToAnimate() {
			return markersToAnimate;
		}
		
		private ReplacingListOrderedSet<Circle> getCirclesToAnimate() {
			return circlesToAnimate;
		}
		
		private void startTimerAndPerformTimerLogic() {
	        // Each start creates a new Timer that ticks at once and then every 1000 ms;
	        // stopTimerIfExists cancels the most recent one.
	        timer = new Timer();
	        timer.schedule(new TimerTask() {
	            public void run() {
	            	performShowHide();
	            	visible = !visible;
	            }
	            
	            private void performShowHide() {
	    			// Map objects are changed on the UI thread, so every tick posts its work
	    			// through runOnUiThread.
	    			getLocatorController().runOnUiThread(new Runnable() {

	    				public void run() {
	    					for (Marker markerToAnimate : MapAnimator.this.markersToAnimate) {
	    						if (markerToAnimate != null) {
	    							markerToAnimate.setVisible(visible);
	    							if (visible) {
	    								// Each time the markers reappear, their info windows are
	    								// opened again.
	    								markerToAnimate.showInfoWindow();
	    							}
	    						} else {
	    							// doing nothing -- marker is not available
	    						}
	    					}
	    		            for (Circle circle : MapAnimator.this.circlesToAnimate) {
	    		            	if (circle != null) {
	    		            		circle.setVisible(visible);
	    		            	} else {
	    		            		// doing nothing -- circle is not available
	    		            	}
	    		            }
	    				}
	    			});
	            }
	        }, 0, 1000);
		}
		
		/**
		 * Removes the markers and circles to animate.
		 */
		private void clear() {
			markersToAnimate.clear();
			circlesToAnimate.clear();
		}
		
		/**
		 * Stops the animation if there exists an animation.
		 */
		private void stopTimerIfExists() {
			if (timer != null) {
				// Cancelling stops future ticks; calling cancel on a Timer that is already
				// cancelled has no effect.
				timer.cancel();
			}
		}
	}
	
	/**
	 * Inner class summarizes all information of my location. This one includes all markers of google places of my location and my location itself.
	 */
	private final class MyLocationInformation {
		
		/**
		 * Set once, after the first automatic centring on my location.
		 */
		private boolean toMyLocationMoved;
		
		/** 
		 * Contains all MarkerOptions of places (of google places), which are filled in by the Google places loader.
		 */
		private final ConcurrentLinkedQueue<MarkerOptions> googlePlacesForMyLocation = new ConcurrentLinkedQueue<MarkerOptions>();
		
		/**
		 * Location for which the Google places were last loaded.
		 */
		private final CustomLocation lastLocationGooglePlacesLoadedFor = new CustomLocation();
		
		/**
		 * Returns my location.
		 * 
		 * @return
		 */
		private MyCustomLocation getMyLocation() {
			// Nothing is stored here: it always returns the instance state's object, so updates
			// from the location listener reach every reader.
			return getLocatorController().getModel().getInstanceState().getMyCustomLocation();
		}
		
		/**
		 * Returns if the camera was already moved to my location.
		 * 
		 * @return
		 */
		private boolean isToMyLocationMoved() {
			return toMyLocationMoved;
		}
		
		/**
		 * Sets if the camera was already moved to my location.
		 * 
		 * @param toMyLocationMoved
		 */
		private void setToMyLocationMoved(boolean toMyLocationMoved) {
			this.toMyLocationMoved = toMyLocationMoved;
		}
		
		/**
		 * Returns marker options for places for the map. 
		 * 
		 * @return
		 */
		private ConcurrentLinkedQueue<MarkerOptions> getGooglePlacesForMyLocation() {
			return googlePlacesForMyLocation;
		}

		/**
		 * Returns last custom location, which places are loaded for. Returned location has the default attributes if no places are loaded yet.
		 * 
		 * @return
		 */
		private CustomLocation getLastLocationGooglePlacesLoadedFor() {
			return lastLocationGooglePlacesLoadedFor;
		}
	}
}
