package com.zenmebex.android.data;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonObject;

import org.osmdroid.util.GeoPoint;

/**
 * The Gson every resource is read with; a GeoPoint comes as {"latitude": .., "longitude": ..}.
 */
public class ResourceDependency {
    public static final Gson GSON = new GsonBuilder()
            .registerTypeAdapter(GeoPoint.class, (JsonDeserializer<GeoPoint>) (json, type, context) -> {
                // A missing "latitude" or "longitude" key makes get return null, so getAsDouble
                // throws and the whole read fails.
                JsonObject point = json.getAsJsonObject();
                return new GeoPoint(point.get("latitude").getAsDouble(), point.get("longitude").getAsDouble());
            })
            .create();
}
