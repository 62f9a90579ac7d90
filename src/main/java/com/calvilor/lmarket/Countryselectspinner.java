package com.calvilor.lmarket;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lets the user pick a country from assets/countries.json before signing up. user_signup needs
 * the dial code ("country"), the name ("countryname") and the id ("id", for getcities.php).
 */
public class Countryselectspinner extends AppCompatActivity {

    Spinner spinner;
    ArrayList<String> country, phone, ids;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_countryselectspinner);
        spinner = findViewById(R.id.spinner);

        country = new ArrayList<>();
        phone = new ArrayList<>();
        ids = new ArrayList<>();
        try {
            JSONArray array = new JSONObject(loadJSONFromAsset()).getJSONArray("data");
            for (int i = 0; i < array.length(); i++) {
                JSONObject jo = array.getJSONObject(i);
                ids.add(jo.getString("id"));
                country.add(jo.getString("name"));
                phone.add(jo.getString("code"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(Countryselectspinner.this, R.layout.simple_list_item_1, country);
        spinner.setAdapter(arrayAdapter);
        // India (id 101) is the default, as GoogleLogin assumes.
        if (ids.indexOf("101") >= 0) {
            spinner.setSelection(ids.indexOf("101"));
        }

        findViewById(R.id.next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int pos = spinner.getSelectedItemPosition();
                startActivity(new Intent(Countryselectspinner.this, user_signup.class)
                        .putExtra("country", phone.get(pos))
                        .putExtra("countryname", country.get(pos))
                        .putExtra("id", ids.get(pos)));
            }
        });
    }

    public String loadJSONFromAsset() {
        String json = null;
        try {
            InputStream is = getAssets().open("countries.json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }
}
