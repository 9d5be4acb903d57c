/*
 * Robolectric tests of the attendee screen's custom-field form and its language row. Each test
 * inserts attendee 2 through launch with a custom_fields JSON string and builds the screen. It
 * then drives the form's views, located by find, and reads back through stored the JSON the screen
 * writes. The language tests go on to check that a chosen or stored language sets the locale,
 * strings and relative times of the next screen built.
 */
package com.zenmebex.android.activities;

import static com.zenmebex.android.TestSupport.idleUntil;
import static com.zenmebex.android.TestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenmebex.android.Activity;
import com.zenmebex.android.Application;
import com.zenmebex.android.R;
import com.zenmebex.android.data.providers.AttendeeProvider;
import com.zenmebex.android.util.DateFormats;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class AttendeeFormTest {
    ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    /**
     * Inserts attendee 2 with the given custom_fields JSON, or a null column when null is passed,
     * and opens the attendee screen on that id.
     */
    AttendeeActivity launch(String customFields) {
        ContentValues values = new ContentValues();
        values.put("_id", 2);
        values.put("full_name", "Tomas Okafor");
        values.put("custom_fields", customFields);
        resolver.insert(AttendeeProvider.getContentUri(1), values);
        return Robolectric.buildActivity(AttendeeActivity.class, new Intent().putExtra("attendee_id", 2L)).setup().get();
    }

    /**
     * Reads custom_fields of attendee 2 back from its provider and parses it as a JSON object. The
     * row must exist, since the result of moveToFirst is not checked.
     */
    JsonObject stored() {
        try (Cursor cursor = resolver.query(AttendeeProvider.getContentUri(1, 2), new String[] { "custom_fields" }, null, null, null)) {
            cursor.moveToFirst();
            return JsonParser.parseString(cursor.getString(0)).getAsJsonObject();
        }
    }

    /**
     * Depth-first search that returns the first view of the type in pre-order, or null. When text
     * is given, the view must also show exactly that text and is cast to TextView for the check,
     * so text is only passed with TextView types. When text is null, the first view of the type
     * wins.
     */
    static <T extends View> T find(View view, Class<T> type, String text) {
        if (type.isInstance(view) && (text == null || text.equals(((TextView) view).getText().toString()))) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Solid fill colour of a button whose background is a GradientDrawable, read as the default
     * colour of its colour state list; any other background fails the cast.
     */
    static int fill(Button button) {
        return ((GradientDrawable) button.getBackground()).getColor().getDefaultColor();
    }

    @Test
    public void restoresTheSavedFieldsAndWritesEachChangeBack() {
        // Field 11 holds two choices, one of which has no button; 13 is a rating and 14 is free
        // text.
        AttendeeActivity activity = launch("{\"11\": \"Talks|Lost choice\", \"13\": 4.0, \"14\": \"vegan\"}");
        View form = activity.findViewById(R.id.custom_fields);
        assertEquals(4f, find(form, RatingBar.class, null).getRating(), 0f);
        assertTrue(find(form, Button.class, "Talks").isSelected());
        assertEquals("vegan", find(form, EditText.class, null).getText().toString());

        // Adding a choice keeps both earlier choices, including the one with no button, so the
        // stored text becomes Workshops|Talks|Lost choice.
        find(form, Button.class, "Workshops").performClick();
        assertEquals("Workshops|Talks|Lost choice", stored().get("11").getAsString());

        // Field 12 takes a single choice: picking M after S replaces S. The two buttons are told
        // apart by their fill colour as well as by selection.
        find(form, Button.class, "S").performClick();
        find(form, Button.class, "M").performClick();
        assertEquals("M", stored().get("12").getAsString());
        assertTrue(find(form, Button.class, "M").isSelected());
        assertNotEquals(fill(find(form, Button.class, "M")), fill(find(form, Button.class, "S")));

        // Clearing the text stores JSON null rather than an empty string, and a new rating is
        // written back at once.
        find(form, EditText.class, null).setText("");
        assertTrue(stored().get("14").isJsonNull());
        find(form, RatingBar.class, null).setRating(2f);
        assertEquals(2f, stored().get("13").getAsFloat(), 0f);
    }

    @Test
    public void theLanguageRowOpensTheSelectionWhoseChoiceTheNextScreenStartsIn() {
        AttendeeActivity activity = launch(null);
        // The first row of the fields group is the language row, showing its label and an Edit
        // action.
        View languageRow = ((ViewGroup) activity.findViewById(R.id.fields)).getChildAt(0);
        assertEquals("Language\nEdit\n", texts(languageRow));
        languageRow.performClick();
        Intent selection = shadowOf(activity).getNextStartedActivity();
        assertEquals(LanguageSelectionActivity.class.getName(), selection.getComponent().getClassName());

        LanguageSelectionActivity languages = Robolectric.buildActivity(LanguageSelectionActivity.class, selection).setup().get();
        final ListView list = (ListView) ((ViewGroup) languages.findViewById(android.R.id.content)).getChildAt(0);
        // The selection list is expected to hold four languages, with español at position 1.
        idleUntil(() -> list.getChildCount() == 4);
        assertEquals("español", ((TextView) list.getChildAt(1)).getText());
        list.performItemClick(list.getChildAt(1), 1, 1);
        // Picking a language finishes the selection screen, and the next screen built starts in
        // that locale.
        assertTrue(languages.isFinishing());

        HomeActivity next = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertEquals(new Locale("es"), next.getResources().getConfiguration().getLocales().get(0));
    }

    @Test
    public void theChosenLanguageShowsInTheNextScreensStringsAndTimes() {
        ((Application) RuntimeEnvironment.getApplication()).getPreferences().putString(Activity.LANGUAGE, "de");
        // A stored de preference translates the next screen's labels.
        View languageRow = ((ViewGroup) launch(null).findViewById(R.id.fields)).getChildAt(0);
        assertEquals("Sprache\nBearbeiten\n", texts(languageRow));
        // Half a second past five minutes, so the text reads five minutes whether the formatter
        // rounds or truncates, and despite the milliseconds spent before the call.
        assertEquals("Vor 5 Minuten", DateFormats.getTimeAgo(System.currentTimeMillis() - 5 * 60 * 1000 - 500));
    }
}
