/*
 * Shows an animated progress drawable while a web image loads, but only when the caller passes no
 * placeholder of its own. A Handler keeps reposting one message, and each repost advances the
 * image level; the loop stops when loading finishes or the view leaves its window.
 */
package com.zenmebex.android.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;

import com.zenmebex.android.util.ApiCompatability;

public class WebImageProgressView extends WebImageView {

    Handler loadingHandler = new LoadingHandler(this);

    private static class LoadingHandler extends Handler {
        private WebImageView imageView;

        public LoadingHandler(WebImageView imageView) {
            this.imageView = imageView;
        }
        
        @Override
        public void handleMessage(Message msg) {
            // The level steps by 40 and wraps below 10000, so 9980 becomes 20; arg2 carries the
            // delay, which keeps every repost at the same pace.
            final int level = (msg.arg1 + 40) % 10000;
            final int delay = msg.arg2;

            imageView.setImageLevel(level);
            sendMessageDelayed(obtainMessage(msg.what,level,delay), delay);
        }
    }

    public WebImageProgressView(Context context) {
        super(context);
    }
    
    public WebImageProgressView(Context context, AttributeSet attSet) {
        super(context, attSet);
    }
    
    @Override
    public void onDetachedFromWindow() {
        // Stops the self-reposting loop so no more level updates reach a detached view.
        loadingHandler.removeMessages(1);
        super.onDetachedFromWindow();
    }

    @Override
    public void setImageURL(String url, Drawable placeholderDrawable, int diskCacheTimeoutInSeconds) {

        if (placeholderDrawable == null) {
            placeholderDrawable = ApiCompatability.getDrawable(getContext(), android.R.drawable.progress_indeterminate_horizontal, null);
            // Starts the loop at level 0 with a 20 ms delay; only the default placeholder is
            // animated.
            loadingHandler.sendMessage(loadingHandler.obtainMessage(1, 0, 20));
        }

        super.setImageURL(url, placeholderDrawable, diskCacheTimeoutInSeconds);
    }
    
    @Override
    public void onImageLoadFinished(Bitmap bitmap) {
        loadingHandler.removeMessages(1);
        super.onImageLoadFinished(bitmap);
    }
}
