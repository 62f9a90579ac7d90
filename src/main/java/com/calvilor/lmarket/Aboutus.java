/*
 * Shows an about-us text, first from a cached server reply and then from a fresh one. onCreate
 * reads the JSON string stored under "about" in the "pref" preferences and shows it at once, then
 * starts getpackages if the network is up. Both the cached and the live reply have the same shape:
 * an object whose "data" array holds objects with an "about" string. The task writes the reply
 * back to the cache and updates the view on the UI thread. The activity field result is shared:
 * onCreate fills it from the cache and the task overwrites it.
 */
package com.calvilor.lmarket;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Aboutus extends AppCompatActivity {
    TextView aboutus;
    String result;
    SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aboutus);
        aboutus = (TextView) findViewById(R.id.aboutus);
        prefs = this.getSharedPreferences("pref", MODE_PRIVATE);
        // Without a cached reply the view keeps its layout text until the network reply arrives.
        if (prefs.contains("about")) {
            result = prefs.getString("about", "");
            try{
            JSONObject resultjson = new JSONObject(result);
            JSONArray dataarray = resultjson.getJSONArray("data");
            // Each element overwrites the text, so the last element's "about" is what stays
            // visible; an empty array leaves the view unchanged.
            for (int i = 0; i < dataarray.length(); i++) {
                JSONObject abjson = dataarray.getJSONObject(i);
                String about=abjson.getString("about");
                aboutus.setText(about);
            }}catch(JSONException ext){
                ext.printStackTrace();
            }
        }
        // The refresh runs even when a cached text is already shown, so stale text is replaced
        // once the server answers.
        if (Resultdialog.isNetworkAvailable(this)) {
            new getpackages().execute();
        } else {
            Toast.makeText(getApplicationContext(), "No Internet", Toast.LENGTH_SHORT).show();

        }

    }

    private class getpackages extends AsyncTask<Void, Void, Void> {
        String about;
        private String url;
        HashMap<String, String> map;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The endpoint is the base URL string resource with the script name appended.
            url = getResources().getString(R.string.url) + "getaboutus.php";
            map = new HashMap<String, String>();

        }

        @Override
        protected Void doInBackground(Void... voids) {
            ServiceHandler sh = new ServiceHandler();
            // This writes the activity's result field from the background thread, replacing the
            // cached string read in onCreate.
            result = sh.getData(url, map);
            try {
                JSONObject resultjson = new JSONObject(result);
                JSONArray dataarray = resultjson.getJSONArray("data");
                // As in onCreate, about ends up holding the last element's value.
                for (int i = 0; i < dataarray.length(); i++) {
                    JSONObject abjson = dataarray.getJSONObject(i);
                    about=abjson.getString("about");
                }
                // Only a reply that parses replaces the cached copy.
                prefs.edit().putString("about", result).apply();
            } catch (final JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Runs on the UI thread; if parsing failed, about is still null and the cached text
            // already shown stays.
            if (about != null) {
                aboutus.setText(about);
            }
        }
    }
}
