/*
 * Robolectric tests of the site-map screen's tabs, covering one tab per stored or fetched map, the
 * saved tab selection, reloads after a pause, tile drawing through an on-disk cache, and how
 * TileSource builds tile URLs. Maps reach the screen in one of two ways: fetched from a
 * MockWebServer on the local API address, or inserted straight through SiteMapProvider by
 * storeMap. The server field is shut down after each test so the fixed port is free for the next.
 * A nested TabbedActivity subclass feeds hand-made cursor rows to check how rows with a repeated
 * tab identifier are handled.
 */
package com.zenmebex.android.activities;

import static com.zenmebex.android.TestSupport.idleUntil;
import static com.zenmebex.android.TestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.view.View;

import com.zenmebex.android.data.providers.SiteMapProvider;
import com.zenmebex.android.fragments.SiteMapFragment;
import com.zenmebex.android.widget.map.TileSource;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.tileprovider.MapTile;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

import java.net.InetAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
public class SiteMapsTest {
    /**
     * Two maps as the API returns them. The first is a tiled map starting at zoom 4 with three
     * levels and a tile URL template. The second is a single-image floor plan whose image is
     * fetched from the local server.
     */
    static final String MAPS = "[{\"id\": 1, \"name\": \"Exhibit Hall\", \"zoom_start\": 4, \"zoom_levels\": 3,"
            + " \"center\": {\"latitude\": 44.97, \"longitude\": -93.26}, \"tile_url_template\": \"http://127.0.0.1:8380/tiles/{{ zoom }}/{{ x }}/{{ y }}.png\"},"
            + " {\"id\": 2, \"name\": \"Floor Plan\", \"zoom_start\": 1, \"zoom_levels\": 1, \"center\": {\"latitude\": 0, \"longitude\": 0},"
            + " \"map_image_url\": \"http://127.0.0.1:8380/floor.png\"}]";

    MockWebServer server;

    @After
    public void stopServer() throws Exception {
        if (server != null) {
            server.shutdown();
        }
    }

    /**
     * Inserts a tiled map directly, with no fetch. The center is stored as comma-joined text and
     * the tile template points at the local server.
     */
    static void storeMap(long id, String name) {
        ContentValues values = new ContentValues();
        values.put("_id", id);
        values.put("name", name);
        values.put("center", "0.0,0.0,0.0");
        values.put("zoom_start", 2);
        values.put("zoom_levels", 2);
        values.put("tile_url_template", "http://127.0.0.1:8380/{{ zoom }}/{{ x }}/{{ y }}.png");
        RuntimeEnvironment.getApplication().getContentResolver().insert(SiteMapProvider.getContentUri(1), values);
    }

    @Test
    public void opensOnTheNullTabThenShowsATabPerFetchedMap() throws Exception {
        // Holds every response until countDown, for up to five seconds, so the screen can be
        // checked before any map arrives.
        final CountDownLatch answer = new CountDownLatch(1);
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                answer.await(5, TimeUnit.SECONDS);
                return request.getPath().equals("/gatherings/1/site_maps") ? new MockResponse().setBody(MAPS) : new MockResponse().setResponseCode(404);
            }
        });
        server.start(InetAddress.getByName("127.0.0.1"), 8380);
        final SiteMapActivity activity = Robolectric.buildActivity(SiteMapActivity.class).setup().get();
        final ActionBar actionBar = activity.getSupportActionBar();
        // Before the fetch answers there are no maps, so the screen stays in standard navigation
        // with a placeholder page showing No items.
        assertEquals(ActionBar.NAVIGATION_MODE_STANDARD, actionBar.getNavigationMode());
        assertEquals("No items\n", texts(activity.viewPager));
        answer.countDown();

        // Once released, the site_maps path returns both maps, and the action bar switches to
        // tabs, one per map in fetched order.
        idleUntil(() -> actionBar.getNavigationMode() == ActionBar.NAVIGATION_MODE_TABS && actionBar.getTabCount() == 2);
        assertEquals("Exhibit Hall", actionBar.getTabAt(0).getText());
        assertEquals("Floor Plan", actionBar.getTabAt(1).getText());
        idleUntil(() -> activity.viewPager.getChildCount() == 2);

        // The first fragment whose view is a MapView belongs to the tiled map.
        Fragment first = activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof SiteMapFragment && f.getView() instanceof MapView).findFirst().get();
        MapView mapView = (MapView) first.getView();
        // The tile source is named after the map, the zoom starts at zoom_start, and the first
        // overlay pins the map's name.
        assertEquals("Exhibit Hall", mapView.getTileProvider().getTileSource().name());
        assertEquals(4, mapView.getZoomLevel());
        ItemizedIconOverlay<?> pins = (ItemizedIconOverlay<?>) mapView.getOverlays().get(0);
        assertEquals("Exhibit Hall", pins.getItem(0).getTitle());

        // Skips the first recorded request so the next one can be checked to be the floor plan's
        // image.
        server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("/floor.png", server.takeRequest(5, TimeUnit.SECONDS).getPath());

        // The selected tab is saved and restored on the next launch.
        actionBar.setSelectedNavigationItem(1);
        SiteMapActivity next = Robolectric.buildActivity(SiteMapActivity.class).setup().get();
        assertEquals(1, next.getSupportActionBar().getSelectedNavigationIndex());
    }

    @Test
    public void selectsTheSavedTabAgainOnTheNextLaunchUnlessItIsOutOfRange() {
        storeMap(1, "Hall");
        storeMap(2, "Plan");
        SiteMapActivity first = Robolectric.buildActivity(SiteMapActivity.class).setup().get();
        assertEquals(0, first.getSupportActionBar().getSelectedNavigationIndex());
        // Selecting tab 1 saves it under the key returned by tabPositionIdentifier.
        first.getSupportActionBar().setSelectedNavigationItem(1);

        SiteMapActivity next = Robolectric.buildActivity(SiteMapActivity.class).setup().get();
        assertEquals(1, next.getSupportActionBar().getSelectedNavigationIndex());
        assertEquals(1, next.viewPager.getCurrentItem());

        // A saved position of 4 is past the two tabs, so the next launch falls back to tab 0.
        next.getGDApplication().getPreferences().putInt(next.tabPositionIdentifier(), 4);
        SiteMapActivity shrunk = Robolectric.buildActivity(SiteMapActivity.class).setup().get();
        assertEquals(0, shrunk.getSupportActionBar().getSelectedNavigationIndex());
    }

    @Test
    public void mapsStoredWhileTheScreenIsPausedShowOnResume() {
        // The map is stored while the screen is paused. After the looper idles, resume must show
        // it as a tab.
        ActivityController<SiteMapActivity> controller = Robolectric.buildActivity(SiteMapActivity.class).setup().pause();
        storeMap(1, "Hall");
        shadowOf(Looper.getMainLooper()).idle();
        ActionBar actionBar = controller.resume().get().getSupportActionBar();
        assertEquals(ActionBar.NAVIGATION_MODE_TABS, actionBar.getNavigationMode());
        assertEquals("Hall", actionBar.getTabAt(0).getText());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aTiledMapDrawsItsTilesFromACacheInTheAppsOwnStorage() throws Exception {
        // A solid red 256-pixel tile, encoded as PNG into an Okio buffer.
        Bitmap tile = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
        tile.eraseColor(Color.RED);
        final Buffer png = new Buffer();
        tile.compress(Bitmap.CompressFormat.PNG, 100, png.outputStream());
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Each response gets a clone because reading a Buffer consumes it. Every .png path
                // gets the same red tile, and any other path gets 404.
                return request.getPath().endsWith(".png") ? new MockResponse().setBody(png.clone()) : new MockResponse().setResponseCode(404);
            }
        });
        server.start(InetAddress.getByName("127.0.0.1"), 8380);
        // A phone's shared storage reads "mounted", Robolectric's "removed".
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        storeMap(1, "Hall");
        SiteMapActivity activity = Robolectric.buildActivity(SiteMapActivity.class).setup().get();
        // Waits for the map's page to be attached to the pager.
        idleUntil(() -> activity.viewPager.getChildCount() == 1);
        final MapView map = (MapView) activity.getSupportFragmentManager().getFragments().get(0).getView();
        final Bitmap screen = Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888);
        // Redraws until the point a quarter in from the top left is red, meaning a downloaded tile
        // has been drawn.
        idleUntil(() -> {
            map.draw(new Canvas(screen));
            return screen.getPixel(map.getWidth() / 4, map.getHeight() / 4) == Color.RED;
        });
        // The tile cache lives under the app's cache directory, not in shared storage.
        assertTrue(new File(activity.getCacheDir(), "osmdroid/tiles/cache.db").exists());
    }

    /**
     * Tabs from a cursor whose rows repeat a tab_identifier.
     */
    public static class RepeatingTabsActivity extends TabbedActivity {
        public RepeatingTabsActivity() {
            super("repeating", true);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(com.zenmebex.android.R.layout.site_map_view);
            // Builds the tabs from queryTabs once the content view is set.
            setupTabMode(savedInstanceState);
        }

        @Override
        Cursor queryTabs() {
            // Three rows, the third repeating identifier a under another label.
            MatrixCursor cursor = new MatrixCursor(new String[] { "tab_identifier", "tab_label" });
            cursor.addRow(new Object[] { "a", "First" });
            cursor.addRow(new Object[] { "b", "Second" });
            cursor.addRow(new Object[] { "a", "First again" });
            return cursor;
        }

        @Override
        Class<? extends Fragment> getTabFragmentClass(String tabIdentifier, String tabTitle) {
            // Every tab is a NullTabFragment that shows its own title as the message.
            return NullTabFragment.class;
        }

        @Override
        Bundle getTabFragmentArgs(String tabIdentifier, String tabTitle, Cursor tabCursor) {
            Bundle args = new Bundle();
            args.putString("message", tabTitle);
            return args;
        }
    }

    @Test
    public void dropsARowThatRepeatsATabIdentifier() {
        ActionBar actionBar = Robolectric.buildActivity(RepeatingTabsActivity.class).setup().get().getSupportActionBar();
        // The repeated row is dropped and the first label for a is kept.
        assertEquals(2, actionBar.getTabCount());
        assertEquals("First", actionBar.getTabAt(0).getText());
        assertEquals("Second", actionBar.getTabAt(1).getText());
    }

    @Test
    public void tileSourceAsksTheServerForTilesTwoZoomsBelowTheMaps() {
        TileSource tiles = new TileSource("Hall", 4, 6, "http://127.0.0.1/t/{{ zoom }}/{{ x }}/{{ y }}.png");
        // At view zoom 5 the server is asked for zoom 3, two below, while x 17 and y 16 pass
        // through unchanged.
        assertEquals("http://127.0.0.1/t/3/17/16.png", tiles.getTileURLString(new MapTile(5, 17, 16)));
    }
}
