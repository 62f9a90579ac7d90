/*
 * Lets a new user enter someone else's referral code. The button rejects the user's own code
 * (stored as "refercode" in the "pref" preferences) and checks connectivity. It then runs
 * refercodeverificationweb, which gathers the code, username and id on the UI thread, sends them
 * to refcodeverification.php in the background and reacts to the plain-text reply. A separate link
 * skips straight to Dashboard.
 */
package com.calvilor.lmarket;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.HashMap;

public class Refercodeverification extends AppCompatActivity {

    TextInputEditText refercode;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refercodeverification);

         refercode= findViewById(R.id.refercode);

        findViewById(R.id.button2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The comparison is exact, so a code that differs only in case or surrounding
                // spaces is still sent to the server.
                if(refercode.getText().toString().equals(getSharedPreferences("pref",MODE_PRIVATE).getString("refercode",""))){
                    Toast.makeText(Refercodeverification.this,"You cant use your own code",Toast.LENGTH_SHORT).show();
                }else {
                    if(Resultdialog.isNetworkAvailable(Refercodeverification.this)){
                        new refercodeverificationweb().execute();
                    }
                    else
                    {
                        Toast.makeText(getApplicationContext(), "No Internet", Toast.LENGTH_SHORT).show();
                    }
                }
            }


        });

        AdView adView = findViewById(R.id.adView);

        AdRequest adRequest1 = new AdRequest.Builder()
                .addTestDevice("YOUR_TEST_DEVICE_ID").build();

        adView.loadAd(adRequest1);

        findViewById(R.id.textView18).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Skipping finishes this screen, so Back does not return to it.
                startActivity(new Intent(getApplicationContext(), Dashboard.class));
                finish();

            }
        });
    }


    /**
     * Map values are read in onPreExecute because it runs on the UI thread, where the views and
     * preferences are touched. doInBackground only performs the request.
     */
    private class refercodeverificationweb extends AsyncTask<Void,Void,Void> {

        String result;
        HashMap<String,String> map = new HashMap<>();

        private ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pd = new ProgressDialog(Refercodeverification.this);
            pd.setIndeterminate(true);
            pd.setCancelable(false);
            pd.show();

            map.put("refercode",refercode.getText().toString());
            map.put("name",getSharedPreferences("pref",MODE_PRIVATE).getString("username",""));
            map.put("userid",getSharedPreferences("pref",MODE_PRIVATE).getString("id",""));


        }

        @Override
        protected Void doInBackground(Void... voids) {

            ServiceHandler sh = new ServiceHandler();
            result = sh.getData(getResources().getString(R.string.url) + "refcodeverification.php",map);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (pd.isShowing()){
                pd.dismiss();
            }

            // The reply is matched against three exact strings. Any other text closes the progress
            // dialog with no feedback.
            if(result.equals("Code is Not Valid")){
                Resultdialog.showdialog("Code is Not Valid",Refercodeverification.this);
            }

            if(result.equals("Success")){
                // Marks referral entry as done by storing "yes" under "referdone", then opens
                // Dashboard without finishing this activity, so it stays on the back stack.
                getSharedPreferences("pref",MODE_PRIVATE).edit().putString("referdone","yes").apply();
                startActivity(new Intent(getApplicationContext(),Dashboard.class));
            }

            if(result.equals("error")){
                Resultdialog.showdialog("Error with Server",Refercodeverification.this);
            }
        }
    }
}
