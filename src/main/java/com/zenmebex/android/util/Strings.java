package com.zenmebex.android.util;

import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.zenmebex.android.data.configuration.ColorMap;
import com.zenmebex.android.data.configuration.ColorMap.TextColor;

public class Strings {

    /**
     * Turns the mappings' comments ("id|name||text" entries joined by "|||", or "id|text" without
     * a name) into one line per comment: the author's name, then the text, each in its colour.
     * When commentCount is above the entries given, a first line tells how many there are in all.
     */
    public SpannableString buildSpannableComments(String comments, int commentCount, ColorMap colorMap) {
        // A separator is the last "|||" of a run of pipes, since an entry may end in "||" (a
        // name with no text) or in "|" (no name and no text).
        String[] entries = comments.split("\\|\\|\\|(?!\\|)");
        SpannableStringBuilder builder = new SpannableStringBuilder();
        // Fewer entries than commentCount means only some are shown, so the total comes first.
        if (commentCount > entries.length) {
            append(builder, commentCount + " comments", colorMap.getColor(TextColor.TERTIARY.colorName));
        }
        // An empty comments string still gives one empty entry, and so one empty line.
        for (String entry : entries) {
            // Drops the id and its "|"; an entry with no "|" gives -1 + 1, so it is kept whole.
            String rest = entry.substring(entry.indexOf('|') + 1);
            // E.g. "7|Ann||Hello" leaves rest "Ann||Hello": the name is "Ann" and the text is
            // "Hello".
            int nameEnd = rest.indexOf("||");
            // Newlines go only between lines, never before the first.
            if (builder.length() > 0) {
                builder.append('\n');
            }
            if (nameEnd >= 0) {
                append(builder, rest.substring(0, nameEnd) + " ", colorMap.getColor(TextColor.SECONDARY.colorName));
                rest = rest.substring(nameEnd + 2);
            }
            append(builder, rest, colorMap.getColor(TextColor.BODY.colorName));
        }
        return new SpannableString(builder);
    }

    static void append(SpannableStringBuilder builder, String text, int color) {
        // The span covers just this text; EXCLUSIVE_EXCLUSIVE keeps later appends out of this
        // colour.
        int start = builder.length();
        builder.append(text);
        builder.setSpan(new ForegroundColorSpan(color), start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
