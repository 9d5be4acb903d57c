package com.zenmebex.android.activities;

import android.os.Bundle;

import com.zenmebex.android.R;
import com.zenmebex.android.fragments.VideoListFragment;

/**
 * The videos of the feature it was started with (feature_id, read by the list).
 */
public class VideosActivity extends FeatureActivity {

    public VideosActivity() {
        super("videos", false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_container);
        // On recreation the fragment manager restores the list fragment.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, new VideoListFragment()).commit();
        }
    }
}
