package com.zenmebex.android.data.websockets;

import com.pusher.client.Pusher;
import com.pusher.client.PusherOptions;
import com.pusher.client.channel.Channel;
import com.pusher.client.connection.ConnectionState;
import com.zenmebex.android.data.configuration.AppConfiguration;
import com.zenmebex.android.data.configuration.Gathering;

/**
 * The app's one Pusher connection, on the configured host, port and key, unencrypted, and the
 * active gathering's channel on it.
 */
public class PusherClient {
    final Pusher pusher;
    final String channelName;
    /**
     * Set once by connect and read by getGatheringChannel; both are synchronized on this object.
     */
    Channel gatheringChannel;

    public PusherClient(AppConfiguration configuration, Gathering gathering) {
        // Unencrypted, so the plain WebSocket port is the one set.
        PusherOptions options = new PusherOptions()
                .setHost(configuration.getPusherHost())
                .setWsPort(configuration.getPusherPort())
                .setEncrypted(false);
        pusher = new Pusher(configuration.getPusherKey(), options);
        // Gathering 12 uses the channel "gathering-12".
        channelName = "gathering-" + gathering.getId();
    }

    /**
     * Connects unless connected or connecting, and subscribes to the gathering's channel once.
     */
    public synchronized void connect() {
        ConnectionState state = pusher.getConnection().getState();
        // Skipped while connected or connecting, so repeated calls leave the connection as it is.
        if (state != ConnectionState.CONNECTED && state != ConnectionState.CONNECTING) {
            pusher.connect();
        }
        // Subscribed only once; later calls reuse the stored channel.
        if (gatheringChannel == null) {
            gatheringChannel = pusher.subscribe(channelName);
        }
    }

    /**
     * The gathering's channel once subscribed, else null.
     */
    public synchronized Channel getGatheringChannel() {
        return gatheringChannel;
    }
}
