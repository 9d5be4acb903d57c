/*
 * Home screen that shows the announcement fragment above a list of the gathering's features. Only
 * features whose kind has an entry in FEATURE_SCREENS are kept, in configuration order. The same
 * features list backs both the adapter and the click handler, so a row's position maps straight to
 * the feature it launches.
 */
package com.zenmebex.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zenmebex.android.R;
import com.zenmebex.android.data.configuration.BasicFeature;
import com.zenmebex.android.data.configuration.ColorMap;
import com.zenmebex.android.fragments.AnnouncementFragment;
import com.zenmebex.android.util.UI;
import com.zenmebex.android.widget.StaticListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The launcher: the announcements on top, then the gathering's features that have a screen; a
 * tap starts that feature's screen with its feature_id.
 */
public class HomeActivity extends FeatureActivity {

    /**
     * Maps a feature kind to the screen that shows it; kinds not listed here never appear on the
     * home list.
     */
    static final Map<String, Class<? extends android.app.Activity>> FEATURE_SCREENS = new HashMap<>();

    static {
        FEATURE_SCREENS.put("posts", PostsActivity.class);
        FEATURE_SCREENS.put("photos", PhotosActivity.class);
        FEATURE_SCREENS.put("videos", VideosActivity.class);
        FEATURE_SCREENS.put("site_maps", SiteMapActivity.class);
    }

    /**
     * Filled once in onCreate; its index order must match the adapter's rows.
     */
    final List<BasicFeature> features = new ArrayList<>();

    public HomeActivity() {
        super("home", false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getActiveGathering().getName());
        setContentView(R.layout.home_view);
        // Added only on a fresh start; after recreation the fragment manager restores it, and
        // adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.announcement_fragment, new AnnouncementFragment()).commit();
        }

        // For example, configured kinds [posts, messages, photos] give a list of posts at position
        // 0 and photos at position 1.
        for (BasicFeature feature : getActiveGathering().getConfiguration().getFeatures()) {
            if (FEATURE_SCREENS.containsKey(feature.getKind())) {
                features.add(feature);
            }
        }
        // Final so the anonymous adapter below can use it.
        final ColorMap colors = getGatheringDesign().getColors();
        StaticListView featureList = (StaticListView) findViewById(R.id.features);
        featureList.setAdapter(new ArrayAdapter<BasicFeature>(this, R.layout.feature_list_item, R.id.title, features) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The base adapter fills R.id.title with the item's toString; the next lines
                // overwrite it with the feature name and apply the primary text colour.
                View view = super.getView(position, convertView, parent);
                TextView title = (TextView) view.findViewById(R.id.title);
                title.setText(getItem(position).getName());
                UI.setTextColor(colors, title, ColorMap.TextColor.PRIMARY);
                return view;
            }
        });
        featureList.setOnItemClickListener(new StaticListView.OnListItemClickListener() {
            @Override
            public void onListItemClick(StaticListView l, View v, int position, long id) {
                // Positions line up with features because the adapter was built on this same list.
                BasicFeature feature = features.get(position);
                Intent intent = new Intent(HomeActivity.this, FEATURE_SCREENS.get(feature.getKind()));
                intent.putExtra("feature_id", feature.getId());
                startActivity(intent);
            }
        });
    }
}
