package com.zenmebex.android;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ZoomButtonsController;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Map;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

public class TestSupport {

    /**
     * Robolectric's own shadow builds no zoom buttons, which osmdroid's MapView enables and
     * disables on every change of zoom: here they are not built and have nothing to enable.
     */
    @Implements(ZoomButtonsController.class)
    public static class ShadowZoomButtonsController {
        @Implementation
        protected void __constructor__(View ownerView) {
        }

        @Implementation
        protected void setZoomInEnabled(boolean enabled) {
        }

        @Implementation
        protected void setZoomOutEnabled(boolean enabled) {
        }
    }

    /**
     * The API at configuration.json's address, answering each path with its body, else 404.
     */
    public static MockWebServer api(final Map<String, String> bodies) throws IOException {
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String body = bodies.get(request.getPath());
                return body == null ? new MockResponse().setResponseCode(404) : new MockResponse().setBody(body);
            }
        });
        server.start(InetAddress.getByName("127.0.0.1"), 8380);
        return server;
    }

    /**
     * The texts of the views shown under the view, one a line.
     */
    public static String texts(View view) {
        StringBuilder texts = new StringBuilder();
        collectTexts(view, texts);
        return texts.toString();
    }

    static void collectTexts(View view, StringBuilder texts) {
        // A hidden view drops its whole subtree, so texts under a GONE or INVISIBLE parent never
        // appear.
        if (!view.isShown()) {
            return;
        }
        // Empty texts add no line, so an unset label leaves no blank line in the result.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /**
     * Runs the main looper until the condition holds, while background loads and fetches finish.
     */
    public static void idleUntil(BooleanSupplier condition) {
        // This is a wall-clock budget of 10 seconds, not looper time, because loads run on real
        // background threads.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // Idling runs the main-thread tasks that background loads have posted so far. The
            // condition is checked only after that.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // The 20 ms pause gives background threads time to finish before the next idle.
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // Reached only after 10 seconds without the condition holding.
        fail("condition not met in time");
    }
}
