/*
 * Maps one photo record into row values for the gathering's photo content URI, taken from
 * PhotoProvider by gathering id whatever record class is passed. toContentValues flattens the
 * record's author and comment list into plain columns.
 */
package com.zenmebex.android.data.mappings;

import android.content.ContentValues;
import android.content.res.Resources;
import android.net.Uri;

import com.zenmebex.android.data.configuration.Author;
import com.zenmebex.android.data.configuration.Comment;
import com.zenmebex.android.data.configuration.Gathering;
import com.zenmebex.android.data.providers.PhotoProvider;

import java.util.List;
import java.util.Map;

public class PhotoMapping extends SimpleMapping {

    public PhotoMapping() {
        super(Record.class);
    }

    @Override
    public Uri getContentUri(Class<? extends IJsonRecord> klass, Gathering gathering) {
        return PhotoProvider.getContentUri(gathering.getId());
    }

    public static class Record implements IJsonRecord {
        Long id;
        String text;
        String title;
        String short_text;
        String original_image_url;
        String created_at;
        Integer comment_count;
        Author author;
        List<Comment> comments;

        @Override
        public Map<Class<? extends IJsonRecord>, List<? extends IJsonRecord>> getAssociatedRecords() {
            // A photo brings no nested records; its author and comments go into its own row.
            return null;
        }

        @Override
        public ContentValues toContentValues(Resources resources, Gathering gathering) {
            // Author columns are put only when each value is non-null, so a missing one is absent
            // from the values rather than null; the plain fields above are put even when null.
            ContentValues values = new ContentValues(10);
            values.put("_id", id);
            values.put("text", text);
            values.put("title", title);
            values.put("short_text", short_text);
            values.put("original_image_url", original_image_url);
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
         * Each comment becomes its id and "|", then its author's name and "||" when there is a
         * name, then its full text when non-empty; comments are separated by "|||". Example:
         * comment 7 by N saying Hi and comment 8 with no author saying Yo give 7|N||Hi|||8|Yo.
         */
        public String buildComments(List<Comment> comments) {
            StringBuilder commentsString = new StringBuilder();
            for (int i = 0; i < comments.size(); i++) {
                Comment comment = comments.get(i);
                commentsString.append(comment.getId());
                commentsString.append("|");
                if (comment.getAuthor() != null && comment.getAuthor().getName() != null) {
                    commentsString.append(comment.getAuthor().getName());
                    commentsString.append("||");
                }
                if (!comment.getText().isEmpty()) {
                    commentsString.append(comment.getText());
                }
                if (i + 1 < comments.size()) {
                    commentsString.append("|||");
                }
            }

            return commentsString.toString();
        }

    }

}
