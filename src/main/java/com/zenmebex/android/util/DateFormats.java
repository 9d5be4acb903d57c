package com.zenmebex.android.util;

import android.text.format.DateUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class DateFormats {

    /**
     * ISO-8601 as the server sends it, e.g. "2026-12-10T14:30:00Z" or "2026-12-10T08:30:00-06:00".
     * A new instance each call, since SimpleDateFormat is not thread-safe.
     */
    public static DateFormat getServerFormat() {
        // XXX parses both "Z" and offsets with a colon; Locale.US keeps parsing the same whatever
        // the device locale.
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US);
    }

    /**
     * An unparseable date is logged and gives 0.
     */
    public static long getDateInMillis(String date, DateFormat format) {
        try {
            return format.parse(date).getTime();
        } catch (ParseException e) {
            Log.printStackTrace(e);
            // Callers get 0, the epoch, in place of a date.
            return 0;
        }
    }

    /**
     * Relative time to now, e.g. "5 minutes ago" or "2 days ago".
     */
    public static String getTimeAgo(long time) {
        // Minute resolution: nothing finer than minutes is shown.
        return DateUtils.getRelativeTimeSpanString(time, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS).toString();
    }
}
