/*
 * Drives the content providers through the application's ContentResolver. Post rows are scoped by
 * gathering id, and inserts replace a row on conflict. A message URI's second number caps how many
 * rows come back, and social-feed URIs are scoped by owner kind and id while passing projection
 * and sort text through unchanged. The helpers build string-valued rows and flatten one column of
 * a query into a '|'-joined string, so each assertion compares a whole result set in order.
 */
package com.zenmebex.android.data;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.zenmebex.android.data.providers.MessageProvider;
import com.zenmebex.android.data.providers.PostProvider;
import com.zenmebex.android.data.providers.SocialFeedProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProviderTest {
    ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    /**
     * Takes column names and values alternately and stores every value as its String.valueOf text,
     * so numeric ids go in as strings. An odd-length argument list throws
     * ArrayIndexOutOfBoundsException when it reads the missing last value.
     */
    static ContentValues row(Object... pairs) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            values.put((String) pairs[i], String.valueOf(pairs[i + 1]));
        }
        return values;
    }

    /**
     * Each value is followed by '|', so two rows give "a|b|" and no rows give the empty string.
     */
    String texts(Uri uri, String column, String sortOrder) {
        StringBuilder texts = new StringBuilder();
        try (Cursor cursor = resolver.query(uri, new String[] { column }, null, null, sortOrder)) {
            while (cursor.moveToNext()) {
                texts.append(cursor.getString(0)).append('|');
            }
        }
        return texts.toString();
    }

    @Test
    public void keepsEachGatheringsRowsApartAndReplacesARowOnConflict() {
        resolver.insert(PostProvider.getContentUri(1), row("_id", 1, "text", "first"));
        resolver.insert(PostProvider.getContentUri(2), row("_id", 2, "text", "other gathering"));
        // Row 1 comes again in the bulk insert with new text; the expected "edited|third|" shows
        // it was replaced, not duplicated or rejected.
        resolver.bulkInsert(PostProvider.getContentUri(1), new ContentValues[] { row("_id", 3, "text", "third"), row("_id", 1, "text", "edited") });

        assertEquals("edited|third|", texts(PostProvider.getContentUri(1), "text", "_id"));
        assertEquals("third|", texts(PostProvider.getContentUri(1, 3), "text", null));
        // Row 2 exists only under gathering 2, so asking for it under gathering 1 returns nothing.
        assertEquals("", texts(PostProvider.getContentUri(1, 2), "text", null));

        resolver.delete(PostProvider.getContentUri(1, 1), null, null);
        assertEquals("third|", texts(PostProvider.getContentUri(1), "text", null));
        assertEquals("other gathering|", texts(PostProvider.getContentUri(2), "text", null));
    }

    @Test
    public void limitsMessagesToTheRotatingLimit() {
        for (int id = 1; id <= 4; id++) {
            resolver.insert(MessageProvider.getContentUri(1), row("_id", id, "subject", "s" + id));
        }
        // Four rows are stored, but the second number in the URI is expected to cap the result at
        // the two lowest ids.
        assertEquals("s1|s2|", texts(MessageProvider.getContentUri(1, 2), "subject", "_id"));
    }

    @Test
    public void scopesAFeedToItsOwnerAndPassesProjectionAndSortAsGiven() {
        Uri member = SocialFeedProvider.getContentUri(1, "members", 5);
        Uri speaker = SocialFeedProvider.getContentUri(1, "speakers", 5);
        for (int i = 1; i <= 12; i++) {
            resolver.insert(member, row("entity_id", i, "created_at", String.format("2026-12-%02dT10:00:00Z", i)));
        }
        resolver.insert(speaker, row("entity_id", 99, "created_at", "2026-12-30T10:00:00Z"));

        // The "rowid AS _id" projection and the "LIMIT 11" inside the sort order only work if both
        // reach the query verbatim. The expectation is then 11 of the 12 member rows, newest
        // first, with the speaker row left out.
        String ids = texts(member, "rowid AS _id, entity_id", "created_at DESC LIMIT 11");
        assertEquals("12|11|10|9|8|7|6|5|4|3|2|", ids);
        assertEquals("99|", texts(speaker, "entity_id", null));
    }
}
