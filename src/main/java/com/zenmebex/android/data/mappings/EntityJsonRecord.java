package com.zenmebex.android.data.mappings;

import java.util.List;
import java.util.Map;

/**
 * A record with the server's id and no associated records.
 */
public abstract class EntityJsonRecord implements IJsonRecord {
    protected Long id;

    @Override
    public Map<Class<? extends IJsonRecord>, List<? extends IJsonRecord>> getAssociatedRecords() {
        // Null rather than an empty map: this record has no child records to store.
        return null;
    }
}
