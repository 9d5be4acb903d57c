/*
 * Maps one social feed record, a post or a photo marked by kind, into a row for a content URI
 * fixed at construction. It fills the columns SocialFeedListLoader queries, including kind,
 * entity_id, the author fields and a joined comments string. From these the list picks and fills a
 * post or photo item for each row.
 */
package com.zenmebex.android.data.mappings;

import android.content.ContentValues;
import android.content.res.Resources;
import android.net.Uri;

import com.zenmebex.android.data.configuration.Author;
import com.zenmebex.android.data.configuration.Comment;
import com.zenmebex.android.data.configuration.Gathering;

import java.util.List;
import java.util.Map;

public class SocialFeedMapping extends SimpleMapping {

    private Uri contentUri;

    public SocialFeedMapping(Uri contentUri) {
        super(Record.class);
        this.contentUri = contentUri;
    }

    @Override
    public Uri getContentUri(Class<? extends IJsonRecord> klass, Gathering gathering) {
        // The same URI is returned for every record class and gathering; the constructor's caller
        // chooses where feed rows go.
        return contentUri;
    }

    public static class Record implements IJsonRecord {
        Long id;
        String kind;
        String text;
        String title;
        String short_text;
        String original_image_url;
        String created_at;
        Long owner_id;
        String owner_type;
        Author author;
        List<Comment> comments;

        @Override
        public Map<Class<? extends IJsonRecord>, List<? extends IJsonRecord>> getAssociatedRecords() {
            return null;
        }

        @Override
        public ContentValues toContentValues(Resources resources, Gathering gathering) {
            ContentValues values = new ContentValues(13);
            // The server id goes to entity_id rather than _id; the list loader selects rowid AS
            // _id instead.
            values.put("entity_id", id);
            values.put("kind", kind);
            values.put("text", text);
            values.put("title", title);
            values.put("short_text", short_text);
            values.put("original_image_url", original_image_url);
            values.put("owner_id", owner_id);
            values.put("owner_type", owner_type);
            values.put("created_at", created_at);
            if (author != null) {
                if (author.getName() != null) {
                    values.put("author_name", author.getName());
                }
                if (author.getLink() != null) {
                    values.put("author_link", author.getLink());
                }
                if (author.getPhoto() != null) {
                    values.put("author_photo_url", author.getPhoto().getUrl());
                }
            }
            // This writes the comments column that the list loader reads. comments must be
            // non-null, and an empty list stores null, which hides the comment views.
            if (comments.size() > 0) {
                values.put("comments", buildComments(comments));
            } else {
                values.putNull("comments");
            }
            return values;
        }

        /**
         * Entries are id|, then name|| when the author has a name, then the non-empty short text,
         * joined by |||. For example, comments 7 by N saying Hi and 8 saying Yo give
         * 7|N||Hi|||8|Yo.
         */
        public String buildComments(List<Comment> comments) {
            StringBuilder commentsString = new StringBuilder();
            for(int i=0; i<comments.size(); i++) {
                Comment comment = comments.get(i);
                commentsString.append(comment.getId());
                commentsString.append("|");
                if (comment.getAuthor() != null && comment.getAuthor().getName() != null) {
                    commentsString.append(comment.getAuthor().getName());
                    commentsString.append("||");
                }
                if (!comment.getShortText().isEmpty()) {
                    commentsString.append(comment.getShortText());
                }
                if (i + 1 < comments.size()) {
                    commentsString.append("|||");
                }
            }

            return commentsString.toString();
        }

    }

}
