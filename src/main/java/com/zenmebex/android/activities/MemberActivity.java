/*
 * Member profile screen. On top of the base profile, it queries the member's row and, when the row
 * exists, adds a row that opens the member's social feed.
 */
package com.zenmebex.android.activities;

import android.database.Cursor;
import android.os.Bundle;
import android.view.ViewGroup;

import com.zenmebex.android.R;
import com.zenmebex.android.data.providers.MemberProvider;
import com.zenmebex.android.descriptors.SocialFieldDescriptor;
import com.zenmebex.android.util.CursorHelper;

/**
 * A member (member_id), with a row that opens the member's social feed.
 */
public class MemberActivity extends ProfileActivity {

    public MemberActivity() {
        super("members", "member_id");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only _id is fetched; it is the column the social row binds to.
        Cursor cursor = getContentResolver().query(MemberProvider.getContentUri(getActiveGathering().getId(), entityId),
                new String[] { "_id" }, null, null, null);
        // With no stored member row, the social row is not added; the cursor is closed right
        // after, so the helper is only usable during addAndBindView.
        if (cursor.moveToFirst()) {
            new SocialFieldDescriptor("_id", R.string.social_feed, R.id.fields, true)
                    .addAndBindView(this, getGatheringDesign(), (ViewGroup) findViewById(R.id.profile), new CursorHelper(cursor), false);
        }
        cursor.close();
    }
}
