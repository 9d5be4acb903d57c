/*
 * Starts the stub Pusher server once for the class and checks that the posts and photos walls
 * follow live events on the gathering-1 channel. An approved event adds a row to the wall's
 * provider, and a remove event takes it away. Once the wall is paused, an approved event still
 * reaches the channel but adds no row. trigger posts events to the stub's HTTP port, and count
 * reads a provider's row count.
 */
package com.zenmebex.android.data.websockets;

import static com.zenmebex.android.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.net.Uri;

import com.google.gson.JsonObject;
import com.pusher.client.channel.Channel;
import com.zenmebex.android.Activity;
import com.zenmebex.android.activities.PhotosActivity;
import com.zenmebex.android.activities.PostsActivity;
import com.zenmebex.android.data.providers.PhotoProvider;
import com.zenmebex.android.data.providers.PostProvider;
import com.zenmebex.stubs.PusherServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

@RunWith(RobolectricTestRunner.class)
public class LiveUpdatesTest {
    static PusherServer pusher;

    @BeforeClass
    public static void startPusher() throws Exception {
        // The first number is the websocket port and the second the trigger port. start returns
        // only once the websocket port accepts connections.
        pusher = PusherServer.start(8381, 8382);
    }

    @AfterClass
    public static void stopPusher() {
        pusher.stop();
    }

    /**
     * The record goes in as a string under "data", as the stub's trigger route expects, and the
     * response is closed without looking at its status.
     */
    static void trigger(String event, String data) throws Exception {
        JsonObject body = new JsonObject();
        body.addProperty("name", event);
        body.addProperty("channel", "gathering-1");
        body.addProperty("data", data);
        Request request = new Request.Builder().url("http://127.0.0.1:8382/apps/1/events")
                .post(RequestBody.create(MediaType.parse("application/json"), body.toString())).build();
        new OkHttpClient().newCall(request).execute().close();
    }

    static int count(Uri uri) {
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, null, null, null)) {
            return cursor.getCount();
        }
    }

    /**
     * On the wall, an approved event stores the record and a remove event deletes it; after the
     * wall is paused, an approved event stores nothing.
     */
    void keepsTheWallLive(ActivityController<? extends Activity> wall, String kind, Uri uri) throws Exception {
        Activity activity = wall.setup().get();
        final Channel channel = activity.getGDApplication().getPusherClient().getGatheringChannel();
        // The stub relays an event only to current subscribers, so a trigger sent before the
        // subscription would reach no one.
        idleUntil(channel::isSubscribed);
        // The same record, id 50, is used for all three events, so the remove event names the row
        // the approved event stored.
        String record = "{\"id\": 50, \"text\": \"live\", \"created_at\": \"2026-12-10T08:00:00Z\", \"comments\": []}";

        trigger("approved-" + kind, record);
        idleUntil(() -> count(uri) == 1);
        trigger("remove-" + kind, record);
        idleUntil(() -> count(uri) == 0);

        wall.pause();
        final CountDownLatch delivered = new CountDownLatch(1);
        // A second listener counts down once the event reaches the client. The zero count
        // afterwards then shows the paused wall ignored the event rather than the event never
        // arriving.
        channel.bind("approved-" + kind, (channelName, eventName, data) -> delivered.countDown());
        trigger("approved-" + kind, record);
        delivered.await(5, TimeUnit.SECONDS);
        Thread.sleep(200);
        assertEquals(0, count(uri));
    }

    @Test
    public void postManagerKeepsThePostsWallLiveWhileItIsResumed() throws Exception {
        keepsTheWallLive(Robolectric.buildActivity(PostsActivity.class), "post", PostProvider.getContentUri(1));
    }

    @Test
    public void photoManagerKeepsThePhotosWallLiveWhileItIsResumed() throws Exception {
        keepsTheWallLive(Robolectric.buildActivity(PhotosActivity.class), "photo", PhotoProvider.getContentUri(1));
    }
}
