/*
 * Posts wall screen. On a fresh start it adds the post list fragment and starts a fetch of the
 * posts. A PostManager for the active gathering is bound to its channel events on resume and
 * unbound on pause, so live updates arrive only while the screen is visible.
 */
package com.zenmebex.android.activities;

import android.os.Bundle;

import com.zenmebex.android.R;
import com.zenmebex.android.data.FetchResource;
import com.zenmebex.android.data.websockets.PostManager;
import com.zenmebex.android.fragments.PostListFragment;

/**
 * The posts wall, kept live over Pusher while it is on screen.
 */
public class PostsActivity extends FeatureActivity {
    PostManager postManager;

    public PostsActivity() {
        super("posts", false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_container);
        // Built on every create, including recreation, because onResume and onPause always use it.
        postManager = new PostManager(this, getActiveGathering());
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, new PostListFragment()).commit();
            // Runs only on a fresh start; the posts fetch inserts without deleting first, so
            // stored rows are added to, not replaced.
            new FetchResource(this, featureType).new FetchPosts().execute();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        postManager.bindChannelEvents();
    }

    @Override
    protected void onPause() {
        // Unbinds before super.onPause, mirroring the bind after super.onResume.
        postManager.unbindChannelEvents();
        super.onPause();
    }
}
