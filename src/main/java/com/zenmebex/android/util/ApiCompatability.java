/*
 * Chooses the Resources.getDrawable overload by API level, so one call works on every device;
 * below API 21 the theme argument is ignored.
 */
package com.zenmebex.android.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;

public class ApiCompatability {

    /**
     * Resources.getDrawable takes a theme from API 21 on.
     */
    public static Drawable getDrawable(Context context, int id, Resources.Theme theme) {
        if (Build.VERSION.SDK_INT >= 21) {
            return context.getResources().getDrawable(id, theme);
        }
        return context.getResources().getDrawable(id);
    }
}
