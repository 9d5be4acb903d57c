/*
 * Connects a LoaderManager to a SimpleCursorAdapter. The constructor builds the adapter and its
 * view binder once. Each onCreateLoader asks the subclass to fill four fresh lists and turns them
 * into a CursorLoader on the fixed URI. Finished and reset loads are swapped into that same
 * adapter.
 */
package com.zenmebex.android.data.loaders;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads a content URI into the adapter it creates. Subclasses fill the query's projection,
 * selection (joined with AND), selection arguments and sort order (joined with commas).
 */
public abstract class SimpleCursorAdapterLoader implements LoaderManager.LoaderCallbacks<Cursor> {
    protected final Context context;
    final Uri contentUri;
    final SimpleCursorAdapter adapter;

    public SimpleCursorAdapterLoader(Context context, int layoutResourceId, Uri contentUri) {
        this.context = context;
        this.contentUri = contentUri;
        // createAdapter and createViewBinder run inside this constructor, before a subclass's own
        // constructor body, so their overrides must not rely on the subclass's fields.
        adapter = createAdapter(context, layoutResourceId);
        adapter.setViewBinder(createViewBinder());
    }

    protected abstract SimpleCursorAdapter createAdapter(Context context, int layoutResourceId);

    protected abstract SimpleCursorAdapter.ViewBinder createViewBinder();

    protected abstract void prepareQuery(Bundle loaderArgs, List<String> projection, List<String> selection,
                                         List<String> selectionArgs, List<String> sortOrder);

    public SimpleCursorAdapter getAdapter() {
        return adapter;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        List<String> projection = new ArrayList<>();
        List<String> selection = new ArrayList<>();
        List<String> selectionArgs = new ArrayList<>();
        List<String> sortOrder = new ArrayList<>();
        prepareQuery(args, projection, selection, selectionArgs, sortOrder);
        // Each empty list becomes null, meaning all columns, no filter, no arguments or the
        // default order. For example, selection ["a = ?", "b = ?"] becomes "a = ? AND b = ?", with
        // the arguments kept in list order.
        return new CursorLoader(context, contentUri,
                projection.isEmpty() ? null : projection.toArray(new String[0]),
                selection.isEmpty() ? null : TextUtils.join(" AND ", selection),
                selectionArgs.isEmpty() ? null : selectionArgs.toArray(new String[0]),
                sortOrder.isEmpty() ? null : TextUtils.join(", ", sortOrder));
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // swapCursor, unlike changeCursor, leaves closing the previous cursor to the loader that
        // delivered it.
        adapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Letting go of the cursor here keeps the adapter from reading one the loader is about to
        // close.
        adapter.swapCursor(null);
    }
}
