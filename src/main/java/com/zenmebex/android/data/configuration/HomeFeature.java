/*
 * The home feature's settings: only its rotating-message limit.
 */
package com.zenmebex.android.data.configuration;

public class HomeFeature {
    int rotating_message_limit;

    public int getRotatingMessageLimit() {
        return rotating_message_limit;
    }
}
