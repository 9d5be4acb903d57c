/*
 * Robolectric tests of the home screen's feature list, run against the app's active gathering
 * configuration. One test checks the listed titles in order, and that tapping the first one starts
 * PostsActivity with feature id 2. The other adds a videos feature to the configuration before the
 * activity starts, then checks that each listed feature opens a screen titled with its configured
 * name.
 */
package com.zenmebex.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.zenmebex.android.activities.HomeActivity;
import com.zenmebex.android.activities.PostsActivity;
import com.zenmebex.android.data.ResourceDependency;
import com.zenmebex.android.data.configuration.BasicFeature;
import com.zenmebex.android.widget.StaticListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Test
    public void listsTheConfiguredFeaturesAndOpensTheTappedOne() {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Runs everything posted to the main looper so far, so the list is read as it stands once
        // setup's queued work is done.
        shadowOf(Looper.getMainLooper()).idle();
        StaticListView features = (StaticListView) activity.findViewById(R.id.features);
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < features.getChildCount(); i++) {
            TextView title = (TextView) features.getChildAt(i).findViewById(R.id.title);
            // Children without a title view are skipped and add nothing to the joined string.
            if (title != null) {
                titles.append(title.getText()).append('|');
            }
        }
        assertEquals("Posts|Photos|Videos|Site Maps|", titles.toString());

        features.getChildAt(0).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(PostsActivity.class.getName(), started.getComponent().getClassName());
        // The first listed feature's id is 2 in the configuration these tests run with; a result
        // of 0 would mean the extra was absent.
        assertEquals(2, started.getLongExtra("feature_id", 0));
    }

    @Test
    public void eachFeatureScreenIsTitledWithItsConfiguredName() throws Exception {
        ((Application) RuntimeEnvironment.getApplication()).getActiveGathering().getConfiguration().getFeatures()
                .add(ResourceDependency.GSON.fromJson("{\"id\": 8, \"kind\": \"videos\", \"name\": \"Workshops\"}", BasicFeature.class));
        // The feature is added to the shared configuration before HomeActivity is built, so it is
        // listed, last, under its configured name "Workshops".
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        StaticListView features = (StaticListView) activity.findViewById(R.id.features);
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < features.getChildCount(); i++) {
            if (features.getChildAt(i).findViewById(R.id.title) != null) {
                features.getChildAt(i).performClick();
                Intent started = shadowOf(activity).getNextStartedActivity();
                // Each started intent is replayed into a fresh activity of the class it names.
                // Only create runs, so the title read is the one in place after onCreate.
                titles.append(Robolectric.buildActivity(Class.forName(started.getComponent().getClassName())
                        .asSubclass(android.app.Activity.class), started).create().get().getTitle()).append('|');
            }
        }
        assertEquals("Posts|Photos|Videos|Site Maps|Workshops|", titles.toString());
    }
}
