package com.zenmebex.android.data.mappings;

import android.content.ContentValues;
import android.content.res.Resources;

import com.zenmebex.android.data.configuration.Gathering;

import java.util.List;
import java.util.Map;

/**
 * One record of the API's JSON, turned into a row of its table.
 */
public interface IJsonRecord {
    /**
     * Child records grouped by their record class; EntityJsonRecord returns null here.
     */
    Map<Class<? extends IJsonRecord>, List<? extends IJsonRecord>> getAssociatedRecords();

    ContentValues toContentValues(Resources resources, Gathering gathering);
}
