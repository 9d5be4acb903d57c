/*
 * Lists the videos of the current gathering, narrowed to one feature when the hosting activity's
 * intent carries a positive "feature_id", and opens VideoActivity for a tapped row. onCreate
 * builds a SimpleCursorAdapterLoader subclass that supplies the adapter, the view binder and the
 * query, then attaches its adapter. onActivityCreated later hands that same loader object to the
 * LoaderManager, so onCreate has to run first. featureId is shared by the query filter and the
 * click handler.
 */
package com.zenmebex.android.fragments;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.zenmebex.android.R;
import com.zenmebex.android.SupportListFragment;
import com.zenmebex.android.activities.VideoActivity;
import com.zenmebex.android.data.ColoredCursorAdapter;
import com.zenmebex.android.data.configuration.ColorMap;
import com.zenmebex.android.data.loaders.SimpleCursorAdapterLoader;
import com.zenmebex.android.data.providers.VideoProvider;
import com.zenmebex.android.widget.WebImageView;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoListFragment extends SupportListFragment {

    SimpleCursorAdapterLoader adapterLoader;
    /**
     * Stays 0 when the intent has no "feature_id" extra, and prepareQuery treats any value not
     * above 0 as "no filter".
     */
    long featureId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getActivity().getIntent().getExtras().containsKey("feature_id")) {
            featureId = getActivity().getIntent().getExtras().getLong("feature_id", 0);
        }
        adapterLoader = new SimpleCursorAdapterLoader(
                getActivity(),
                R.layout.video_list_item,
                VideoProvider.getContentUri(getGathering().getId())){
            @Override
            protected SimpleCursorAdapter createAdapter(Context context, int layoutResourceId) {
                // These columns bind in order to the three view ids passed at the end of the
                // adapter constructor: thumbnail_url to the thumbnail, name to the title, subhead
                // to the subtitle.
                String[] uiBindFrom = {"thumbnail_url", "name", "subhead"};
                // Maps each text view id to the color role the ColoredCursorAdapter applies from
                // the gathering design's colors.
                Map<Integer, ColorMap.TextColor> textColors = new HashMap<Integer, ColorMap.TextColor>();
                textColors.put(R.id.title, ColorMap.TextColor.PRIMARY);
                textColors.put(R.id.subtitle, ColorMap.TextColor.SECONDARY);

                return new ColoredCursorAdapter(getGatheringDesign().getColors(),
                        textColors,
                        context,
                        layoutResourceId,
                        uiBindFrom,
                    new int[] {R.id.thumbnail, R.id.title, R.id.subtitle});
            }

            @Override
            protected SimpleCursorAdapter.ViewBinder createViewBinder() {
                return new SimpleCursorAdapter.ViewBinder() {
                    @Override
                    public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
                        // The thumbnail is bound by hand and returns true so the adapter does not
                        // bind it as well; a null URL hides the image instead of loading it.
                        if (view.getId() == R.id.thumbnail) {
                            String url = cursor.getString(columnIndex);
                            if (url != null) {
                                ((WebImageView)view).setImageURL(url);
                                view.setVisibility(View.VISIBLE);
                            } else {
                                view.setVisibility(View.GONE);
                            }
                            return true;
                        } else {
                            // Text views are only shown or hidden here; returning false below lets
                            // SimpleCursorAdapter still set their text from the column.
                            view.setVisibility(!TextUtils.isEmpty(cursor.getString(columnIndex)) ? View.VISIBLE : View.GONE);
                        }

                        return false;
                    }
                };
            }

            @Override
            protected void prepareQuery(Bundle loaderArgs,
                                        List<String> queryProjection,
                                        List<String> queryWhere,
                                        List<String> queryWhereArgs,
                                        List<String> queryOrderBy) {
                // "_id" is required by cursor adapters, and its value is the row id that
                // onListItemClick receives.
                queryProjection.addAll(Arrays.asList(new String[] { "_id",
                        "thumbnail_url",
                        "name",
                        "subhead", }));

                // For example, featureId 7 adds the clause "feature_id = ?" with the argument "7";
                // with featureId 0 every video of the gathering is queried.
                if(featureId > 0) {
                    queryWhere.add("feature_id = ?");
                    queryWhereArgs.add(String.valueOf(featureId));
                }
            }
        };
        setListAdapter(adapterLoader.getAdapter());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The loader is started only once the activity exists, and adapterLoader serves as its
        // callbacks.
        getLoaderManager().initLoader(generateLoaderId(), null, adapterLoader);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        Intent intent = new Intent(getActivity(), VideoActivity.class);
        // id is the clicked row's "_id" value.
        intent.putExtra("video_id", id);
        // Passes the feature id on, which is 0 when the list was not filtered.
        intent.putExtra("feature_id", featureId);
        startActivity(intent);
    }
}
