/*
 * Shows one message looked up by the message_id extra. The subject, time and body views are
 * coloured from the design first, then filled from the stored row. The subject also becomes the
 * screen title.
 */
package com.zenmebex.android.activities;

import android.database.Cursor;
import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import com.zenmebex.android.R;
import com.zenmebex.android.data.configuration.ColorMap;
import com.zenmebex.android.data.providers.MessageProvider;
import com.zenmebex.android.util.CursorHelper;
import com.zenmebex.android.util.UI;

/**
 * One message (message_id): its subject, time and body.
 */
public class MessageActivity extends FeatureActivity {

    public MessageActivity() {
        super("messages", false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_announcement);
        ColorMap colors = getGatheringDesign().getColors();
        TextView subject = (TextView) findViewById(R.id.subject);
        TextView time = (TextView) findViewById(R.id.time);
        TextView body = (TextView) findViewById(R.id.body);
        UI.setTextColor(colors, subject, ColorMap.TextColor.PRIMARY);
        UI.setTextColor(colors, time, ColorMap.TextColor.TERTIARY);
        UI.setTextColor(colors, body, ColorMap.TextColor.BODY);
        // A missing message_id reads as 0; with no matching row, the views stay empty and the
        // title keeps its default.
        Cursor cursor = getContentResolver().query(
                MessageProvider.getContentUri(getActiveGathering().getId(), getIntent().getLongExtra("message_id", 0)),
                new String[] { "subject", "time", "body" }, null, null, null);
        if (cursor.moveToFirst()) {
            CursorHelper message = new CursorHelper(cursor);
            setTitle(message.getString("subject"));
            subject.setText(message.getString("subject"));
            // The time is shown exactly as stored, with no formatting here.
            time.setText(message.getString("time"));
            // The body is rendered as HTML; when it is null, the body view is left empty.
            if (message.getString("body") != null) {
                body.setText(Html.fromHtml(message.getString("body")));
            }
        }
        cursor.close();
    }
}
