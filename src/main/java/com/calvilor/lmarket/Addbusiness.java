package com.calvilor.lmarket;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Creates the current user's business on the server. On success the new id is kept as pref
 * "businessid", which the home screen, Wallet and AddProduct check.
 */
public class Addbusiness extends AppCompatActivity {

    EditText businessname, name, designation, location, city, number, email, website, whatsapp,
            facebook, instagram, skype, twitter, playstore;
    Spinner category;
    SharedPreferences sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addbusiness);
        setTitle("Add Business");
        sp = getSharedPreferences("pref", MODE_PRIVATE);

        businessname = findViewById(R.id.businessname);
        name = findViewById(R.id.name);
        designation = findViewById(R.id.designation);
        location = findViewById(R.id.location);
        city = findViewById(R.id.city);
        // Users' cities are "city,state"; the lists compare a business's city with them whole.
        city.setText(sp.getString("city", ""));
        number = findViewById(R.id.number);
        email = findViewById(R.id.email);
        website = findViewById(R.id.website);
        whatsapp = findViewById(R.id.whatsapp);
        facebook = findViewById(R.id.facebook);
        instagram = findViewById(R.id.instagram);
        skype = findViewById(R.id.skype);
        twitter = findViewById(R.id.twitter);
        playstore = findViewById(R.id.playstore);
        category = findViewById(R.id.category);

        findViewById(R.id.add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (businessname.getText().toString().equals("")) {
                    businessname.setError("Required");
                    return;
                }
                if (Resultdialog.isNetworkAvailable(Addbusiness.this)) {
                    new addbusiness().execute();
                } else {
                    Toast.makeText(Addbusiness.this, "No Internet", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private class addbusiness extends AsyncTask<Void, Void, Void> {
        ProgressDialog pd;
        HashMap<String, String> map = new HashMap<>();
        String result;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(Addbusiness.this);
            pd.setMessage("Please wait");
            pd.setCancelable(false);
            pd.show();
            map.put("userid", sp.getString("id", ""));
            map.put("businessname", businessname.getText().toString());
            map.put("name", name.getText().toString());
            map.put("designation", designation.getText().toString());
            map.put("location", location.getText().toString());
            map.put("city", city.getText().toString());
            map.put("number", number.getText().toString());
            map.put("email", email.getText().toString());
            map.put("website", website.getText().toString());
            map.put("whatsapp", whatsapp.getText().toString());
            map.put("facebook", facebook.getText().toString());
            map.put("instagram", instagram.getText().toString());
            map.put("skype", skype.getText().toString());
            map.put("twitter", twitter.getText().toString());
            map.put("playstore", playstore.getText().toString());
            map.put("category", category.getSelectedItem().toString());
        }

        @Override
        protected Void doInBackground(Void... voids) {
            result = new ServiceHandler().getData(getResources().getString(R.string.url) + "addbusiness.php", map);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (pd.isShowing()) {
                pd.dismiss();
            }
            try {
                JSONObject object = new JSONObject(result);
                String response = object.getString("response");
                // "exists": the user already has a business; its id is returned as well.
                if (response.equals("success") || response.equals("exists")) {
                    sp.edit().putString("businessid", object.getString("businessid")).apply();
                    Toast.makeText(Addbusiness.this, response.equals("success") ? "Business added" : "Business already exists", Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Toast.makeText(Addbusiness.this, result, Toast.LENGTH_SHORT).show();
        }
    }
}
