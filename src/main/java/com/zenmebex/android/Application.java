/*
 * Loads configuration.json from the assets into an AppConfiguration when the process starts, then
 * builds the preferences helper; activities and fragments reach both through the getters. The
 * Pusher client is built lazily from that configuration and its gathering, so it can only be asked
 * for after onCreate has run.
 */
package com.zenmebex.android;

import com.zenmebex.android.data.ResourceDependency;
import com.zenmebex.android.data.configuration.AppConfiguration;
import com.zenmebex.android.data.configuration.Gathering;
import com.zenmebex.android.data.websockets.PusherClient;
import com.zenmebex.android.util.PreferencesHelper;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * Reads the bundled configuration once and holds the app-wide preferences and Pusher client.
 */
public class Application extends android.app.Application {

    AppConfiguration appConfiguration;
    PreferencesHelper preferences;
    PusherClient pusherClient;

    @Override
    public void onCreate() {
        super.onCreate();
        // The asset is read as UTF-8, and try-with-resources closes the stream whether or not
        // parsing succeeds.
        try (Reader reader = new InputStreamReader(getAssets().open("configuration.json"), "UTF-8")) {
            appConfiguration = ResourceDependency.GSON.fromJson(reader, AppConfiguration.class);
        } catch (IOException e) {
            // A missing or unreadable asset stops the app from starting rather than leaving
            // appConfiguration null, which every getter below dereferences or returns.
            throw new IllegalStateException("configuration.json is missing", e);
        }
        preferences = new PreferencesHelper(this);
    }

    public AppConfiguration getAppConfiguration() {
        return appConfiguration;
    }

    public Gathering getActiveGathering() {
        return appConfiguration.getGathering();
    }

    public PreferencesHelper getPreferences() {
        return preferences;
    }

    /**
     * Synchronized so that two threads asking at once still get one shared client instead of two.
     */
    public synchronized PusherClient getPusherClient() {
        if (pusherClient == null) {
            pusherClient = new PusherClient(appConfiguration, getActiveGathering());
        }
        return pusherClient;
    }
}
