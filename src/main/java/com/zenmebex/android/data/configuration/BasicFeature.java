/*
 * A feature configured for the gathering: its id, kind, name and form fields.
 * GatheringConfiguration.getFeature picks features by kind, returning the first whose kind equals
 * the one asked for.
 */
package com.zenmebex.android.data.configuration;

import com.google.gson.JsonElement;

import java.util.List;

public class BasicFeature {
    long id;
    String kind;
    String name;
    List<CustomField> custom_fields;

    public long getId() {
        return id;
    }

    public String getKind() {
        return kind;
    }

    public String getName() {
        return name;
    }

    public List<CustomField> getCustomFields() {
        return custom_fields;
    }

    /**
     * One configured form field: its type ("choice", "rating" or "input") and its options.
     */
    public static class CustomField {
        public int id;
        public int position;
        public boolean searchable;
        public String field_type;
        public String label;
        /**
         * Kept as raw JSON, so its shape is not fixed by this class.
         */
        public JsonElement options;
    }
}
