/*
 * Site map screen with one tab per stored site map. It sets its layout before calling
 * setupTabMode. It fetches the maps only on a fresh start. It answers TabbedActivity's hooks:
 * queryTabs returns the rows, every tab uses SiteMapFragment, and each tab's arguments are its
 * row's columns.
 */
package com.zenmebex.android.activities;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.zenmebex.android.R;
import com.zenmebex.android.data.FetchResource;
import com.zenmebex.android.data.providers.SiteMapProvider;
import com.zenmebex.android.fragments.SiteMapFragment;

/**
 * A tab per site map of the gathering; the maps are fetched once per fresh launch.
 */
public class SiteMapActivity extends TabbedActivity {

    public SiteMapActivity() {
        super("site_maps", true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.site_map_view);
        setupTabMode(savedInstanceState);
        if (savedInstanceState == null) {
            new FetchResource(this, featureType).new FetchSiteMaps().execute();
        }
    }

    @Override
    Cursor queryTabs() {
        // _id and name are also projected under the aliases tab_identifier and tab_label, while
        // name is kept under its own column name too.
        String[] projection = { "_id AS tab_identifier", "name AS tab_label", "name", "center", "zoom_start", "zoom_levels",
                "tile_url_template", "map_image_url" };
        // Sorted by _id so the tabs keep a stable order across queries.
        return getContentResolver().query(SiteMapProvider.getContentUri(getActiveGathering().getId()), projection, null, null, "_id");
    }

    @Override
    Class<? extends Fragment> getTabFragmentClass(String tabIdentifier, String tabTitle) {
        return SiteMapFragment.class;
    }

    /**
     * The row's columns, each as a string.
     */
    @Override
    Bundle getTabFragmentArgs(String tabIdentifier, String tabTitle, Cursor tabCursor) {
        Bundle args = new Bundle();
        for (int i = 0; i < tabCursor.getColumnCount(); i++) {
            // Values are taken as strings whatever their stored type, so a zoom_start of 15
            // arrives as "15"; the alias columns are copied too.
            args.putString(tabCursor.getColumnName(i), tabCursor.getString(i));
        }
        return args;
    }
}
