package com.zenmebex.android.activities;

import android.os.Bundle;

/**
 * A speaker (speaker_id) and the speaker's recent feed.
 */
public class SpeakerActivity extends ProfileActivity {

    public SpeakerActivity() {
        super("speakers", "speaker_id");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the recent feed is added to the base profile.
        addRecentFeed(savedInstanceState);
    }
}
