/*
 * Attendee profile screen. After the base profile layout and header are in place, it builds the
 * custom fields widget from the feature's definitions and fills it from the stored row. Each edit
 * is written back through the attendee's content URI. It then adds the language row and the recent
 * feed.
 */
package com.zenmebex.android.activities;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;

import com.zenmebex.android.R;
import com.zenmebex.android.data.providers.AttendeeProvider;
import com.zenmebex.android.descriptors.LanguageSelectorFieldDescriptor;
import com.zenmebex.android.widget.CustomFields;

/**
 * An attendee (attendee_id): the attendees feature's custom fields, restored from and written
 * back to the attendee's custom_fields column, the language row and the recent feed.
 */
public class AttendeeActivity extends ProfileActivity {

    public AttendeeActivity() {
        super("attendees", "attendee_id");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // entityId is set by ProfileActivity.onCreate, so this must come after the super call.
        final Uri attendeeUri = AttendeeProvider.getContentUri(getActiveGathering().getId(), entityId);
        final CustomFields customFields = (CustomFields) findViewById(R.id.custom_fields);
        customFields.SetupCustomFields(getActiveGathering().getConfiguration().getFeature(featureType).getCustomFields(),
                getGatheringDesign().getColors());
        Cursor cursor = getContentResolver().query(attendeeUri, new String[] { "custom_fields" }, null, null, null);
        // With no stored row, the fields keep their empty state; the cursor is closed either way.
        if (cursor.moveToFirst()) {
            customFields.RestoreFieldData(cursor.getString(0));
        }
        cursor.close();
        customFields.setOnCustomFieldsChangeListener(new CustomFields.OnCustomFieldsChangeListener() {
            @Override
            public void onCustomFieldsChanged() {
                ContentValues values = new ContentValues(1);
                // Each change writes the whole serialised field set into the single custom_fields
                // column, not just the edited field.
                values.put("custom_fields", customFields.GetSerialString());
                getContentResolver().update(attendeeUri, values, null, null);
            }
        });

        new LanguageSelectorFieldDescriptor("full_name", R.id.fields)
                .addAndBindView(this, getGatheringDesign(), (ViewGroup) findViewById(R.id.profile), null, true);
        // The feed is fetched only on a fresh launch; on recreation the loader shows what is
        // already stored.
        addRecentFeed(savedInstanceState);
    }
}
