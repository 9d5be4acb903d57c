/*
 * Maps one site map record into row values for the gathering's site map content URI, taken from
 * SiteMapProvider by gathering id.
 */
package com.zenmebex.android.data.mappings;

import android.content.ContentValues;
import android.content.res.Resources;
import android.net.Uri;

import com.zenmebex.android.data.configuration.Gathering;
import com.zenmebex.android.data.providers.SiteMapProvider;

import org.osmdroid.util.GeoPoint;

public class SiteMapMapping extends SimpleMapping {

    public SiteMapMapping() {
        super(Record.class);
    }

    @Override
    public Uri getContentUri(Class<? extends IJsonRecord> klass, Gathering gathering) {
        return SiteMapProvider.getContentUri(gathering.getId());
    }

    /**
     * The id written as _id is inherited from EntityJsonRecord.
     */
    public static class Record extends EntityJsonRecord {
        String name;
        String map_image_url;
        String map_image_hash;
        int zoom_start;
        int zoom_levels;
        GeoPoint center;
        String tile_url_template;

        @Override
        public ContentValues toContentValues(Resources resources, Gathering gathering) {
            ContentValues values = new ContentValues(8);
            values.put("_id", id);
            values.put("name", name);
            values.put("map_image_url", map_image_url);
            values.put("map_image_hash", map_image_hash);
            // center must be non-null; it is stored as the text of GeoPoint's toString, so any
            // reader of this column has to parse that form.
            values.put("center", center.toString());
            // The zoom values are primitive ints, so they are always stored as numbers and never
            // as null.
            values.put("zoom_start", zoom_start);
            values.put("zoom_levels", zoom_levels);
            values.put("tile_url_template", tile_url_template);
            return values;
        }

    }

}
