/*
 * Photos wall screen. On a fresh start it adds the photo list fragment and starts a fetch of the
 * photos. A PhotoManager built for the active gathering is bound to its channel events on resume
 * and unbound on pause, so live updates arrive only while the screen is visible.
 */
package com.zenmebex.android.activities;

import android.os.Bundle;

import com.zenmebex.android.R;
import com.zenmebex.android.data.FetchResource;
import com.zenmebex.android.data.websockets.PhotoManager;
import com.zenmebex.android.fragments.PhotoListFragment;

/**
 * The photos wall, kept live over Pusher while it is on screen.
 */
public class PhotosActivity extends FeatureActivity {
    PhotoManager photoManager;

    public PhotosActivity() {
        super("photos", false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_container);
        // Built on every create, including recreation, because onResume and onPause always use it.
        photoManager = new PhotoManager(this, getActiveGathering());
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, new PhotoListFragment()).commit();
            // Runs only on a fresh start; the photos fetch inserts without deleting first, so
            // stored rows are added to, not replaced.
            new FetchResource(this, featureType).new FetchPhotos().execute();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        photoManager.bindChannelEvents();
    }

    @Override
    protected void onPause() {
        // Unbinds before super.onPause, mirroring the bind after super.onResume.
        photoManager.unbindChannelEvents();
        super.onPause();
    }
}
