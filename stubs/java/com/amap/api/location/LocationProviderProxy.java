// Stand-in for com.amap.api.location.LocationProviderProxy (AMap location SDK): provider names.
package com.amap.api.location;

public class LocationProviderProxy {

    /** AMap's network (cell and Wi-Fi) positioning. */
    public static final String AMapNetwork = "lbs";
}
