/*
 * Stand-in for the Google Play services location class LocationServices (not served by any
 * registry here; the location service is not rebuilt). API is a real Api of play-services-base
 * 8.4.0 whose client needs no service: it reports success at once to each connection step the
 * real GoogleApiClient asks for (on the client's looper). FusedLocationApi hands on to the
 * platform LocationManager of the context the GoogleApiClient was built with.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.zzf;
import com.google.android.gms.common.internal.zzp;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.Set;

public final class LocationServices {

    private static final Api.zzc<LocationClient> CLIENT_KEY = new Api.zzc<LocationClient>();

    public static final Api<Api.ApiOptions.NoOptions> API = new Api<Api.ApiOptions.NoOptions>("LocationServices.API",
            new Api.zza<LocationClient, Api.ApiOptions.NoOptions>() {
                @Override
                public LocationClient zza(Context context, Looper looper, zzf settings, Api.ApiOptions.NoOptions options,
                        GoogleApiClient.ConnectionCallbacks callbacks, GoogleApiClient.OnConnectionFailedListener failedListener) {
                    return new LocationClient(context, looper, callbacks);
                }
            }, CLIENT_KEY);

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi() {
        @Override
        public Location getLastLocation(GoogleApiClient client) {
            return newestLastKnownLocation(client.zza(CLIENT_KEY).context);
        }
    };

    /**
     * Stand-in helper, also for the maps stand-in's my-location layer: the newest last known
     * location of all platform providers, or null when none has a fix.
     */
    public static Location newestLastKnownLocation(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        for (String provider : locationManager.getAllProviders()) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        return best;
    }

    private LocationServices() {
    }

    /**
     * The client GoogleApiClient builds for API; it needs no service and no sign-in. GoogleApiClient
     * connects it in two steps, each started off its looper and answered on it: the connection
     * (zza(callback)) and then the service (zza(accessor, scopes)), answered by onConnected.
     */
    private static final class LocationClient implements Api.zzb {

        private final Context context;
        private final Handler handler;
        private final GoogleApiClient.ConnectionCallbacks callbacks;
        private volatile boolean connected;

        LocationClient(Context context, Looper looper, GoogleApiClient.ConnectionCallbacks callbacks) {
            this.context = context;
            this.handler = new Handler(looper);
            this.callbacks = callbacks;
        }

        @Override
        public void zza(final GoogleApiClient.zza connectionCallback) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    connected = true;
                    connectionCallback.zza(new ConnectionResult(ConnectionResult.SUCCESS));
                }
            });
        }

        @Override
        public void disconnect() {
            connected = false;
        }

        @Override
        public boolean isConnected() {
            return connected;
        }

        @Override
        public void zza(zzp accountAccessor, Set<Scope> scopes) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callbacks.onConnected(null);
                }
            });
        }

        @Override
        public boolean zzmE() {
            return false;
        }

        @Override
        public boolean zznb() {
            return false;
        }

        @Override
        public Intent zznc() {
            return null;
        }

        @Override
        public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
            // nothing to dump
        }

        @Override
        public IBinder zzoT() {
            return null;
        }
    }
}
