package de.welnelin.niklas.locator.loc;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Geocoder for tests over a few known addresses (Robolectric's ShadowGeocoder leaves the
 * synchronous name lookup that the app uses to the platform): a name finds the addresses whose
 * first line contains it, a point finds the nearest address; no match gives null, as the
 * platform's contract allows.
 */
@Implements(Geocoder.class)
public class TestGeocoder {

    private static final List<Address> ADDRESSES = new ArrayList<Address>();

    public static Address add(String line, double latitude, double longitude) {
        Address address = new Address(Locale.GERMANY);
        address.setAddressLine(0, line);
        address.setLatitude(latitude);
        address.setLongitude(longitude);
        ADDRESSES.add(address);
        return address;
    }

    @Resetter
    public static void reset() {
        ADDRESSES.clear();
    }

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocationName(String name, int maxResults) {
        List<Address> found = new ArrayList<Address>();
        for (Address address : ADDRESSES) {
            if (found.size() < maxResults && !name.isEmpty() && address.getAddressLine(0).toLowerCase().contains(name.toLowerCase())) {
                found.add(address);
            }
        }
        return found.isEmpty() ? null : found;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        List<Address> found = new ArrayList<Address>();
        for (Address address : ADDRESSES) {
            double distance = Math.hypot(address.getLatitude() - latitude, address.getLongitude() - longitude);
            if (found.isEmpty() || distance < Math.hypot(found.get(0).getLatitude() - latitude, found.get(0).getLongitude() - longitude)) {
                found.clear();
                found.add(address);
            }
        }
        return found.isEmpty() ? null : found;
    }
}
