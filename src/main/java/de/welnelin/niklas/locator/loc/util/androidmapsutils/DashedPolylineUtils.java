package de.welnelin.niklas.locator.loc.util.androidmapsutils;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws a path as a dashed line: the path is cut into dashes and gaps of equal length, and every
 * dash becomes a polyline of its own.
 */
public final class DashedPolylineUtils
{
    /**
     * The number of dashes of a path. The dash length follows the path length, so the dashes look
     * the same when the camera fits the whole path.
     */
    private static final int DASHES_PER_PATH = 25;

    /**
     * Adds a polyline to the map for the given points.
     */
    public interface MapWithPolylineOptionsFiller
    {
        Polyline fill(LatLng... latLngs);
    }

    private DashedPolylineUtils()
    {
        //just to hide
    }

    /**
     * Adds the path as dashes, each through the path points it covers. The path starts and ends with
     * a dash.
     *
     * @param latLngs the points of the path
     * @param filler adds one dash to the map
     * @return the polylines of the dashes, empty for a path without length
     */
    public static List<Polyline> addDashedPolyLine(List<LatLng> latLngs, MapWithPolylineOptionsFiller filler)
    {
        List<Polyline> polylines = new ArrayList<Polyline>();
        double pathLength = 0;
        for (int index = 1; index < latLngs.size(); index++)
        {
            pathLength += SphericalUtil.computeDistanceBetween(latLngs.get(index - 1), latLngs.get(index));
        }
        if (pathLength == 0)
        {
            return polylines;
        }

        double pieceLength = pathLength / (2 * DASHES_PER_PATH - 1);
        double remainingPieceLength = pieceLength;
        boolean inDash = true;
        List<LatLng> dash = new ArrayList<LatLng>();
        dash.add(latLngs.get(0));

        for (int index = 1; index < latLngs.size(); index++)
        {
            LatLng from = latLngs.get(index - 1);
            LatLng to = latLngs.get(index);
            double segmentLength = SphericalUtil.computeDistanceBetween(from, to);
            double position = 0;

            // Every dash or gap that ends within this segment ends at an interpolated point.
            while (segmentLength - position > remainingPieceLength)
            {
                position += remainingPieceLength;
                dash.add(SphericalUtil.interpolate(from, to, position / segmentLength));
                if (inDash)
                {
                    polylines.add(filler.fill(dash.toArray(new LatLng[dash.size()])));
                    dash = new ArrayList<LatLng>();
                }
                inDash = !inDash;
                remainingPieceLength = pieceLength;
            }

            remainingPieceLength -= segmentLength - position;
            if (inDash)
            {
                dash.add(to);
            }
        }

        if (inDash && dash.size() >= 2)
        {
            polylines.add(filler.fill(dash.toArray(new LatLng[dash.size()])));
        }

        return polylines;
    }
}
