package com.zenmebex.android.data.configuration;

/**
 * The bundled configuration.json: where the API and Pusher are, and the gathering shown.
 */
public class AppConfiguration {
    /**
     * Field names are the JSON keys, since Gson binds by field name; renaming one drops that
     * setting silently.
     */
    String api_url;
    String pusher_host;
    int pusher_port;
    String pusher_key;
    Gathering gathering;

    public String getApiUrl() {
        return api_url;
    }

    public String getPusherHost() {
        return pusher_host;
    }

    public int getPusherPort() {
        return pusher_port;
    }

    public String getPusherKey() {
        return pusher_key;
    }

    public Gathering getGathering() {
        return gathering;
    }
}
