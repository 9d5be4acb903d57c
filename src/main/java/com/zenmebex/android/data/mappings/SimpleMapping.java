/*
 * Keeps the record class given at construction and returns it, leaving each subclass to supply
 * getContentUri for that class.
 */
package com.zenmebex.android.data.mappings;

import com.zenmebex.android.data.IMapping;

/**
 * A mapping of one record class.
 */
public abstract class SimpleMapping implements IMapping {
    final Class<? extends IJsonRecord> recordClass;

    public SimpleMapping(Class<? extends IJsonRecord> recordClass) {
        this.recordClass = recordClass;
    }

    @Override
    public Class<? extends IJsonRecord> getRecordClass() {
        return recordClass;
    }
}
