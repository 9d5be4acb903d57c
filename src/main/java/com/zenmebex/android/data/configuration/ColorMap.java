package com.zenmebex.android.data.configuration;

import android.graphics.Color;

import java.util.HashMap;

/**
 * The gathering's colours by name ("bg", "header" and the TextColor names), as "#rrggbb" strings.
 */
public class ColorMap extends HashMap<String, String> {

    public enum TextColor {
        PRIMARY("primary"),
        SECONDARY("secondary"),
        TERTIARY("tertiary"),
        BODY("body"),
        ACTION("action"),
        BUTTON("button");

        /**
         * The key this text colour is stored under in the map.
         */
        public final String colorName;

        TextColor(String colorName) {
            this.colorName = colorName;
        }
    }

    /**
     * Throws when the name is absent or its value is not a form Color.parseColor accepts, e.g.
     * "#336699".
     */
    public int getColor(String name) {
        return Color.parseColor(get(name));
    }
}
