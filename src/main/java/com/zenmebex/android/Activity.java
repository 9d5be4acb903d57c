package com.zenmebex.android;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.zenmebex.android.data.configuration.Gathering;
import com.zenmebex.android.data.configuration.GatheringDesign;

import java.util.Locale;

/**
 * Base of every screen. It applies the chosen language and reaches the Application and its active
 * gathering.
 */
public class Activity extends AppCompatActivity {

    public static final String LANGUAGE = "language";

    /**
     * The language chosen in LanguageSelectionActivity is applied before the screen inflates its
     * views, so every screen starts in that locale; it is also the default locale, so the dates and
     * relative times that the screens format follow it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        String language = getGDApplication().getPreferences().getString(LANGUAGE);
        // With no language stored yet, the device locale stays in effect.
        if (language != null) {
            Configuration configuration = getResources().getConfiguration();
            Locale.setDefault(new Locale(language));
            configuration.setLocale(Locale.getDefault());
            getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
        }
        super.onCreate(savedInstanceState);
    }

    /**
     * The cast only holds while this app's application object is the package's Application; any
     * other type throws ClassCastException.
     */
    public Application getGDApplication() {
        return (Application) getApplication();
    }

    public Gathering getActiveGathering() {
        return getGDApplication().getActiveGathering();
    }

    public GatheringDesign getGatheringDesign() {
        return getActiveGathering().getDesign();
    }
}
