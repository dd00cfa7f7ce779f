// Stand-in for com.amap.api.location.LocationManagerProxy (AMap location SDK, whose servers can't be
// reached): positions come from the host's android.location.LocationManager. requestLocationData
// hands the listener the newest last known fix of the provider (AMap's network provider reads
// Android's network provider, plus GPS when enabled); without one it does nothing.
// requestLocationUpdates/removeUpdates with a PendingIntent go to the LocationManager as they are.
package com.amap.api.location;

import android.app.PendingIntent;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

public class LocationManagerProxy {

    private static LocationManagerProxy instance;
    private final LocationManager manager;
    private boolean gpsEnable = true;

    private LocationManagerProxy(Context context) {
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public static synchronized LocationManagerProxy getInstance(Context context) {
        if (instance == null) {
            instance = new LocationManagerProxy(context.getApplicationContext());
        }
        return instance;
    }

    public void setGpsEnable(boolean enable) {
        gpsEnable = enable;
    }

    /**
     * minTime and minDistance are ignored: the listener gets at most one fix, at once and on the
     * calling thread, where AMap keeps sending fixes every minTime ms until removeUpdates (once
     * only for -1).
     */
    public void requestLocationData(String provider, long minTime, float minDistance, AMapLocationListener listener) {
        Location best = null;
        String[] providers = LocationProviderProxy.AMapNetwork.equals(provider)
                ? (gpsEnable ? new String[]{LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER}
                : new String[]{LocationManager.NETWORK_PROVIDER})
                : new String[]{provider};
        for (String p : providers) {
            Location last = lastKnown(p);
            if (last != null && (best == null || last.getTime() > best.getTime())) {
                best = last;
            }
        }
        if (best != null && listener != null) {
            listener.onLocationChanged(new AMapLocation(best));
        }
    }

    private Location lastKnown(String provider) {
        try {
            return manager.getLastKnownLocation(provider);
        } catch (SecurityException | IllegalArgumentException e) {
            Log.w("LocationManagerProxy", provider + ": " + e.getMessage());
            return null;
        }
    }

    public void requestLocationUpdates(String provider, long minTime, float minDistance, PendingIntent intent) {
        try {
            manager.requestLocationUpdates(provider, minTime, minDistance, intent);
        } catch (SecurityException | IllegalArgumentException e) {
            Log.w("LocationManagerProxy", provider + ": " + e.getMessage());
        }
    }

    public void removeUpdates(PendingIntent intent) {
        manager.removeUpdates(intent);
    }

    /** Takes the listener off the host's LocationManager. */
    public void removeUpdates(AMapLocationListener listener) {
        manager.removeUpdates(listener);
    }
}
