/*
 * Map overlay item that carries a map of string key-value data about the place alongside its
 * title, description and position; the caller hands the map in and the getter returns it as given.
 */
package com.zenmebex.android.widget.map;

import java.util.HashMap;
import java.util.Map;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.overlay.OverlayItem;

public class LocationOverlayItem extends OverlayItem {
    private Map<String, String> locationData = new HashMap<String, String>();

    public LocationOverlayItem(final String aTitle, final String aDescription, final GeoPoint aGeoPoint, final Map<String, String> locationData) {
        super(aTitle, aDescription, aGeoPoint);
        this.locationData = locationData;
    }

    public Map<String, String> getLocationData() {
        return locationData;
    }
}
