/*
 * Hosts a PostHeaderFragment for the post_id extra; a missing extra reads as 0.
 */
package com.zenmebex.android.activities;

import android.os.Bundle;

import com.zenmebex.android.R;
import com.zenmebex.android.fragments.PostHeaderFragment;

/**
 * One post (post_id).
 */
public class PostActivity extends FeatureActivity {

    public PostActivity() {
        super("posts", false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_container);
        // Added only on a fresh start; after recreation the restored fragment keeps its saved
        // arguments.
        if (savedInstanceState == null) {
            Bundle args = new Bundle();
            args.putLong(PostHeaderFragment.ENTITY_ID, getIntent().getLongExtra("post_id", 0));
            PostHeaderFragment fragment = new PostHeaderFragment();
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commit();
        }
    }
}
