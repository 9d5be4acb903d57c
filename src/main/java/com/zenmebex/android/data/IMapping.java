package com.zenmebex.android.data;

import android.net.Uri;

import com.zenmebex.android.data.configuration.Gathering;
import com.zenmebex.android.data.mappings.IJsonRecord;

/**
 * Joins an API resource's JSON record class to the content URI its rows are stored under.
 */
public interface IMapping {
    Class<? extends IJsonRecord> getRecordClass();

    /**
     * Where rows of klass for the given gathering are stored and read.
     */
    Uri getContentUri(Class<? extends IJsonRecord> klass, Gathering gathering);
}
