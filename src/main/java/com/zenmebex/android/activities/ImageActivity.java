/*
 * Shows one image chosen by position from the URL list passed in the intent, using a view that
 * shows progress while the image loads.
 */
package com.zenmebex.android.activities;

import android.os.Bundle;

import com.zenmebex.android.widget.WebImageProgressView;

import java.util.ArrayList;

/**
 * One image of a list of URLs, with a progress bar while it loads.
 */
public class ImageActivity extends FeatureActivity {
    public static final String IMAGE_POSITION = "com.zenmebex.android.IMAGE_POSITION";
    public static final String IMAGE_URLS = "com.zenmebex.android.IMAGE_URLS";

    public ImageActivity() {
        super("photos", false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebImageProgressView imageView = new WebImageProgressView(this);
        setContentView(imageView);
        // The intent must carry IMAGE_URLS; a missing position picks the first URL, and a position
        // outside the list throws IndexOutOfBoundsException.
        ArrayList<String> imageUrls = getIntent().getStringArrayListExtra(IMAGE_URLS);
        imageView.setImageURL(imageUrls.get(getIntent().getIntExtra(IMAGE_POSITION, 0)));
    }
}
