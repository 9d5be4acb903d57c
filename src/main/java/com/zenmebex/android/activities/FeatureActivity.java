/*
 * Base for the gathering's feature screens. onCreate paints the window with the design's
 * background colour and sets the title from the configured feature whose id matches the feature_id
 * extra. onResume and onPause keep activityActive in step with visibility. onResume also logs the
 * tracking screen, title and path built from featureType and the gathering id.
 */
package com.zenmebex.android.activities;

import android.os.Bundle;
import android.support.v7.app.ActionBar;

import com.zenmebex.android.Activity;
import com.zenmebex.android.data.configuration.BasicFeature;
import com.zenmebex.android.util.Log;

/**
 * A screen of one of the gathering's features, in the gathering's background colour, titled with
 * the name of the feature it was started with (feature_id). It logs its tracking screen, title
 * and path each time it resumes.
 */
public class FeatureActivity extends Activity {
    static final String TAG = "Tracking";

    /**
     * Used as the tracking screen name and path segment, and passed to FetchResource by
     * subclasses.
     */
    protected String featureType;
    protected ActionBar actionBar;
    /**
     * True only between onResume and onPause.
     */
    boolean activityActive;

    public FeatureActivity(long featureTypeId, String featureKind, boolean isEntity) {
        this.featureType = featureKind;
    }

    public FeatureActivity(String featureType, boolean multiplePages) {
        this.featureType = featureType;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        actionBar = getSupportActionBar();
        getWindow().getDecorView().setBackgroundColor(getGatheringDesign().getColors().getColor("bg"));
        for (BasicFeature feature : getActiveGathering().getConfiguration().getFeatures()) {
            // A missing extra reads as 0; with no match the title stays the activity's default,
            // and if several features match, the last one wins.
            if (feature.getId() == getIntent().getLongExtra("feature_id", 0)) {
                setTitle(feature.getName());
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        activityActive = true;
        // For example, a posts screen titled "News" logs "screen posts, title News, path
        // /apps/2530/gatherings/7/posts" for gathering 7.
        Log.v(TAG, String.format("screen %s, title %s, path %s", getTrackingScreen(), getTrackingTitle(), getTrackingPath()));
    }

    @Override
    protected void onPause() {
        // Cleared before super.onPause so the flag is already false while pausing proceeds.
        activityActive = false;
        super.onPause();
    }

    public boolean isActivityActive() {
        return activityActive;
    }

    String getTrackingScreen() {
        return featureType;
    }

    String getTrackingTitle() {
        return String.valueOf(getTitle());
    }

    String getTrackingPath() {
        return String.format("/apps/%d/gatherings/%d/%s", 2530, getActiveGathering().getId(), featureType);
    }
}
