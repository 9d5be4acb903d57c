/*
 * Keeps a gathering's local photo rows in step with push events from the gathering channel: an
 * "approved-photo" event inserts a row and a "remove-photo" event deletes one. The constructor
 * takes the shared PusherClient from the application reached through the context and connects it.
 * bindChannelEvents builds the mapping, the content URI and both listeners, then attaches them.
 * unbindChannelEvents detaches those same listener instances, so it must follow a bind call to
 * have anything to remove.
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
import com.zenmebex.android.data.mappings.PhotoMapping;
import com.zenmebex.android.data.providers.PhotoProvider;
import com.google.gson.stream.JsonReader;
import com.pusher.client.channel.Channel;
import com.pusher.client.channel.SubscriptionEventListener;

import java.io.StringReader;

/**
 * Binds to websockets and updates db records in the background
 *
 */
public class PhotoManager {

    Context context;
    PusherClient pusherClient;
    Gathering gathering;
    IMapping mapping;
    Uri contentUri;
    SubscriptionEventListener approvedPhotoListener;
    SubscriptionEventListener removePhotoListener;

    public PhotoManager(Context context, Gathering gathering) {
        this.context = context;
        this.gathering = gathering;
        // The cast requires the context to be the app's own Activity subclass; any other context
        // throws ClassCastException here.
        this.pusherClient = ((Activity) context).getGDApplication().getPusherClient();
        pusherClient.connect();
    }

    public void bindChannelEvents() {
        mapping = new PhotoMapping();
        contentUri = PhotoProvider.getContentUri(gathering.getId());
        approvedPhotoListener = new SubscriptionEventListener() {
            @Override
            public void onEvent(String channelName, String eventName, String data) {
                // The event payload is JSON parsed into the record class that PhotoMapping
                // declares, then turned into ContentValues for this gathering and inserted under
                // its photo URI.
                JsonReader reader = new JsonReader(new StringReader(data));
                IJsonRecord resource =
                        ResourceDependency.GSON.fromJson(reader, mapping.getRecordClass());
                ContentValues contentValues =
                        resource.toContentValues(context.getResources(), gathering);
                context.getContentResolver().insert(contentUri, contentValues);
            }
        };

        removePhotoListener = new SubscriptionEventListener() {
            @Override
            public void onEvent(String channelName, String eventName, String data) {
                JsonReader reader = new JsonReader(new StringReader(data));
                IJsonRecord resource =
                        ResourceDependency.GSON.fromJson(reader, mapping.getRecordClass());
                // Of the converted values only _id is used; the rest of the payload just
                // identifies which local row to delete.
                long entityId = resource.toContentValues(context.getResources(), gathering)
                        .getAsLong("_id");
                context.getContentResolver().delete(contentUri, "_id = ?", new String[] {String.valueOf(entityId)});
            }
        };
        Channel channel = pusherClient.getGatheringChannel();
        // When the gathering channel is not available, nothing is bound, and events are missed
        // until bindChannelEvents runs again.
        if (channel != null) {
            channel.bind("approved-photo", approvedPhotoListener);
            channel.bind("remove-photo", removePhotoListener);
        }
    }

    public void unbindChannelEvents() {
        Channel channel = pusherClient.getGatheringChannel();
        if (channel != null) {
            // Unbinding needs the exact listener objects that were bound, which is why
            // bindChannelEvents keeps them in fields.
            channel.unbind("approved-photo", approvedPhotoListener);
            channel.unbind("remove-photo", removePhotoListener);
        }
    }
}
