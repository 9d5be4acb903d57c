/*
 * Robolectric tests of the social feed, speaker, member, photo and image screens. Feeds come from
 * TestSupport.api, a MockWebServer on the local API address that answers one path with JSON built
 * by feed. People and photos are inserted as rows through their providers. Each test waits with
 * idleUntil for the fetched feed and titles to show, then checks the visible texts with shown and
 * the intents that clicks start. The server is shut down after each test so its port is free
 * again.
 */
package com.zenmebex.android.activities;

import static com.zenmebex.android.TestSupport.api;
import static com.zenmebex.android.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zenmebex.android.R;
import com.zenmebex.android.data.providers.MemberProvider;
import com.zenmebex.android.data.providers.PhotoProvider;
import com.zenmebex.android.data.providers.SocialFeedProvider;
import com.zenmebex.android.data.providers.SpeakerProvider;
import com.zenmebex.android.descriptors.SocialFieldDescriptor;
import com.zenmebex.android.fragments.PhotoHeaderFragment;
import com.zenmebex.android.util.CursorHelper;
import com.zenmebex.android.widget.StaticListView;

import android.database.MatrixCursor;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class SocialScreensTest {
    ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
    MockWebServer server;

    @After
    public void stopServer() throws Exception {
        if (server != null) {
            server.shutdown();
        }
    }

    /**
     * JSON array of count items, built as follows: ids are 100+i, kind is photo for even i and
     * post for odd i, text and short_text are item i, and the created time grows with i. For
     * example, feed(3) gives a post 101, a photo 102 and a post 103.
     */
    static String feed(int count) {
        StringBuilder items = new StringBuilder("[");
        for (int i = 1; i <= count; i++) {
            items.append(i > 1 ? "," : "").append(String.format("{\"id\": %d, \"kind\": \"%s\", \"text\": \"item %d\", \"short_text\": \"item %d\","
                    + " \"created_at\": \"2026-12-%02dT10:00:00Z\", \"author\": {\"name\": \"Helen\"}, \"comments\": []}",
                    100 + i, i % 2 == 0 ? "photo" : "post", i, i, i));
        }
        return items.append("]").toString();
    }

    /**
     * Alternating column names and string values, stored as given.
     */
    static ContentValues row(String... pairs) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            values.put(pairs[i], pairs[i + 1]);
        }
        return values;
    }

    /**
     * Text of the view with the id, or empty when it is not shown, so a hidden field compares as
     * empty. A missing id fails on the null view.
     */
    static String shown(View view, int id) {
        TextView text = (TextView) view.findViewById(id);
        return text.isShown() ? text.getText().toString() : "";
    }

    @Test
    public void socialFeedFetchesAMembersFeedUnderTheMembersNameAndOpensItsItems() throws Exception {
        resolver.insert(MemberProvider.getContentUri(1), row("_id", "5", "full_name", "Mara Lindqvist"));
        // The api answers only the member's feed path; any other path gets 404.
        server = api(Collections.singletonMap("/gatherings/1/members/5/social_feed", feed(3)));
        Intent intent = new Intent().putExtra("entity_id", 5L).putExtra("feature_kind", "members");
        SocialFeedActivity activity = Robolectric.buildActivity(SocialFeedActivity.class, intent).setup().get();
        final ListView list = (ListView) activity.findViewById(android.R.id.list);
        // Four rows: a profile header with the member's name, then the three items newest first,
        // so item 3 comes before item 2.
        idleUntil(() -> list.getChildCount() == 4 && "Mara Lindqvist".contentEquals(activity.getTitle()));

        assertEquals("Mara Lindqvist", shown(list.getChildAt(0), R.id.profile_name));
        assertEquals("item 3", shown(list.getChildAt(1), R.id.post_text));
        assertEquals("item 2", shown(list.getChildAt(2), R.id.photo_text));
        // Row 2 is the photo item 2, so the click opens the photo screen with its id 102.
        list.performItemClick(list.getChildAt(2), 2, list.getItemIdAtPosition(2));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(102, started.getLongExtra("photo_id", 0));
    }

    @Test
    public void socialFeedWithoutAKindShowsTheEmptyLayout() {
        // Without feature_kind the feed screen adds nothing to its list container.
        SocialFeedActivity activity = Robolectric.buildActivity(SocialFeedActivity.class, new Intent().putExtra("entity_id", 5L)).setup().get();
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.social_feed_list_fragment)).getChildCount());
    }

    @Test
    public void speakerShowsTheRecentFeedWithAReadMoreRowPastTenThatStaysAfterAReload() throws Exception {
        resolver.insert(SpeakerProvider.getContentUri(1), row("_id", "3", "full_name", "Helen Park"));
        server = api(Collections.singletonMap("/gatherings/1/speakers/3/social_feed", feed(12)));
        SpeakerActivity activity = Robolectric.buildActivity(SpeakerActivity.class, new Intent().putExtra("speaker_id", 3L)).setup().get();
        final StaticListView feedView = (StaticListView) activity.findViewById(R.id.social_feed);
        // Twelve fetched items yield 21 child views here, with the newest item first and the
        // read-more control in the last.
        idleUntil(() -> feedView.getChildCount() == 21 && "Helen Park".contentEquals(activity.getTitle()));

        // Inserting a post older than every fetched item makes the list rebuild. Waiting until
        // child 0 is a new view object shows the reload happened.
        resolver.insert(SocialFeedProvider.getContentUri(1, "speakers", 3), row("entity_id", "1", "kind", "post", "created_at", "2026-11-01T10:00:00Z"));
        final View firstRow = feedView.getChildAt(0);
        idleUntil(() -> feedView.getChildAt(0) != firstRow);
        // After the reload item 12 still leads as a photo with its read-more control hidden, while
        // child 20 still shows its read-more control.
        assertEquals(View.GONE, feedView.getChildAt(0).findViewById(R.id.read_more).getVisibility());
        assertEquals("item 12", shown(feedView.getChildAt(0), R.id.photo_text));
        assertEquals(View.VISIBLE, feedView.getChildAt(20).findViewById(R.id.read_more).getVisibility());

        // Item 12 is even, so it opens the photo screen with id 112. The read-more row opens the
        // full feed for speaker 3.
        feedView.getChildAt(0).performClick();
        assertEquals(112, shadowOf(activity).getNextStartedActivity().getLongExtra("photo_id", 0));
        feedView.getChildAt(20).performClick();
        Intent readMore = shadowOf(activity).getNextStartedActivity();
        assertEquals(SocialFeedActivity.class.getName(), readMore.getComponent().getClassName());
        assertEquals("speakers", readMore.getStringExtra("feature_kind"));
        assertEquals(3, readMore.getLongExtra("entity_id", 0));
    }

    @Test
    public void memberShowsASocialRowThatOpensTheFeedOnlyFromAMemberScreen() {
        resolver.insert(MemberProvider.getContentUri(1), row("_id", "5", "full_name", "Mara Lindqvist"));
        MemberActivity member = Robolectric.buildActivity(MemberActivity.class, new Intent().putExtra("member_id", 5L)).setup().get();
        // The member screen's first field row is the social row.
        View socialRow = ((ViewGroup) member.findViewById(R.id.fields)).getChildAt(0);
        assertEquals("Social Feed", shown(socialRow, R.id.label));
        assertEquals("Posts and Comments", shown(socialRow, R.id.value));
        socialRow.performClick();
        Intent started = shadowOf(member).getNextStartedActivity();
        assertEquals(SocialFeedActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(5, started.getLongExtra("entity_id", 0));
        assertEquals("members", started.getStringExtra("feature_kind"));

        SpeakerActivity speaker = Robolectric.buildActivity(SpeakerActivity.class, new Intent().putExtra("speaker_id", 3L)).setup().get();
        MatrixCursor cursor = new MatrixCursor(new String[] { "_id" });
        cursor.addRow(new Object[] { 3 });
        cursor.moveToFirst();
        // The same kind of social row, added to a speaker's profile with true as the last
        // argument, starts no activity when clicked.
        new SocialFieldDescriptor("_id", R.string.social_feed, R.id.fields, true)
                .addAndBindView(speaker, speaker.getGatheringDesign(), (ViewGroup) speaker.findViewById(R.id.profile), new CursorHelper(cursor), false);
        ((ViewGroup) speaker.findViewById(R.id.fields)).getChildAt(0).performClick();
        assertNull(shadowOf(speaker).getNextStartedActivity());
    }

    @Test
    public void photoOpensItsImageAndItsAuthorsProfileByLinkKind() {
        // A photo row with text, creation time and original image URL.
        resolver.insert(PhotoProvider.getContentUri(1), row("_id", "4", "text", "Keynote", "created_at", "2026-12-10T08:00:00Z", "original_image_url", "http://127.0.0.1:8380/p.png"));
        PhotoActivity activity = Robolectric.buildActivity(PhotoActivity.class, new Intent().putExtra("photo_id", 4L)).setup().get();
        idleUntil(() -> "Keynote".equals(String.valueOf(activity.getTitle())));
        // Tapping the image opens the image screen with a one-item list holding the original URL.
        activity.findViewById(R.id.photo_image).performClick();
        Intent image = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageActivity.class.getName(), image.getComponent().getClassName());
        assertEquals(new ArrayList<>(Collections.singletonList("http://127.0.0.1:8380/p.png")), image.getStringArrayListExtra(ImageActivity.IMAGE_URLS));

        PhotoHeaderFragment header = (PhotoHeaderFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        Map<String, Class<?>> screens = new HashMap<>();
        screens.put("http://127.0.0.1/gatherings/1/attendees/42", AttendeeActivity.class);
        screens.put("http://127.0.0.1/gatherings/1/members/42", MemberActivity.class);
        screens.put("http://127.0.0.1/gatherings/1/speakers/42", SpeakerActivity.class);
        // Each profile link opens the screen matching its kind. The intent's single extra,
        // whatever its key, must hold id 42.
        for (Map.Entry<String, Class<?>> link : screens.entrySet()) {
            header.profileSelected(link.getKey());
            Intent profile = shadowOf(activity).getNextStartedActivity();
            assertEquals(link.getValue().getName(), profile.getComponent().getClassName());
            assertEquals(42, profile.getExtras().getLong(profile.getExtras().keySet().iterator().next()));
        }
        // A sponsor link opens nothing.
        header.profileSelected("http://127.0.0.1/gatherings/1/sponsors/42");
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void imageShowsTheUrlAtItsPosition() throws Exception {
        // Only /b.png is served, and its body need not be an image, since only the requested path
        // is checked.
        server = api(Collections.singletonMap("/b.png", "not an image"));
        ArrayList<String> urls = new ArrayList<>();
        urls.add("http://127.0.0.1:8380/a.png");
        urls.add("http://127.0.0.1:8380/b.png");
        // Position 1 selects the second URL.
        Intent intent = new Intent().putExtra(ImageActivity.IMAGE_URLS, urls).putExtra(ImageActivity.IMAGE_POSITION, 1);
        Robolectric.buildActivity(ImageActivity.class, intent).setup();
        // The first request reaching the server is for the URL at the given position.
        assertEquals("/b.png", server.takeRequest(5, java.util.concurrent.TimeUnit.SECONDS).getPath());
    }
}
