/*
 * Stand-in for the Google Play services location interface FusedLocationProviderApi (not served
 * by any registry here): the last known location, read through a connected GoogleApiClient.
 */
package com.google.android.gms.location;

import android.location.Location;

import com.google.android.gms.common.api.GoogleApiClient;

public interface FusedLocationProviderApi {

    Location getLastLocation(GoogleApiClient client);
}
