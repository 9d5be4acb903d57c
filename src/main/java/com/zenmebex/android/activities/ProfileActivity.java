/*
 * Base profile screen for one entity whose id is read from the extra named by the subclass.
 * onCreate sets the profile layout, stores entityId and adds the social feed header fragment.
 * Subclasses add their own rows and may call addRecentFeed, always after super.onCreate so that
 * entityId and the layout exist. addRecentFeed fetches the entity's feed, shows it through a
 * loader, and routes taps to the post, photo or full feed screen.
 */
package com.zenmebex.android.activities;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;

import com.zenmebex.android.Fragment;
import com.zenmebex.android.R;
import com.zenmebex.android.data.FetchResource;
import com.zenmebex.android.data.loaders.SocialFeedListLoader;
import com.zenmebex.android.data.providers.SocialFeedProvider;
import com.zenmebex.android.fragments.SocialFeedHeaderFragment;
import com.zenmebex.android.widget.StaticListView;

/**
 * The profile of a member, attendee or speaker, whose id comes in the given extra: the social
 * feed header for that kind, then the rows the kind adds.
 */
public class ProfileActivity extends FeatureActivity {
    /**
     * The extra name differs per kind, for example "member_id" or "speaker_id".
     */
    final String idExtra;
    /**
     * Set in onCreate, and 0 when the extra is missing; read by subclasses and by addRecentFeed.
     */
    long entityId;

    public ProfileActivity(String featureKind, String idExtra) {
        super(featureKind, false);
        this.idExtra = idExtra;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile_view);
        entityId = getIntent().getLongExtra(idExtra, 0);
        if (savedInstanceState == null) {
            Bundle args = new Bundle();
            args.putLong(SocialFeedHeaderFragment.ENTITY_ID, entityId);
            // The header gets the feature kind, such as "speakers", under FEATURE_ID.
            args.putString(SocialFeedHeaderFragment.FEATURE_ID, featureType);
            SocialFeedHeaderFragment fragment = new SocialFeedHeaderFragment();
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(R.id.social_feed_header_fragment, fragment).commit();
        }
    }

    /**
     * The recent feed, fetched once per fresh launch: a tap opens the post or photo, and the
     * read-more row past the tenth opens the whole feed.
     */
    void addRecentFeed(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            new FetchResource(this, featureType).new FetchSocialFeed(entityId).execute();
        }
        // When no feature_kind extra is present, this is the same URI that FetchSocialFeed clears
        // and fills for this kind and entity.
        SocialFeedListLoader loader = new SocialFeedListLoader(this, getActiveGathering(),
                SocialFeedProvider.getContentUri(getActiveGathering().getId(), featureType, entityId));
        StaticListView feedView = (StaticListView) findViewById(R.id.social_feed);
        feedView.setAdapter(loader.getAdapter());
        // Every call draws a new id from the shared counter, so a recreated screen starts a new
        // loader rather than reconnecting to the previous one.
        getSupportLoaderManager().initLoader(Fragment.generateLoaderId(), null, loader);
        feedView.setOnItemClickListener(new StaticListView.OnListItemClickListener() {
            @Override
            public void onListItemClick(StaticListView l, View v, int position, long id) {
                // The item is the adapter's cursor, positioned at the tapped row.
                Cursor cursor = (Cursor) l.getItemAtPosition(position);
                String kind = cursor.getString(cursor.getColumnIndex("kind"));
                Intent intent;
                // Position 10, the eleventh row, or later opens the full feed whatever its kind;
                // for example, position 3 with kind "post" opens PostActivity, and position 10
                // opens SocialFeedActivity.
                if (position >= 10) {
                    intent = new Intent(ProfileActivity.this, SocialFeedActivity.class);
                    intent.putExtra("entity_id", entityId);
                    intent.putExtra("feature_kind", featureType);
                } else if (kind.equals("post")) {
                    intent = new Intent(ProfileActivity.this, PostActivity.class);
                    intent.putExtra("post_id", cursor.getLong(cursor.getColumnIndex("entity_id")));
                } else {
                    intent = new Intent(ProfileActivity.this, PhotoActivity.class);
                    intent.putExtra("photo_id", cursor.getLong(cursor.getColumnIndex("entity_id")));
                }
                startActivity(intent);
            }
        });
    }
}
