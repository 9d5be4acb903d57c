/*
 * A comment's id, full text, shortened text and Author; it has only getters, so its fields are
 * filled from outside.
 */
package com.zenmebex.android.data.configuration;

public class Comment {
    long id;
    String text;
    String short_text;
    Author author;

    public long getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public String getShortText() {
        return short_text;
    }

    public Author getAuthor() {
        return author;
    }
}
