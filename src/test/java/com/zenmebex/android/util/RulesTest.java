/*
 * Checks three utility classes. DateFormats must parse server timestamps given with Z or a numeric
 * offset and word elapsed time. Strings must build coloured comment text from a '|'-separated
 * record string, and UI must judge colour lightness and shift a colour toward black or white.
 */
package com.zenmebex.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import com.zenmebex.android.data.configuration.ColorMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void readsServerTimesWithAnyOffsetAndTellsThemAsTimeAgo() {
        long utc = DateFormats.getDateInMillis("2026-12-10T14:30:00Z", DateFormats.getServerFormat());
        long chicago = DateFormats.getDateInMillis("2026-12-10T08:30:00-06:00", DateFormats.getServerFormat());
        assertEquals(utc, chicago);
        // Text not in the server format is expected to give 0 rather than throw.
        assertEquals(0, DateFormats.getDateInMillis("10 Dec 2026", DateFormats.getServerFormat()));
        // The extra 500 ms keeps the elapsed time past five whole minutes however long the call
        // takes.
        assertEquals("5 minutes ago", DateFormats.getTimeAgo(System.currentTimeMillis() - 5 * 60 * 1000 - 500));
    }

    @Test
    public void buildsOneColouredLinePerCommentAndCountsTheRest() {
        ColorMap colors = new ColorMap();
        colors.put("secondary", "#0000ff");
        colors.put("body", "#333333");
        colors.put("tertiary", "#808080");

        // Comments are separated by "|||", and fields by '|' with an empty field between name and
        // text. With the count equal to the comments given, no header line is expected.
        SpannableString all = new Strings().buildSpannableComments("1|Ann||Hi|||2|Bob||Yo", 2, colors);
        assertEquals("Ann Hi\nBob Yo", all.toString());
        ForegroundColorSpan[] spans = all.getSpans(0, all.length(), ForegroundColorSpan.class);
        assertEquals(Color.BLUE, spans[0].getForegroundColor());
        assertEquals(Color.parseColor("#333333"), spans[1].getForegroundColor());

        // A count of 5 exceeds the two comments given, so a "5 comments" header comes first. The
        // last record has no text and leaves just its name.
        assertEquals("5 comments\nAnn Hi\nanonymous", new Strings().buildSpannableComments("1|Ann||Hi|||3|anonymous", 5, colors).toString());
    }

    @Test
    public void offsetsColoursTowardBlackOrWhiteByBrightness() {
        assertTrue(UI.isLightColor(Color.WHITE));
        assertTrue(UI.isLightColor(Color.YELLOW));
        assertFalse(UI.isLightColor(Color.BLUE));
        // An offset of 0.2 moves white toward black to 255 × 0.8 = 204 per channel, and moves
        // black toward white to 255 × 0.2 = 51.
        assertEquals(Color.rgb(204, 204, 204), UI.offsetColor(Color.WHITE, 0.2f, true));
        assertEquals(Color.rgb(51, 51, 51), UI.offsetColor(Color.BLACK, 0.2f, false));
    }
}
