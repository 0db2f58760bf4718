/*
 * Location value combining an optional LatLng, an accuracy in meters, an address text and
 * remote-origin metadata (creator, creation time) kept in a RemoteInformationHolder. Setters
 * overwrite position and address together, and setCustomLocation copies another instance or clears
 * on null. Proximity checks turn both LatLngs into Android Location objects and compare their
 * distance. The string methods build on each other: toString, then the accuracy line, then a map
 * link. Serialization writes the LatLng by hand after the default fields, with
 * Consts.EMPTY_SERIALIZE_VALUE marking a missing position.
 */
package de.welnelin.niklas.locator.loc.model;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;

import de.welnelin.niklas.locator.loc.model.core.Contact;
import de.welnelin.niklas.locator.loc.model.holder.RemoteInformationHolder;
import de.welnelin.niklas.locator.loc.model.interfaces.RemoteInformationable;
import de.welnelin.niklas.locator.loc.util.Consts;
import de.welnelin.niklas.locator.loc.util.StringUtils;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Date;

public class CustomLocation implements RemoteInformationable {
    private static final long serialVersionUID = 39L;    // TODO: append version number after each change of model!

    private final RemoteInformationHolder remoteInformationHolder;
    /**
     * Transient because writeObject stores it as raw doubles and readObject rebuilds it.
     */
    private transient LatLng latLng;
    /**
     * Meters, as Location.getAccuracy reports them; 0 is treated as having no accuracy and
     * suppresses the accuracy line in toStringWithAccuracy.
     */
    private float accuracy;
    private String adress;

    public static LatLng createLatLngFromLocation(Location location) {
        LatLng latLng;

        latLng = new LatLng(location.getLatitude(), location.getLongitude());

        return latLng;
    }

    /**
     * Leaves latLng null and accuracy 0, matching the values clear() sets.
     */
    public CustomLocation() {
        this.remoteInformationHolder = new RemoteInformationHolder();
        this.adress = "";
    }

    public CustomLocation(LatLng pLatLng, String pAdress) {
        // The no-argument constructor runs first so the remote information holder exists before
        // the fields are set.
        this();
        this.latLng = pLatLng;
        this.adress = StringUtils.convertNullableToEmpty(pAdress);
    }

    public LatLng getLatLng() {
        return latLng;
    }

    /**
     * Keeps the previous accuracy; only setLocation, setCustomLocation and clear change it.
     */
    public void setLatLng(LatLng pLatLng, String pAdress) {
        this.latLng = pLatLng;
        this.adress = StringUtils.convertNullableToEmpty(pAdress);
    }

    public void setLocation(Location location, String pAdress) {
        this.latLng = createLatLngFromLocation(location);
        this.accuracy = location.getAccuracy();
        this.adress = StringUtils.convertNullableToEmpty(pAdress);
    }

    public synchronized void setCustomLocation(CustomLocation pCustomLocation) {
        // A null source clears this location, including its remote information.
        if (pCustomLocation == null) {
            clear();
        } else {
            this.latLng = pCustomLocation.getLatLng();
            this.accuracy = pCustomLocation.getAccuracy();
            this.adress = pCustomLocation.getAdress();
            // The holder is given the source so its remote metadata is taken over along with the
            // position.
            remoteInformationHolder.setRemoteInformationable(pCustomLocation);
        }
    }

    public float getAccuracy() {
        return accuracy;
    }

    public String getAdress() {
        return adress;
    }

    public boolean checkIfHasNearlySamePositionAs(CustomLocation customLocationForCheck) {
        boolean samePositionWithAcceptedDeviation;

        // Uses a 10 meter tolerance; a missing position on either side gives null, which is read
        // as false. E.g. points 8 m apart give true, 12 m apart false.
        Boolean samePositionWithAcceptedDeviationNullable = checkIfHasSamePositionWithAcceptedDeviationNullableAs(customLocationForCheck, 10);
        samePositionWithAcceptedDeviation = samePositionWithAcceptedDeviationNullable == null ? false : samePositionWithAcceptedDeviationNullable;

        return samePositionWithAcceptedDeviation;
    }

    // returns null if not both locations contain a latlng
    public Boolean checkIfHasSamePositionWithAcceptedDeviationNullableAs(CustomLocation customLocationForCheck, int acceptedDeviation) {
        Boolean samePosition;

        // customLocationForCheck itself must not be null; only missing LatLngs lead to the null
        // result.
        if (latLng == null || customLocationForCheck.getLatLng() == null) {
            samePosition = null;
        } else {
            // assuming that LatLng is in WGS84
            Location locationThis = createLocationFromLatLng(latLng);
            Location locationForCheck = createLocationFromLatLng(customLocationForCheck.getLatLng());
            // distanceTo returns meters, so acceptedDeviation is in meters and the bound is
            // inclusive.
            samePosition = locationThis.distanceTo(locationForCheck) <= acceptedDeviation ? true : false;
        }

        return samePosition;
    }

    private static Location createLocationFromLatLng(LatLng latLng) {
        // Only latitude and longitude are set, which is all distanceTo reads.
        Location location = new Location("");
        location.setLatitude(latLng.latitude);
        location.setLongitude(latLng.longitude);
        return location;
    }

    public void clear() {
        this.latLng = null;
        this.accuracy = 0;
        this.adress = "";
        remoteInformationHolder.clear();
    }

    @Override
    public ConnectionData getCreatorConnectionData() {
        return remoteInformationHolder.getCreatorConnectionData();
    }

    @Override
    public void setCreatorConnectionData(ConnectionData creatorConnectionData) {
        remoteInformationHolder.setCreatorConnectionData(creatorConnectionData);
    }

    @Override
    public Contact getCreatorContact(Model model) {
        return remoteInformationHolder.getCreatorContact(model);
    }

    @Override
    public boolean isRemote(ConnectionData ownConnectionData) {
        return remoteInformationHolder.isRemote(ownConnectionData);
    }

    @Override
    public Date getCreationTime() {
        return remoteInformationHolder.getCreationTime();
    }

    @Override
    public void setCreationTime(Date creationTime) {
        remoteInformationHolder.setCreationTime(creationTime);
    }

    @Override
    public String toString() {
        // Address text wins; without it the LatLng's own string is used, and with neither the
        // result is empty.
        return adress == null || adress.isEmpty() ? (latLng == null ? "" : latLng.toString()) : adress.toString();
    }

    public String toStringWithAccuracy() {
        StringBuilder toStringWithAccuracy = new StringBuilder(toString());

        // E.g. address "Main St" with accuracy 5 gives "Main St", a new line and "+- 5.0m"; with
        // no address and no position the text is just "+- 5.0m".
        if (accuracy != 0) {
            if (!toStringWithAccuracy.toString().isEmpty()) {
                toStringWithAccuracy.append("\n");
            }
            toStringWithAccuracy.append("+- ").append(accuracy).append("m");
        }

        return toStringWithAccuracy.toString();
    }

    public String toStringWithAccuracyGoogleMapsLink() {
        StringBuilder toStringWithAccuracyGoogleMapsLink = new StringBuilder(toStringWithAccuracy());

        // Adds a maps place link built from latitude and longitude, separated by a comma, on its
        // own line; without a position the text equals toStringWithAccuracy.
        if (latLng != null) {     // Position
            if (!toStringWithAccuracyGoogleMapsLink.toString().isEmpty()) {
                toStringWithAccuracyGoogleMapsLink.append("\n");
            }
            toStringWithAccuracyGoogleMapsLink.append("http://google.com/maps/place/").append(latLng.latitude).append(",").append(latLng.longitude);
        }

        return toStringWithAccuracyGoogleMapsLink.toString();
    }

    private void readObject(ObjectInputStream objectInputStream) throws IOException, ClassNotFoundException {
        // Default fields come first, then one double: either the empty marker alone, or the
        // latitude followed by the longitude.
        objectInputStream.defaultReadObject();

        double latitude = objectInputStream.readDouble();

        // Depends on no real latitude being equal to the marker value; when the marker is read,
        // latLng stays null.
        if (latitude != Consts.EMPTY_SERIALIZE_VALUE) {
            double longitude = objectInputStream.readDouble();
            latLng = new LatLng(latitude, longitude);
        }
    }

    private void writeObject(ObjectOutputStream objectOutputStream) throws IOException {
        objectOutputStream.defaultWriteObject();

        // Order must match readObject: the marker alone, or latitude then longitude.
        if (latLng == null) {
            objectOutputStream.writeDouble(Consts.EMPTY_SERIALIZE_VALUE);
        } else {
            objectOutputStream.writeDouble(latLng.latitude);
            objectOutputStream.writeDouble(latLng.longitude);
        }
    }
}
