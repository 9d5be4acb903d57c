/*
 * Shows one post… rather, one photo: it hosts a PhotoHeaderFragment for the photo_id extra.
 */
package com.zenmebex.android.activities;

import android.os.Bundle;

import com.zenmebex.android.R;
import com.zenmebex.android.fragments.PhotoHeaderFragment;

/**
 * One photo (photo_id).
 */
public class PhotoActivity extends FeatureActivity {

    public PhotoActivity() {
        super("photos", false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_container);
        // Added only on a fresh start; after recreation the fragment manager restores it with its
        // saved arguments, so the id survives.
        if (savedInstanceState == null) {
            Bundle args = new Bundle();
            args.putLong(PhotoHeaderFragment.ENTITY_ID, getIntent().getLongExtra("photo_id", 0));
            PhotoHeaderFragment fragment = new PhotoHeaderFragment();
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commit();
        }
    }
}
