/*
 * Runs the post and photo screens under Robolectric against a MockWebServer that TestSupport.api
 * fills with canned JSON per path. The walls must list the fetched records, and a tap must start
 * the detail screen with the record's id. A detail screen whose record is not stored must fetch
 * its gathering's list, a record the API lacks must be fetched only once, and a failed fetch must
 * leave the post table empty. Each test waits with idleUntil for a visible change rather than
 * checking right after setup.
 */
package com.zenmebex.android.data;

import static com.zenmebex.android.TestSupport.api;
import static com.zenmebex.android.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zenmebex.android.R;
import com.zenmebex.android.activities.PhotoActivity;
import com.zenmebex.android.activities.PhotosActivity;
import com.zenmebex.android.activities.PostActivity;
import com.zenmebex.android.activities.PostsActivity;
import com.zenmebex.android.data.providers.PostProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class WallsTest {
    /**
     * Post 9 is a day newer than post 7. Post 7 lists two comments, the first with an empty
     * short_text, while its comment_count of 3 is larger than the number listed.
     */
    static final String POSTS = "[{\"id\": 7, \"text\": \"Coffee is on\", \"short_text\": \"Coffee is on\", \"created_at\": \"2026-12-10T08:00:00Z\","
            + " \"comment_count\": 3, \"author\": {\"name\": \"Ann\", \"link\": \"http://127.0.0.1/gatherings/1/members/1\"},"
            + " \"comments\": [{\"id\": 2, \"short_text\": \"\", \"author\": {\"name\": \"Cy\"}},"
            + " {\"id\": 1, \"text\": \"Yes!\", \"short_text\": \"Yes!\", \"author\": {\"name\": \"Bob\"}}]},"
            + " {\"id\": 9, \"text\": \"Talk moved\", \"short_text\": \"Talk moved\", \"created_at\": \"2026-12-11T08:00:00Z\","
            + " \"comment_count\": 0, \"author\": {\"name\": \"Desk\"}, \"comments\": []}]";
    /**
     * The title differs from the text, so the test can tell which field the row puts in the author
     * slot.
     */
    static final String PHOTOS = "[{\"id\": 4, \"text\": \"Keynote\", \"title\": \"Opening\", \"short_text\": \"Keynote\","
            + " \"original_image_url\": \"http://127.0.0.1:8380/p.png\", \"created_at\": \"2026-12-10T08:00:00Z\", \"comment_count\": 0,"
            + " \"author\": {\"name\": \"Ann\"}, \"comments\": []}]";

    MockWebServer server;

    @After
    public void stopServer() throws Exception {
        if (server != null) {
            server.shutdown();
        }
    }

    /**
     * Takes paths and bodies alternately. With no arguments the map is empty, which gives
     * aFailedFetchChangesNothing a server with no canned path.
     */
    static Map<String, String> bodies(String... pathsAndBodies) {
        Map<String, String> bodies = new HashMap<>();
        for (int i = 0; i < pathsAndBodies.length; i += 2) {
            bodies.put(pathsAndBodies[i], pathsAndBodies[i + 1]);
        }
        return bodies;
    }

    /**
     * A view that is not VISIBLE reads as the empty string, so an assertion cannot tell a hidden
     * field from one showing empty text.
     */
    static String text(View row, int id) {
        TextView view = (TextView) row.findViewById(id);
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "";
    }

    @Test
    public void postsWallListsTheFetchedPostsNewestFirstAndOpensATappedOne() throws Exception {
        server = api(bodies("/gatherings/1/posts", POSTS));
        PostsActivity activity = Robolectric.buildActivity(PostsActivity.class).setup().get();
        final ListView list = (ListView) activity.findViewById(android.R.id.list);
        idleUntil(() -> list.getChildCount() == 2);

        // Post 9 is expected first although the JSON lists it second, which is the newest-first
        // order.
        View newest = list.getChildAt(0);
        assertEquals("Desk", text(newest, R.id.post_author_name));
        assertEquals("Talk moved", text(newest, R.id.post_text));
        assertEquals("", text(newest, R.id.post_comments));
        View older = list.getChildAt(1);
        assertEquals("Ann", text(older, R.id.post_author_name));
        assertTrue(text(older, R.id.post_created_at).endsWith("ago"));
        // The header uses comment_count (3), not the two comments listed. The first comment's
        // empty short_text leaves its line as the name and a trailing space.
        assertEquals("3 comments\nCy \nBob Yes!", text(older, R.id.post_comments));

        // Position 1 holds post 7, so the started intent must carry 7 as post_id.
        list.performItemClick(older, 1, list.getItemIdAtPosition(1));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(PostActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(7, started.getLongExtra("post_id", 0));
    }

    @Test
    public void photosWallShowsTheTitleInPlaceOfTheAuthorAndOpensATappedPhoto() throws Exception {
        server = api(bodies("/gatherings/1/photos", PHOTOS));
        PhotosActivity activity = Robolectric.buildActivity(PhotosActivity.class).setup().get();
        final ListView list = (ListView) activity.findViewById(android.R.id.list);
        idleUntil(() -> list.getChildCount() == 1);

        assertEquals("Opening", text(list.getChildAt(0), R.id.photo_author_name));
        assertEquals("Keynote", text(list.getChildAt(0), R.id.photo_text));
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        assertEquals(4, shadowOf(activity).getNextStartedActivity().getLongExtra("photo_id", 0));
    }

    @Test
    public void aPostNotYetStoredIsFetchedThenShown() throws Exception {
        server = api(bodies("/gatherings/1/posts", POSTS));
        Intent intent = new Intent().putExtra("post_id", 7L);
        final PostActivity activity = Robolectric.buildActivity(PostActivity.class, intent).setup().get();
        // The title only changes to the post's text once post 7, not stored beforehand, has come
        // from the posts route, so the wait covers the fetch.
        idleUntil(() -> "Coffee is on".equals(String.valueOf(activity.getTitle())));
        assertEquals("Ann", text(activity.findViewById(R.id.fragment_container), R.id.post_author_name));
    }

    @Test
    public void aPhotoNotYetStoredIsFetchedThenShown() throws Exception {
        server = api(bodies("/gatherings/1/photos", PHOTOS));
        Intent intent = new Intent().putExtra("photo_id", 4L);
        final PhotoActivity activity = Robolectric.buildActivity(PhotoActivity.class, intent).setup().get();
        idleUntil(() -> "Keynote".equals(String.valueOf(activity.getTitle())));
        assertEquals("Opening", text(activity.findViewById(R.id.fragment_container), R.id.photo_author_name));
    }

    @Test
    public void aPostOrPhotoTheApiLacksIsFetchedOnce() throws Exception {
        server = api(bodies("/gatherings/1/posts", POSTS, "/gatherings/1/photos", PHOTOS));
        Robolectric.buildActivity(PostActivity.class, new Intent().putExtra("post_id", 99L)).setup();
        Robolectric.buildActivity(PhotoActivity.class, new Intent().putExtra("photo_id", 99L)).setup();
        idleUntil(() -> server.getRequestCount() >= 2);
        // After both requests arrive, the main looper is pumped for about 500 ms more (25 × 20
        // ms). This gives any repeated fetch time to reach the server before the count is checked.
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(2, server.getRequestCount());
    }

    @Test
    public void aFailedFetchChangesNothing() throws Exception {
        server = api(bodies());
        Robolectric.buildActivity(PostsActivity.class).setup();
        // With no canned body this one request brings no posts. The sleep gives any late write
        // time to land before the table is read.
        idleUntil(() -> server.getRequestCount() == 1);
        Thread.sleep(200);
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver()
                .query(PostProvider.getContentUri(1), null, null, null, null)) {
            assertEquals(0, cursor.getCount());
        }
    }
}
