package de.welnelin.niklas.locator.loc.util.androidmapsutils;

import com.google.android.gms.maps.model.LatLng;

/**
 * Computations on the earth as a sphere (great circles).
 */
public final class SphericalUtil
{
    /**
     * The earth radius in metres.
     */
    static final double EARTH_RADIUS = 6371009;

    private SphericalUtil()
    {
        //just to hide
    }

    /**
     * Returns the point that lies the distance away from the start point in the heading.
     *
     * @param from the start point
     * @param distance the distance in metres
     * @param heading the heading in degrees clockwise from north
     * @return the point, its longitude in [-180, 180)
     */
    public static LatLng computeOffset(LatLng from, double distance, double heading)
    {
        double angularDistance = distance / EARTH_RADIUS;
        double headingRadians = Math.toRadians(heading);
        double fromLatitude = Math.toRadians(from.latitude);
        double fromLongitude = Math.toRadians(from.longitude);

        double toLatitude = Math.asin(Math.sin(fromLatitude) * Math.cos(angularDistance)
                + Math.cos(fromLatitude) * Math.sin(angularDistance) * Math.cos(headingRadians));
        double toLongitude = fromLongitude + Math.atan2(Math.sin(headingRadians) * Math.sin(angularDistance) * Math.cos(fromLatitude),
                Math.cos(angularDistance) - Math.sin(fromLatitude) * Math.sin(toLatitude));

        return new LatLng(Math.toDegrees(toLatitude), normalizeLongitude(Math.toDegrees(toLongitude)));
    }

    /**
     * Returns the angle in radians between the two points, seen from the earth centre
     * (haversine formula).
     */
    static double computeAngleBetween(LatLng from, LatLng to)
    {
        double fromLatitude = Math.toRadians(from.latitude);
        double toLatitude = Math.toRadians(to.latitude);
        double sinHalfLatitudeDifference = Math.sin((toLatitude - fromLatitude) / 2);
        double sinHalfLongitudeDifference = Math.sin(Math.toRadians(to.longitude - from.longitude) / 2);

        double haversine = sinHalfLatitudeDifference * sinHalfLatitudeDifference
                + Math.cos(fromLatitude) * Math.cos(toLatitude) * sinHalfLongitudeDifference * sinHalfLongitudeDifference;
        return 2 * Math.asin(Math.min(1, Math.sqrt(haversine)));
    }

    /**
     * Returns the distance in metres between the two points.
     */
    public static double computeDistanceBetween(LatLng from, LatLng to)
    {
        return computeAngleBetween(from, to) * EARTH_RADIUS;
    }

    /**
     * Returns the point at the fraction (0 = from, 1 = to) of the great circle way between the two
     * points.
     */
    static LatLng interpolate(LatLng from, LatLng to, double fraction)
    {
        double angle = computeAngleBetween(from, to);
        if (angle == 0)
        {
            return from;
        }

        double fromWeight = Math.sin((1 - fraction) * angle) / Math.sin(angle);
        double toWeight = Math.sin(fraction * angle) / Math.sin(angle);
        double fromLatitude = Math.toRadians(from.latitude);
        double fromLongitude = Math.toRadians(from.longitude);
        double toLatitude = Math.toRadians(to.latitude);
        double toLongitude = Math.toRadians(to.longitude);

        // Weighted sum of the two points as vectors from the earth centre.
        double x = fromWeight * Math.cos(fromLatitude) * Math.cos(fromLongitude) + toWeight * Math.cos(toLatitude) * Math.cos(toLongitude);
        double y = fromWeight * Math.cos(fromLatitude) * Math.sin(fromLongitude) + toWeight * Math.cos(toLatitude) * Math.sin(toLongitude);
        double z = fromWeight * Math.sin(fromLatitude) + toWeight * Math.sin(toLatitude);

        return new LatLng(Math.toDegrees(Math.atan2(z, Math.sqrt(x * x + y * y))), Math.toDegrees(Math.atan2(y, x)));
    }

    /**
     * Returns the longitude in degrees moved into [-180, 180).
     */
    private static double normalizeLongitude(double longitude)
    {
        return ((longitude + 180) % 360 + 360) % 360 - 180;
    }
}
