/*
 * Mirrors local post rows for a gathering from push events: "approved-post" inserts the parsed
 * record and "remove-post" deletes the row with the same _id. Constructing it fetches the
 * application-wide PusherClient through the Activity context and connects it. bindChannelEvents
 * must run before unbindChannelEvents, because it creates the listener instances that unbinding
 * later detaches.
 */
package com.zenmebex.android.data.websockets;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.zenmebex.android.Activity;
import com.zenmebex.android.data.IMapping;
import com.zenmebex.android.data.ResourceDependency;
import com.zenmebex.android.data.configuration.Gathering;
import com.zenmebex.android.data.mappings.IJsonRecord;
import com.zenmebex.android.data.mappings.PostMapping;
import com.zenmebex.android.data.providers.PostProvider;
import com.google.gson.stream.JsonReader;
import com.pusher.client.channel.Channel;
import com.pusher.client.channel.SubscriptionEventListener;

import java.io.StringReader;

/**
 * Binds to websockets and updates db records in the background
 *
 */
public class PostManager {

    Context context;
    PusherClient pusherClient;
    Gathering gathering;
    IMapping mapping;
    Uri contentUri;
    SubscriptionEventListener approvedPostListener;
    SubscriptionEventListener removePostListener;

    public PostManager(Context context, Gathering gathering) {
        this.context = context;
        this.gathering = gathering;
        // Casting here means only the app's Activity subclass can be passed as the context.
        this.pusherClient = ((Activity) context).getGDApplication().getPusherClient();
        pusherClient.connect();
    }

    public void bindChannelEvents() {
        mapping = new PostMapping();
        contentUri = PostProvider.getContentUri(gathering.getId());
        approvedPostListener = new SubscriptionEventListener() {
            @Override
            public void onEvent(String channelName, String eventName, String data) {
                // Each payload is read as JSON into PostMapping's record class and converted to
                // ContentValues scoped to this gathering before insertion.
                JsonReader reader = new JsonReader(new StringReader(data));
                IJsonRecord resource =
                        ResourceDependency.GSON.fromJson(reader, mapping.getRecordClass());
                ContentValues contentValues =
                        resource.toContentValues(context.getResources(), gathering);
                context.getContentResolver().insert(contentUri, contentValues);
            }
        };

        removePostListener = new SubscriptionEventListener() {
            @Override
            public void onEvent(String channelName, String eventName, String data) {
                JsonReader reader = new JsonReader(new StringReader(data));
                IJsonRecord resource =
                        ResourceDependency.GSON.fromJson(reader, mapping.getRecordClass());
                // Only the converted _id is read; it becomes the single argument of the "_id = ?"
                // delete.
                long entityId = resource.toContentValues(context.getResources(), gathering)
                        .getAsLong("_id");
                context.getContentResolver().delete(contentUri, "_id = ?", new String[] {String.valueOf(entityId)});
            }
        };
        Channel channel = pusherClient.getGatheringChannel();
        // With no channel available yet, both listeners are created but left unattached.
        if (channel != null) {
            channel.bind("approved-post", approvedPostListener);
            channel.bind("remove-post", removePostListener);
        }
    }

    public void unbindChannelEvents() {
        Channel channel = pusherClient.getGatheringChannel();
        if (channel != null) {
            // The stored listener fields let the channel find and drop exactly the handlers added
            // in bindChannelEvents.
            channel.unbind("approved-post", approvedPostListener);
            channel.unbind("remove-post", removePostListener);
        }
    }
}
