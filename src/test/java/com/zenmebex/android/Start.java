package com.zenmebex.android;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zenmebex.android.data.ResourceDependency;
import com.zenmebex.android.data.providers.AttendeeProvider;
import com.zenmebex.android.data.providers.MemberProvider;
import com.zenmebex.android.data.providers.MessageProvider;
import com.zenmebex.android.data.providers.SpeakerProvider;
import com.zenmebex.android.data.providers.TweetProvider;
import com.zenmebex.android.data.providers.VideoProvider;
import com.zenmebex.stubs.ApiServer;
import com.zenmebex.stubs.PusherServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.Reader;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/**
 * Starts the app under Robolectric, which stands in for the device, with the API and Pusher
 * stand-ins of stubs/ running, stubs/data/local.json's rows stored and shared storage mounted as
 * on a phone. It launches HomeActivity,
 * or what -Dstart gives as `am start` would take it ("PostActivity --el post_id 3"), prints the
 * screen's texts each time they change for -Dstart.seconds (5), and saves the last screen as a
 * PNG (-Dstart.png, target/screen.png). Not a test: run it with -Dtest=Start.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class Start {

    @Test
    public void start() throws Exception {
        ApiServer.start(8380, new File("stubs/data"));
        PusherServer pusher = PusherServer.start(8381, 8382);
        try {
            // Stored before the activity starts, so its first queries see these rows.
            storeLocalRows(new File("stubs/data/local.json"));
            // A phone's shared storage reads "mounted"; osmdroid draws no cached tile otherwise.
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            // E.g. "PostActivity --el post_id 3" splits into four words; the first is the class
            // name within the activities package.
            String[] words = System.getProperty("start", "HomeActivity").trim().split("\\s+");
            Intent intent = new Intent();
            intent.setClassName(RuntimeEnvironment.getApplication(), "com.zenmebex.android.activities." + words[0]);
            // After the class, words go in threes: --el puts a long, --ei an int, and any other
            // flag a string; one or two trailing words are ignored.
            for (int i = 1; i + 2 < words.length; i += 3) {
                if (words[i].equals("--el")) {
                    intent.putExtra(words[i + 1], Long.parseLong(words[i + 2]));
                } else if (words[i].equals("--ei")) {
                    intent.putExtra(words[i + 1], Integer.parseInt(words[i + 2]));
                } else {
                    intent.putExtra(words[i + 1], words[i + 2]);
                }
            }
            // setup takes the activity through create, start and resume, so its views are laid
            // out.
            android.app.Activity activity = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(android.app.Activity.class), intent).setup().get();

            View screen = activity.getWindow().getDecorView();
            // Sized to the decor view as laid out by setup.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            // -Dstart.seconds, 5 by default, gives about 50 ticks of 100ms.
            long end = System.currentTimeMillis() + 1000L * Integer.getInteger("start.seconds", 5);
            String shown = null;
            while (System.currentTimeMillis() < end) {
                // The main looper's clock moves with the real one, so delayed work runs on time.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                // Drawn on each tick as a device's screen is, so views ask for what they draw.
                screen.draw(new Canvas(bitmap));
                String texts = TestSupport.texts(activity.getWindow().getDecorView());
                // Printed only when the texts differ from the last ones shown.
                if (!texts.equals(shown)) {
                    shown = texts;
                    System.out.println("---- " + activity.getClass().getSimpleName() + " shows:\n" + shown);
                }
                // Real time passes alongside the looper's 100ms, so both clocks stay in step.
                Thread.sleep(100);
            }
            File png = new File(System.getProperty("start.png", "target/screen.png"));
            try (FileOutputStream out = new FileOutputStream(png)) {
                // PNG is lossless, so the quality of 100 is ignored.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("---- saved " + png.getAbsolutePath());
        } finally {
            // Stopped whether or not the run succeeds.
            pusher.stop();
        }
    }

    /**
     * The rows the app keeps but the API does not serve, by table.
     */
    static void storeLocalRows(File file) throws Exception {
        // Content URIs are per gathering, so rows go to the active gathering.
        long gatheringId = ((Application) RuntimeEnvironment.getApplication()).getActiveGathering().getId();
        Map<String, Uri> tables = new HashMap<>();
        tables.put("messages", MessageProvider.getContentUri(gatheringId));
        tables.put("tweets", TweetProvider.getContentUri(gatheringId));
        tables.put("videos", VideoProvider.getContentUri(gatheringId));
        tables.put("members", MemberProvider.getContentUri(gatheringId));
        tables.put("attendees", AttendeeProvider.getContentUri(gatheringId));
        tables.put("speakers", SpeakerProvider.getContentUri(gatheringId));
        try (Reader reader = new FileReader(file)) {
            JsonObject local = ResourceDependency.GSON.fromJson(reader, JsonObject.class);
            for (Map.Entry<String, JsonElement> table : local.entrySet()) {
                for (JsonElement row : table.getValue().getAsJsonArray()) {
                    ContentValues values = new ContentValues();
                    for (Map.Entry<String, JsonElement> column : row.getAsJsonObject().entrySet()) {
                        // Every value is stored as text and JSON null as NULL; getAsString throws
                        // for a nested object or array.
                        values.put(column.getKey(), column.getValue().isJsonNull() ? null : column.getValue().getAsString());
                    }
                    // Each table name in local.json must be a key of tables.
                    RuntimeEnvironment.getApplication().getContentResolver().insert(tables.get(table.getKey()), values);
                }
            }
        }
    }
}
