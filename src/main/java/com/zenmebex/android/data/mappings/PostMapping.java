/*
 * Maps one post record into row values for the gathering's post content URI, taken from
 * PostProvider by gathering id. It writes the same columns as the photo mapping except title and
 * image URL. It builds its comment string from each comment's short text rather than its full
 * text.
 */
package com.zenmebex.android.data.mappings;

import android.content.ContentValues;
import android.content.res.Resources;
import android.net.Uri;

import com.zenmebex.android.data.configuration.Author;
import com.zenmebex.android.data.configuration.Comment;
import com.zenmebex.android.data.configuration.Gathering;
import com.zenmebex.android.data.providers.PostProvider;

import java.util.List;
import java.util.Map;

public class PostMapping extends SimpleMapping {

    public PostMapping() {
        super(Record.class);
    }

    @Override
    public Uri getContentUri(Class<? extends IJsonRecord> klass, Gathering gathering) {
        return PostProvider.getContentUri(gathering.getId());
    }

    public static class Record implements IJsonRecord {
        Long id;
        String text;
        String short_text;
        String created_at;
        Integer comment_count;
        Author author;
        List<Comment> comments;

        @Override
        public Map<Class<? extends IJsonRecord>, List<? extends IJsonRecord>> getAssociatedRecords() {
            return null;
        }

        @Override
        public ContentValues toContentValues(Resources resources, Gathering gathering) {
            // Author columns are only put when each value is non-null, so a missing name, link or
            // photo is absent rather than null.
            ContentValues values = new ContentValues(10);
            values.put("_id", id);
            values.put("text", text);
            values.put("short_text", short_text);
            values.put("created_at", created_at);
            values.put("comment_count", comment_count);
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
            // comments must be non-null here; an empty list stores an explicit null in
            // recent_comments.
            if (comments.size() > 0) {
                values.put("recent_comments", buildComments(comments));
            } else {
                values.putNull("recent_comments");
            }
            return values;
        }

        /**
         * The format is id|, then name|| when the author has a name, then the short text, joined
         * by |||. For example, comment 7 by N with empty short text followed by comment 8 saying
         * Yo gives 7|N|||||8|Yo.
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
