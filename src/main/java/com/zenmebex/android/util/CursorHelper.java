/*
 * Wraps a cursor and reads the current row's columns by name. getColumnIndexOrThrow throws
 * IllegalArgumentException for an unknown column instead of reading index -1.
 */
package com.zenmebex.android.util;

import android.database.Cursor;

/**
 * Reads the current row's columns by name.
 */
public class CursorHelper {
    final Cursor cursor;

    public CursorHelper(Cursor cursor) {
        this.cursor = cursor;
    }

    public String getString(String column) {
        return cursor.getString(cursor.getColumnIndexOrThrow(column));
    }

    public long getLong(String column) {
        return cursor.getLong(cursor.getColumnIndexOrThrow(column));
    }
}
