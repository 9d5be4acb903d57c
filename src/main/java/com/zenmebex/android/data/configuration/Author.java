/*
 * An author as a Comment carries one: a name, a link, and a photo that holds only its URL.
 */
package com.zenmebex.android.data.configuration;

public class Author {
    String name;
    String link;
    Photo photo;

    public String getName() {
        return name;
    }

    public String getLink() {
        return link;
    }

    public Photo getPhoto() {
        return photo;
    }

    public static class Photo {
        String url;

        public String getUrl() {
            return url;
        }
    }
}
