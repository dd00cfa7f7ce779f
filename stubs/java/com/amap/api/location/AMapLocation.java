// Stand-in for com.amap.api.location.AMapLocation (AMap location SDK): a location fix, made from an
// Android Location.
package com.amap.api.location;

import android.location.Location;

import com.amap.api.location.core.AMapLocException;

public class AMapLocation extends Location {

    private final AMapLocException exception = new AMapLocException(0, "success");

    public AMapLocation(Location location) {
        super(location);
    }

    /**
     * Always code 0, unlike AMap's failed fixes.
     */
    public AMapLocException getAMapException() {
        return exception;
    }
}
