/*
 * Shows one video looked up by the video_id extra, reusing the video list item layout as the whole
 * screen. Name and subhead are coloured and filled from the row, and the name becomes the title.
 * When the row exists, a tap on the video view opens its URL.
 */
package com.zenmebex.android.activities;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zenmebex.android.R;
import com.zenmebex.android.data.configuration.ColorMap;
import com.zenmebex.android.data.providers.VideoProvider;
import com.zenmebex.android.util.CursorHelper;
import com.zenmebex.android.util.UI;
import com.zenmebex.android.widget.WebImageView;

/**
 * One video (video_id): its name, subhead and thumbnail; a tap opens the video's URL.
 */
public class VideoActivity extends FeatureActivity {

    public VideoActivity() {
        super("videos", false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The list item layout provides the title, subtitle, thumbnail and video views used below.
        setContentView(R.layout.video_list_item);
        ColorMap colors = getGatheringDesign().getColors();
        TextView title = (TextView) findViewById(R.id.title);
        TextView subtitle = (TextView) findViewById(R.id.subtitle);
        UI.setTextColor(colors, title, ColorMap.TextColor.PRIMARY);
        UI.setTextColor(colors, subtitle, ColorMap.TextColor.SECONDARY);
        Cursor cursor = getContentResolver().query(
                VideoProvider.getContentUri(getActiveGathering().getId(), getIntent().getLongExtra("video_id", 0)),
                new String[] { "name", "subhead", "thumbnail_url", "url" }, null, null, null);
        // With no matching row, the texts stay empty and no click listener is set.
        if (cursor.moveToFirst()) {
            CursorHelper video = new CursorHelper(cursor);
            // Final so the click listener can use it after the cursor is closed.
            final String url = video.getString("url");
            setTitle(video.getString("name"));
            title.setText(video.getString("name"));
            subtitle.setText(video.getString("subhead"));
            // The thumbnail is loaded only when a URL is stored.
            if (video.getString("thumbnail_url") != null) {
                ((WebImageView) findViewById(R.id.thumbnail)).setImageURL(video.getString("thumbnail_url"));
            }
            findViewById(R.id.video).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Hands the URL to whichever app handles ACTION_VIEW for it.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                }
            });
        }
        // Safe to close here, because the listener holds only the URL string, not the cursor.
        cursor.close();
    }
}
