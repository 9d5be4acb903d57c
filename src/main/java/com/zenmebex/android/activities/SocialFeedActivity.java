/*
 * Shows the social feed of one entity. On first creation it reads the feature kind and entity id
 * from the launching intent, adds a SocialFeedListFragment that carries them, and starts a
 * FetchSocialFeed load for the entity; the tracking methods build analytics strings from the same
 * two values.
 */
package com.zenmebex.android.activities;

import android.os.Bundle;

import com.zenmebex.android.R;
import com.zenmebex.android.data.FetchResource;
import com.zenmebex.android.fragments.SocialFeedListFragment;

public class SocialFeedActivity extends FeatureActivity {
    long entityId;
    String featureKind;

    public SocialFeedActivity() {
        super("posts", false);
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Social Feed");
        setContentView(R.layout.social_feed_view);
        featureKind = getIntent().getStringExtra("feature_kind");
        entityId = getIntent().getLongExtra("entity_id", 0);

        // This runs only on a fresh start with both extras present. A missing entity id falls back
        // to 0, which the check rejects, and on recreation the fragment manager restores the
        // fragment, so adding it again would duplicate it.
        if (savedInstanceState == null && featureKind != null && entityId > 0) {
            Bundle args = new Bundle();
            SocialFeedListFragment socialFeedListFragment = new SocialFeedListFragment();
            args.putString("feature_id", featureKind);
            args.putLong("entity_id", entityId);
            socialFeedListFragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(R.id.social_feed_list_fragment, socialFeedListFragment).commit();

            FetchResource fetchResource = new FetchResource(this, featureType);
            fetchResource.new FetchSocialFeed(entityId).execute();
        }
    }

    @Override String getTrackingScreen() {
        // With featureKind "speakers" and entityId 42 this gives "speakers/42/social_feed".
        return String.format("%s/%d/social_feed", featureKind, entityId);
    }

    @Override String getTrackingTitle() {
        return String.format("%s - %s", "Social Feed", featureKind);
    }

    @Override String getTrackingPath() {
        return String.format("/apps/%d/gatherings/%d/%s/%d/social_feed", 2530, getActiveGathering().getId(), featureKind, entityId);
    }
}
