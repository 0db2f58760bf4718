package de.welnelin.niklas.locator.loc.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.location.Address;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;

import de.nr.android.app.locator.phonetracker.R;
import de.welnelin.niklas.locator.loc.model.CustomAddress;
import de.welnelin.niklas.locator.loc.model.interfaces.Identifiable;
import de.welnelin.niklas.locator.loc.shared.LocalizedStrings;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Sammlung an reinen android.* Hilfsmethoden.
 * 
 * 
 */
public final class AndroidUtils {

	private AndroidUtils() {
		super();
	}

	/**
	 * Ermittelt aus den in dp gegebenen Breite eines Elements die dazu
	 * passende Breite in Pixeln und liefert das als int-Wert zurueck.
	 * 
	 * 
	 * @param resources
	 * @param dp
	 * 
	 * @return as int-value
	 */
	public static int convertDPsToPixels(final Resources resources,
			final int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dp, resources.getDisplayMetrics());
	}

	/**
	 * Deligiert an eine "normale" Toast-Erzeugung, bearbeitet das eigentliche
	 * Toast jedoch noch, um es Multi-Line und "ohne Punkte" bei langen Texten
	 * darzustellen.
	 * 
	 * 
	 * @param context
	 * @param textToShow
	 * @param duration
	 */
	public static void showLocatorToast(final Context context,
			final String textToShow, final int duration) {

		final Toast toast = Toast.makeText(context, textToShow, duration);

		// Lange Texte werden so nicht mit Punkten abgeschnitten
		((TextView) toast.getView().findViewById(android.R.id.message))
				.setEllipsize(null);
		toast.show();
	}

	public static Uri buildURIForRawResource(final Context context,
			final int resourceID) {

		return Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE
				+ "://" + context.getPackageName() + '/' + resourceID);
	}

	public static void hideSoftInput(final Context context, final View inside) {
		final InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(inside.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	public static String getAdressOfLatLng(final LatLng latLng,
			final Context context, final Geocoder geoCoder) {

		// Es wird nur eine Adresse benoetigt; ohne Treffer kommt eine leere
		// Liste zurueck
		final List<Address> addresses = determineAdressesForLocation(latLng,
				context, geoCoder, 1);

		// Ohne Treffer null, dann wird "" geliefert
		final Address address = getAddressFromAddresses(
						addresses,
						false,
						context);
		final String result = address == null ? ""
				: new CustomAddress(address).toString();
		return result;
	}

	public static List<Address> determineAdressesForLocation(
			final LatLng latLng, final Context context, 
			final Geocoder geoCoder, final int amount) {

		List<Address> addresses = new ArrayList<Address>();
		if (latLng == null
				|| !Geocoder.isPresent()
				|| !checkInternetConnectionAvailable(context)) {

			// Ohne Internet leere Liste
		} else {
			try {

				addresses = geoCoder.getFromLocation(
						latLng.latitude,
						latLng.longitude, amount);
				// Ohne Treffer oder Dienst darf der Geocoder null liefern
				if (addresses == null) {
					addresses = new ArrayList<Address>();
				}

			} catch (final IOException e) {
				Log.e(AndroidUtils.class.getName(),
						"Fehler beim Ermitteln der Adressen über den Geocoder",
						e);
			}
		}
		return addresses;
	}

	/**
	 * Liefert die erste Adresse der Liste oder null, wenn sie leer ist.
	 */
	public static Address getAddressFromAddresses(
			final List<Address> addresses,
			final boolean showToastIfNoAddressFound, final Context context) {

		final Address address;
		if (addresses.isEmpty()) {
			if (showToastIfNoAddressFound) {
				showLocatorToast(context, LocalizedStrings
						.getLocalizedString(R.string.MapController_7),
						Toast.LENGTH_SHORT);
			}
			address = null;
		} else {
			address = addresses.get(0);
		}
		return address;
	}

	public static List<Address> determineAdressesForAdressString(
			final Context context, final Geocoder geoCoder,
			final String adressString, final int amount) {

		List<Address> addresses = new ArrayList<Address>();
		if (!Geocoder.isPresent()
				|| !checkInternetConnectionAvailable(context)) {

			// Ohne Internet leere Liste
		} else {
			try {

				addresses = geoCoder.getFromLocationName(
						adressString,
						amount);
				if (addresses == null) {
					addresses = new ArrayList<Address>();
				}

			} catch (final IOException e) {
				Log.e(AndroidUtils.class.getName(),
						"Fehler beim Ermitteln der Adressen über den Geocoder",
						e);
			}
		}
		return addresses;
	}

	public static CustomAddress[] buildCustomAddressesFromAdresses(
			final List<Address> addresses) {

		final CustomAddress[] result = new CustomAddress[addresses.size()];

		int i = 0;
		for (final Address actAddress : addresses) {
			result[i] = new CustomAddress(actAddress);
			i++;
		}
		return result;
	}

	/**
	 * Bildet aus der ID des Identifiable (oder ohne Identifiable aus einer
	 * zufaelligen UUID) einen int-Wert.
	 * 
	 * @param identifiableNotificationIsFor
	 * @return
	 */
	public static int getNearlyUniqueIntFromIdentifiable(
			final Identifiable identifiableNotificationIsFor) {
		
		final UUID id;
		if (identifiableNotificationIsFor == null) {
			id = UUID.randomUUID();
		} else {
			id = identifiableNotificationIsFor.getID();
		}
		return ConversionUtils.convertLeadingPartOfLongToInt(id
				.getMostSignificantBits());
	}

	/**
	 * Helper to check if the active network is connected to the internet.
	 * 
	 * @param context should be the Activity or the Application
	 * @return true if there is a network connection otherwise false.
	 * 
	 */
	public static boolean checkInternetConnectionAvailable(
			final Context context) {
		
		final ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		final NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isConnected();
	}
}
