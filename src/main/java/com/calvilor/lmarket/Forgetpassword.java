/*
 * Lets a user ask the server for a password reset by email. The button first checks for a network
 * connection through Resultdialog, then starts an AsyncTask. The task shows a progress dialog,
 * posts the typed email to forgotpassword.php off the UI thread, and then reacts to the reply
 * text. Two known failure replies reveal the error view, and any other reply is shown as a toast.
 */
package com.calvilor.lmarket;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import java.util.HashMap;

public class Forgetpassword extends AppCompatActivity {
    TextInputEditText email;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgetpassword);
        email=findViewById(R.id.email);
        getSupportActionBar().hide();
        findViewById(R.id.button3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no connection no task is started; the user only sees a toast.
                if (Resultdialog.isNetworkAvailable(Forgetpassword.this)) {
                    // A fresh task is built on every click, since one AsyncTask instance can
                    // execute only once.
                    new servicecall(email.getText().toString()).execute();
                } else {
                    Toast.makeText(getApplicationContext(), "No Internet", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private class servicecall extends AsyncTask<Void, Void, Void> {
        ProgressDialog pd;
        String emailAddress;
        public servicecall(String emailAddress) {
            this.emailAddress = emailAddress;
        }
        HashMap<String, String> map = new HashMap<String, String>();
        String res;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(Forgetpassword.this);
            pd.setMessage("Please wait");
            pd.show();
            // The map is filled on the UI thread before doInBackground reads it, so the request
            // carries a single "email" entry.
            map.put("email", emailAddress);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // res is written here on the worker thread and read in onPostExecute, which AsyncTask
            // runs on the UI thread after this returns.
            res = new ServiceHandler().getData(getResources().getString(R.string.url) + "forgotpassword.php", map);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (pd.isShowing()) {
                pd.dismiss();
            }
            // Exact string matches only; any other reply, success included, falls through to the
            // toast.
            if (res.equals("Password could not be sent...") ||res.equals("Email doesnot exist")) {
                findViewById(R.id.error).setVisibility(View.VISIBLE);
            } else {
                Toast.makeText(getApplicationContext(),res,Toast.LENGTH_SHORT).show();
            }
        }
    }
}
