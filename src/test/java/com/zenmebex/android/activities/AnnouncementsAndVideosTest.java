/*
 * Robolectric tests of the home screen's announcement rotation and of the video list and video
 * screens. Each test seeds rows through the content resolver, builds the activity, then uses
 * TestSupport.idleUntil to poll the main looper until the asynchronous loads show. The flipper and
 * subject helpers read what the rotation currently displays. The rotation is advanced by moving
 * the main looper's clock on in five-second steps. Clicks are checked through the next started
 * activity's intent, which is then used to build the follow-on screen.
 */
package com.zenmebex.android.activities;

import static com.zenmebex.android.TestSupport.idleUntil;
import static com.zenmebex.android.TestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.support.v4.widget.CursorAdapter;

import com.zenmebex.android.R;
import com.zenmebex.android.data.providers.MessageProvider;
import com.zenmebex.android.data.providers.TweetProvider;
import com.zenmebex.android.data.providers.VideoProvider;
import com.zenmebex.android.widget.ViewFlipper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AnnouncementsAndVideosTest {
    /**
     * Resolver of the Robolectric application, through which every fixture row reaches the app's
     * providers.
     */
    ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    /**
     * Takes alternating column names and values. Each non-null value is stored as its
     * String.valueOf text and a null stays a null column, so ("_id", 1, "author_id", null) gives
     * _id "1" and a null author_id. An odd number of arguments fails on the missing value.
     */
    void insert(Uri uri, Object... pairs) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            values.put((String) pairs[i], pairs[i + 1] == null ? null : String.valueOf(pairs[i + 1]));
        }
        resolver.insert(uri, values);
    }

    /**
     * The announcement fragment's container holds the rotating ViewFlipper as its first child; the
     * cast fails if anything else is there.
     */
    static ViewFlipper flipper(HomeActivity activity) {
        return (ViewFlipper) ((ViewGroup) activity.findViewById(R.id.announcement_fragment)).getChildAt(0);
    }

    /**
     * First line of the shown texts of the flipper's current view, which for these layouts is the
     * subject or, for a tweet, the author name. A view with no shown text gives an empty string.
     */
    static String subject(ViewFlipper flipper) {
        return texts(flipper.getCurrentView()).split("\n")[0];
    }

    @Test
    public void homeRotatesMessagesWithoutAnAuthorUpToTheLimitThenTweetsAndWraps() {
        // Seven messages of which only message 2 has an author_id, so the rotation can be checked
        // both to skip authored messages and to stop at its limit before message 7.
        for (int id = 1; id <= 7; id++) {
            insert(MessageProvider.getContentUri(1), "_id", id, "subject", "message " + id, "time", "9:0" + id, "body", "<b>body</b>",
                    "author_id", id == 2 ? 9 : null);
        }
        insert(TweetProvider.getContentUri(1), "tweet_id", "77", "author_name", "Ann", "screen_name", "ann", "text", "tweet one", "time", "1h",
                "profile_image_url", "http://127.0.0.1:8380/a.png");
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        final ViewFlipper flipper = flipper(activity);
        idleUntil(() -> flipper.getVisibility() == View.VISIBLE && flipper.getCurrentView() != null);

        StringBuilder shown = new StringBuilder(subject(flipper));
        // Each step moves the clock on five seconds for one flip, so six steps give seven
        // subjects: the five unauthored messages 1, 3, 4, 5 and 6, then the tweet under its author
        // name, then message 1 again after wrapping.
        for (int step = 0; step < 6; step++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            shown.append('|').append(subject(flipper));
        }
        assertEquals("message 1|message 3|message 4|message 5|message 6|Ann|message 1", shown.toString());
        // The body's HTML markup is rendered, so the shown text holds body without its tags.
        assertTrue(texts(flipper.getCurrentView()).contains("body"));

        flipper.getCurrentView().performClick();
        // The click hands the shown message's id to the message screen. Built from that intent,
        // the screen shows subject, time and body, one a line.
        Intent message = shadowOf(activity).getNextStartedActivity();
        assertEquals(1, message.getLongExtra("message_id", 0));
        MessageActivity messageActivity = Robolectric.buildActivity(MessageActivity.class, message).setup().get();
        assertEquals("message 1\n9:01\nbody\n", texts(messageActivity.findViewById(android.R.id.content)));
    }

    @Test
    public void aMessageWithoutABodyShowsNoBodyInTheRotationOrOnItsScreen() {
        for (int id = 1; id <= 3; id++) {
            // Only message 3 has a null body.
            insert(MessageProvider.getContentUri(1), "_id", id, "subject", "message " + id, "time", "9:0" + id, "body", id == 3 ? null : "body");
        }
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        final ViewFlipper flipper = flipper(activity);
        // The condition itself moves the clock five seconds per poll, so each check flips once
        // until message 3 is current.
        idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            return flipper.getCurrentView() != null && subject(flipper).equals("message 3");
        });
        // No body line follows the subject and time.
        assertEquals("message 3\n9:03\n", texts(flipper.getCurrentView()));

        flipper.getCurrentView().performClick();
        MessageActivity message = Robolectric.buildActivity(MessageActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals("message 3\n9:03\n", texts(message.findViewById(android.R.id.content)));
    }

    @Test
    public void homeHidesTheAnnouncementsWhileThereAreNone() {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Gives the empty queries a second to run before waiting for the flipper to be hidden.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ViewFlipper flipper = flipper(activity);
        idleUntil(() -> flipper.getVisibility() == View.GONE);
    }

    @Test
    public void tweetActionsOpenTheirTwitterUrls() {
        insert(TweetProvider.getContentUri(1), "tweet_id", "77", "author_name", "Ann", "screen_name", "ann", "text", "tweet one", "time", "1h",
                "profile_image_url", "http://127.0.0.1:8380/a.png");
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        final ViewFlipper flipper = flipper(activity);
        idleUntil(() -> flipper.getCurrentView() != null && flipper.getVisibility() == View.VISIBLE);
        ViewGroup tweet = (ViewGroup) flipper.getCurrentView();
        // The tweet view's third child is its footer of action buttons.
        ViewGroup footer = (ViewGroup) tweet.getChildAt(2);
        // Paired by index with taps: the author header opens the profile, then the footer's four
        // buttons open the status, reply, retweet and favourite URLs, all built from the tweet's
        // screen name and id 77.
        String[] expected = { "https://twitter.com/ann", "https://twitter.com/ann/status/77", "https://twitter.com/intent/tweet?in_reply_to=77",
                "https://twitter.com/intent/retweet?tweet_id=77", "https://twitter.com/intent/favorite?tweet_id=77" };
        View[] taps = { tweet.getChildAt(0), footer.getChildAt(0), footer.getChildAt(1), footer.getChildAt(2), footer.getChildAt(3) };
        for (int i = 0; i < taps.length; i++) {
            // Each click must start an activity whose data string is the URL at the same index.
            taps[i].performClick();
            assertEquals(expected[i], shadowOf(activity).getNextStartedActivity().getDataString());
        }
    }

    @Test
    public void videosListTheFeaturesVideosAndOpenOne() {
        // Two videos under features 4 and 8. The first one's empty subhead is left out by texts,
        // which skips empty text views.
        insert(VideoProvider.getContentUri(1), "_id", 1, "feature_id", 4, "name", "Keynote", "subhead", "", "url", "http://127.0.0.1:8380/1.mp4");
        insert(VideoProvider.getContentUri(1), "_id", 2, "feature_id", 8, "name", "Other feature", "subhead", "x");
        // The feature_id extra filters the list, so only the feature-4 video should appear.
        VideosActivity activity = Robolectric.buildActivity(VideosActivity.class, new Intent().putExtra("feature_id", 4L)).setup().get();
        final ListView list = (ListView) activity.findViewById(android.R.id.list);
        idleUntil(() -> list.getChildCount() == 1);
        assertEquals("Keynote\n", texts(list.getChildAt(0)));

        // The item click passes both the video id and the feature id on to the video screen.
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(1, started.getLongExtra("video_id", 0));
        assertEquals(4, started.getLongExtra("feature_id", 0));
        VideoActivity video = Robolectric.buildActivity(VideoActivity.class, started).setup().get();
        assertEquals("Keynote\n", texts(video.findViewById(R.id.video)));
        // Tapping the video starts an activity whose data is the video's url.
        video.findViewById(R.id.video).performClick();
        assertEquals("http://127.0.0.1:8380/1.mp4", shadowOf(video).getNextStartedActivity().getDataString());
    }

    @Test
    public void anUnknownVideosFeatureShowsAnEmptyList() {
        insert(VideoProvider.getContentUri(1), "_id", 1, "feature_id", 4, "name", "Keynote");
        // No video has feature 99.
        VideosActivity activity = Robolectric.buildActivity(VideosActivity.class, new Intent().putExtra("feature_id", 99L)).setup().get();
        final CursorAdapter adapter = (CursorAdapter) ((ListView) activity.findViewById(android.R.id.list)).getAdapter();
        // Waits for the adapter to receive its cursor, so a count of zero comes from a finished
        // query and not from one still running.
        idleUntil(() -> adapter.getCursor() != null);
        assertEquals(0, adapter.getCount());
    }
}
