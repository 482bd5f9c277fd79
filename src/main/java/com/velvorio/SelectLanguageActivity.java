/*
 * Builds a list from the codes in R.array.languages, showing each code's name from the string
 * resource of the same name. A tap returns RESULT_OK with the chosen code as the result Intent's
 * data URI and closes the screen.
 */
package com.velvorio;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

// The language picker: returns the chosen language's code as the result's data.
public class SelectLanguageActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_language);

        final String[] codes = getResources().getStringArray(R.array.languages);
        String[] names = new String[codes.length];
        for (int i = 0; i < codes.length; i++) {
            // getIdentifier returns 0 when no string resource matches, and getString(0) then
            // throws Resources.NotFoundException. So every code in the array needs a string
            // resource with its exact name, e.g. zh_CN.
            names[i] = getString(getResources().getIdentifier(codes[i], "string", getPackageName()));
        }
        ListView languageList = findViewById(R.id.lv_language);
        languageList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        languageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position can index codes because names was filled in the same order.
                setResult(RESULT_OK, new Intent().setData(Uri.parse(codes[position])));
                finish();
            }
        });
    }
}
