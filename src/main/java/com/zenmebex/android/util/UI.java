/*
 * Static helpers for sizing and colouring views. They convert dp to whole pixels, test and shift a
 * colour's RGB channels while keeping its alpha, and apply ColorMap colours, looked up by name, to
 * text views and headers.
 */
package com.zenmebex.android.util;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.zenmebex.android.data.configuration.ColorMap;
import com.zenmebex.android.data.configuration.ColorMap.TextColor;

import java.util.Map;

public class UI {

    public static int px(Context context, int dp) {
        // The result is rounded to the nearest pixel. At density 2, 8 dp gives 16 px; at density
        // 1.5, 5 dp gives 7.5, which rounds to 8.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }

    /**
     * Light when the perceived brightness (ITU-R BT.601 weights) is above half.
     */
    public static boolean isLightColor(int color) {
        double brightness = 0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color);
        // Pure white scores 255, while pure red scores only 0.299 × 255 ≈ 76.2, so red counts as
        // dark. Alpha plays no part.
        return brightness > 127.5;
    }

    /**
     * Moves each channel the given fraction of the way to black (darker) or to white.
     */
    public static int offsetColor(int color, float fraction, boolean darker) {
        return Color.argb(Color.alpha(color),
                offsetChannel(Color.red(color), fraction, darker),
                offsetChannel(Color.green(color), fraction, darker),
                offsetChannel(Color.blue(color), fraction, darker));
    }

    static int offsetChannel(int channel, float fraction, boolean darker) {
        // For example, channel 200 with fraction 0.25: darker gives round(150) = 150, and lighter
        // gives round(200 + 55 × 0.25) = round(213.75) = 214.
        return darker ? Math.round(channel * (1 - fraction)) : Math.round(channel + (255 - channel) * fraction);
    }

    public static void setTextColor(ColorMap colors, TextView view, TextColor textColor) {
        view.setTextColor(colors.getColor(textColor.colorName));
    }

    /**
     * Colours each TextView found under the root by its id.
     */
    public static void setTextColors(ColorMap colors, View root, Map<Integer, TextColor> textColors) {
        for (Map.Entry<Integer, TextColor> entry : textColors.entrySet()) {
            View view = root.findViewById(entry.getKey());
            // An id that is missing under root, or that names a view which is not a TextView, is
            // skipped without error.
            if (view instanceof TextView) {
                setTextColor(colors, (TextView) view, entry.getValue());
            }
        }
    }

    public static void addHeaderStyle(View header, ColorMap colors) {
        header.setBackgroundColor(colors.getColor("header"));
    }
}
