/*
 * Gets a single location fix. requestLocation checks permission, collects the enabled GPS and
 * network providers, and asks each one for updates on the main looper, while a 20 s timeout is
 * posted to the same looper. Whichever comes first, a provider update or the timeout, goes through
 * finish, which stops both and calls the callback once. On timeout the newest last-known fix among
 * the collected providers is used. The done flag is never reset, so each instance delivers one
 * result.
 */
package cn.com.raldato.mlearning.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * One fresh location fix from the enabled providers (GPS and network). The callback gets the first fix, or after
 * the timeout the last known location (null when there is none).
 */
public class LocationFetcher {
    public interface LocationCallback {
        Location onLocationResult(Location location);
    }

    private static final long TIMEOUT_MS = 20000;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private LocationManager manager;
    private LocationCallback callback;
    private final List<String> providers = new ArrayList<>();
    /**
     * Set by the first finish call; later updates or a late timeout are dropped.
     */
    private boolean done;

    private final LocationListener listener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            finish(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            finish(lastKnown());
        }
    };

    /** @return false when there is no location permission or no enabled provider (the callback is not called) */
    @SuppressLint("MissingPermission")
    public boolean requestLocation(Activity activity, LocationCallback callback) {
        if (!LocationUtils.checkPermission(activity)) {
            return false;
        }
        this.callback = callback;
        manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return false;
        }
        // isProviderEnabled is guarded, so a provider that throws is left out instead of failing
        // the whole request.
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            try {
                if (manager.isProviderEnabled(provider)) {
                    providers.add(provider);
                }
            } catch (RuntimeException ignored) {
            }
        }
        if (providers.isEmpty()) {
            return false;
        }
        for (String provider : providers) {
            // Zero minimum time and distance ask for the first fix as soon as the provider has
            // one.
            manager.requestLocationUpdates(provider, 0, 0, listener, Looper.getMainLooper());
        }
        handler.postDelayed(timeout, TIMEOUT_MS);
        return true;
    }

    @SuppressLint("MissingPermission")
    private Location lastKnown() {
        Location best = null;
        for (String provider : providers) {
            try {
                Location l = manager.getLastKnownLocation(provider);
                // Keeps the fix with the latest time: a GPS fix from 10 minutes ago loses to a
                // network fix from 1 minute ago.
                if (l != null && (best == null || l.getTime() > best.getTime())) {
                    best = l;
                }
            } catch (RuntimeException ignored) {
            }
        }
        return best;
    }

    private void finish(Location location) {
        if (done) {
            return;
        }
        done = true;
        // Removes the pending timeout and the updates before calling back, so neither can reach
        // the callback a second time.
        handler.removeCallbacks(timeout);
        manager.removeUpdates(listener);
        callback.onLocationResult(location);
    }
}
