/*
 * Online map tile source of 256-pixel PNG tiles whose URLs come from a template with zoom, x and y
 * placeholders.
 */
package com.zenmebex.android.widget.map;

import org.osmdroid.tileprovider.MapTile;
import org.osmdroid.tileprovider.tilesource.OnlineTileSourceBase;

public class TileSource extends OnlineTileSourceBase {
    private String urlFormat;

    public TileSource(final String name, final int minZoomLevel, final int maxZoomLevel, final String urlFormat) {
        super(name, minZoomLevel, maxZoomLevel, 256, ".png", null);
        this.urlFormat = urlFormat;
    }

    @Override
    public String getTileURLString(final MapTile tile) {
        // The template gets a zoom two below the map's, so a tile at zoom 5, x 3, y 7 fills in 3,
        // 3 and 7. Placeholders must match exactly, spaces included.
        return urlFormat.replace("{{ zoom }}", String.valueOf(tile.getZoomLevel() - 2))
                .replace("{{ x }}", String.valueOf(tile.getX()))
                .replace("{{ y }}", String.valueOf(tile.getY()));
    }
}
