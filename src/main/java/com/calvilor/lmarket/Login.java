/*
 * Signs a user in against the server's login endpoint and sends them on to the next screen. On
 * start it goes straight to Dashboard when the "pref" store already holds an "id". The sign-in
 * button first checks the network, then runs logindata. That task reads the typed credentials and
 * the stored device token on the UI thread and posts them in the background. On a "Success" reply
 * it copies the user's fields into "pref" and opens Dashboard or Refercodeverification, depending
 * on "referdone"; the extras "email" and "password" fill the form and start the same sign-in.
 */
package com.calvilor.lmarket;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Login extends AppCompatActivity {
    TextInputEditText username, password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        username = findViewById(R.id.username);
        password = findViewById(R.id.password);
        getSupportActionBar().hide();

        SharedPreferences sp = getSharedPreferences("pref", MODE_PRIVATE);

        // The "id" key is written only after a successful login in onPostExecute, so its presence
        // marks a stored session.
        if (sp.contains("id") ) {
            startActivity(new Intent(getApplicationContext(), Dashboard.class));
            finish();
        }

        findViewById(R.id.signin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When offline, no request is made and only a toast appears.
                if (Resultdialog.isNetworkAvailable(Login.this))
                    new logindata().execute();
                else
                    Toast.makeText(getApplicationContext(), "No Internet", Toast.LENGTH_SHORT).show();
            }
        });


        // This must come after the signin listener is set, because performClick only runs the
        // listener already attached, including its network check.
        if (getIntent().hasExtra("email")) {
            username.setText(getIntent().getExtras().getString("email"));
            password.setText(getIntent().getExtras().getString("password"));
            findViewById(R.id.signin).performClick();
        }

        findViewById(R.id.textView3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getApplicationContext(), Countryselectspinner.class));
            }
        });

        findViewById(R.id.forgot).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getApplicationContext(), Forgetpassword.class));
            }
        });
    }

    /**
     * Reads the form and preferences in onPreExecute on the UI thread, does only the network call
     * in doInBackground, and handles the reply back on the UI thread in onPostExecute.
     */
    private class logindata extends AsyncTask<Void, Void, Void> {
        private ProgressDialog pd;
        HashMap<String, String> map = new HashMap<>();
        String result;
        boolean loggedIn = false;
        SharedPreferences sp;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(Login.this);
            pd.setMessage("Please wait");
            pd.show();

            // Hides the error label that an earlier failed attempt left visible.
            findViewById(R.id.error).setVisibility(View.GONE);
            sp = getSharedPreferences("pref", MODE_PRIVATE);
            map.put("username", username.getText().toString());
            map.put("password", password.getText().toString());
            // Sends an empty token when no "token" is stored under DeviceToken.
            map.put("token", getSharedPreferences("DeviceToken", MODE_PRIVATE).getString("token", ""));
        }

        @Override
        protected Void doInBackground(Void... voids) {
            result = new ServiceHandler().getData(getResources().getString(R.string.url)+"login.php", map);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (pd.isShowing())
                pd.dismiss();
            try {
                // A reply that is not a JSON object, or that lacks "result", lands in the catch
                // and shows the server error toast.
                JSONObject object = new JSONObject(result);
                if (object.getString("result").equals("Success")) {
                    loggedIn=true;
                    // Only the first element of "data" is used; any missing key throws, which
                    // leaves the keys written before it in place and skips the screen change.
                    JSONObject current = object.getJSONArray("data").getJSONObject(0);
                    sp.edit().putString("id",current.getString("id")).apply();
                    sp.edit().putString("refercode",current.getString("refercode")).apply();
                    sp.edit().putString("username",current.getString("username")).apply();
                    sp.edit().putString("name",current.getString("name")).apply();
                    sp.edit().putString("email",current.getString("email")).apply();
                    sp.edit().putString("country",current.getString("country")).apply();
                    sp.edit().putString("city",current.getString("city")).apply();
                    sp.edit().putString("mobile",current.getString("mobile")).apply();
                    sp.edit().putString("image",current.getString("image")).apply();
                    sp.edit().putString("password",current.getString("password")).apply();
                    sp.edit().putString("countryid",current.getString("countryid")).apply();
                    sp.edit().putString("busname",current.getString("busname")).apply();
                    // Only the exact string "yes" leads to Dashboard; any other value sends the
                    // user to referral-code verification.
                    String referdone = current.getString("referdone");
                    if (referdone.equals("yes"))
                        startActivity(new Intent(getApplicationContext(), Dashboard.class));
                    else
                        startActivity(new Intent(getApplicationContext(), Refercodeverification.class));
                    // Closing Login keeps Back from returning to the sign-in form.
                    finish();
                } else {
                    // Any result other than "Success" shows the inline error and keeps the user on
                    // this screen.
                    findViewById(R.id.error).setVisibility(View.VISIBLE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(getApplicationContext(), "Error with Server", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
