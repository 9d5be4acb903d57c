/*
 * Builds the view of one site map from string arguments. Without a tile template it returns a bare
 * ImageView at once and fills it later from a background download. With a template it points
 * osmdroid's shared configuration at cache folders, builds a MapView whose tile source spans the
 * given zoom levels, and adds one pin at the center that carries every argument.
 */
package com.zenmebex.android.fragments;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zenmebex.android.Fragment;
import com.zenmebex.android.util.Log;
import com.zenmebex.android.widget.MapImageLoader;
import com.zenmebex.android.widget.map.LocationOverlayItem;
import com.zenmebex.android.widget.map.LocationPinOverlay;
import com.zenmebex.android.widget.map.TileSource;

import org.osmdroid.config.Configuration;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * One site map, from a site map row's columns in the arguments: a tiled map centred on the row's
 * center with a pin for the map, or the map's image when it has no tile template.
 */
public class SiteMapFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        String tileUrlTemplate = args.getString("tile_url_template");
        // The image branch reads only map_image_url, so the name, zoom and center arguments may be
        // absent in that case.
        if (tileUrlTemplate == null) {
            final ImageView imageView = new ImageView(getActivity());
            new MapImageLoader(getActivity()).fetch(args.getString("map_image_url"), new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.e("SiteMapFragment", "Could not load " + call.request().url() + ": " + e);
                }

                @Override
                public void onResponse(Call call, Response response) {
                    // OkHttp runs this callback off the main thread, so the bitmap is decoded here
                    // and only handed to the view through post. Closing the response after
                    // decoding releases its body.
                    final Bitmap bitmap = BitmapFactory.decodeStream(response.body().byteStream());
                    response.close();
                    imageView.post(new Runnable() {
                        @Override
                        public void run() {
                            imageView.setImageBitmap(bitmap);
                        }
                    });
                }
            });
            return imageView;
        }

        String name = args.getString("name");
        // zoom_start and zoom_levels arrive as strings and must hold integers, or parseInt throws
        // NumberFormatException.
        int zoomStart = Integer.parseInt(args.getString("zoom_start"));
        int zoomLevels = Integer.parseInt(args.getString("zoom_levels"));
        // center holds the two coordinates separated by a comma.
        GeoPoint center = GeoPoint.fromDoubleString(args.getString("center"), ',');
        // osmdroid keeps the tiles it downloads in this cache, and draws them from there.
        File osmdroid = new File(getActivity().getCacheDir(), "osmdroid");
        // These paths go into osmdroid's shared configuration before the MapView below is created,
        // so that view uses them.
        Configuration.getInstance().setOsmdroidBasePath(osmdroid);
        Configuration.getInstance().setOsmdroidTileCache(new File(osmdroid, "tiles"));
        MapView mapView = new MapView(getActivity());
        // The tile source covers zoom levels zoomStart through zoomStart + zoomLevels - 1; for
        // example, a start of 12 with 5 levels gives 12 to 16.
        mapView.setTileSource(new TileSource(name, zoomStart, zoomStart + zoomLevels - 1, tileUrlTemplate));
        mapView.setMultiTouchControls(true);
        mapView.getController().setZoom(zoomStart);
        mapView.getController().setCenter(center);

        Map<String, String> locationData = new HashMap<>();
        // Every argument, including the template and the URLs, is copied into the pin's data.
        // Bundle.getString gives null for any value that is not a string.
        for (String key : args.keySet()) {
            locationData.put(key, args.getString(key));
        }
        LocationPinOverlay pinOverlay = new LocationPinOverlay(getActivity());
        pinOverlay.addItem(new LocationOverlayItem(name, null, center, locationData));
        mapView.getOverlays().add(pinOverlay);
        return mapView;
    }
}
