/*
 * Lists the language codes from the languages resource array by their native names. Tapping one
 * stores its code under Activity.LANGUAGE and closes the screen. Activity.onCreate applies that
 * code to each screen created afterwards; screens already running keep their locale until they are
 * created again.
 */
package com.zenmebex.android.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zenmebex.android.Activity;
import com.zenmebex.android.R;

import java.util.Locale;

/**
 * Lists the app's languages, each in its own tongue; the chosen one is kept in the preferences,
 * so the screens started after it use that locale.
 */
public class LanguageSelectionActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String[] languages = getResources().getStringArray(R.array.languages);
        String[] names = new String[languages.length];
        for (int i = 0; i < languages.length; i++) {
            Locale locale = new Locale(languages[i]);
            // Each name is rendered in its own locale; for example, "de" shows as "Deutsch"
            // whatever the current language is.
            names[i] = locale.getDisplayLanguage(locale);
        }
        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The code is stored, not the display name, because Activity.onCreate builds a
                // Locale from it; names and languages share indexes, so position picks the right
                // code.
                getGDApplication().getPreferences().putString(LANGUAGE, languages[position]);
                finish();
            }
        });
        setContentView(listView);
    }
}
