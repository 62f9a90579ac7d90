/*
 * Drives new-user sign-up. On open it launches Google sign-in to prefill the name and e-mail, and
 * it loads the city list for the country id passed in the intent. Tapping sign up with the terms
 * ticked first asks the server whether the username and e-mail are taken. checkusername then
 * validates every field on the UI thread and, only if all pass, stores a signuppojo in the data
 * field and starts the signup task. A "welcome" reply opens Login with the e-mail and password and
 * clears the back stack. The activity's pd dialog is shared by sign-in, checkusername and
 * getcountry.
 */
package com.calvilor.lmarket;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputEditText;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calvilor.lmarket.pojo.signuppojo;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.toptoche.searchablespinnerlibrary.SearchableSpinner;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class user_signup extends AppCompatActivity {
    /**
     * Request code that ties the Google sign-in result back to onActivityResult.
     */
    private  int RC_SIGN_IN=232;
    /**
     * Request code matched in onRequestPermissionsResult.
     */
    private static final int MULTIPLE_PERMISSIONS = 123;
    CheckBox checkbox;
    /**
     * City entries for the spinner. Each getcountry run rebuilds the list from scratch, with a
     * placeholder at index 0.
     */
    ArrayList<String> citiesauto;
    TextView countrycode1;

    /**
     * Form values stored by checkusername once validation passes. signup reads them in
     * onPreExecute, so they must be set before that task starts.
     */
    private signuppojo data;
    TextInputEditText rpass;
    TextInputEditText rmobile;
    TextInputEditText rname;
    TextInputEditText remail;
    TextInputEditText username;
    /**
     * Validation result. It is reset to true at the start of each checkusername post-step and
     * cleared by any failed check.
     */
    boolean flag;
    private GoogleSignInOptions gso;
    private GoogleApiClient mGoogleApiClient;

    Button signup;



    private  ProgressDialog pd;

    SearchableSpinner spinner;
    TextView terms;
    /**
     * Endpoint address shared by checkusername and getcountry. Each sets it in onPreExecute just
     * before its own background step uses it.
     */
    String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.newusersignup);
        spinner=findViewById(R.id.spinner);
        getSupportActionBar().hide();
        // One dialog reused by sign-in, checkusername and getcountry. It must exist before
        // signIn() below shows it.
        pd=new ProgressDialog(user_signup.this);
        pd.setMessage("Please Wait");
        username=findViewById(R.id.username);
        rname=findViewById(R.id.rname);
        remail=findViewById(R.id.remail);
        rmobile=findViewById(R.id.rmobile);
        rpass=findViewById(R.id.rpass);
        signup=findViewById(R.id.signup);
        checkbox=findViewById(R.id.checkbox);
        terms=findViewById(R.id.terms);
        countrycode1=findViewById(R.id.countrycode);
        // The intent must carry extras. "country" is a dialing code shown beside the mobile field
        // and later put in front of the number.
        final String countrycode = getIntent().getExtras().getString("country");
        countrycode1.setText(countrycode);
        terms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getApplicationContext(),Terms.class));
            }
        });
        // Requests an ID token for the web client id, plus the account e-mail.
        gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();
        // enableAutoManage ties the client's connect and disconnect to this activity's lifecycle.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

                    }
                } /* OnConnectionFailedListener */)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();
        // Sign-in starts at once on open so the e-mail and name can be prefilled.
        signIn();

        // The city list is loaded only if the network is up now. Otherwise the spinner gets no
        // adapter until sign up is tapped.
        if(Resultdialog.isNetworkAvailable(this))
        {
            new getcountry().execute();
        }
        else
        {
            Toast.makeText(getApplicationContext(), "No Internet", Toast.LENGTH_SHORT).show();
        }
        signup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With an e-mail present, the server check runs. With none, Google sign-in is
                // offered again to fill it.
                if(checkbox.isChecked())
                {

                    if(!remail.getText().toString().equals("")) {

                            if (Resultdialog.isNetworkAvailable(user_signup.this)) {
                                new checkusername().execute();
                            } else {
                                Toast.makeText(getApplicationContext(), "No Internet", Toast.LENGTH_SHORT).show();
                            }

                    }
                    else
                    {

                        signIn();

                    }
                }
                else
                {
                    Toast.makeText(user_signup.this, "Please Select Terms And Condition", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * Shows the shared dialog and opens the Google account picker. onActivityResult dismisses the
     * dialog.
     */
    private void signIn() {
        pd.show();
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        startActivityForResult(signInIntent, RC_SIGN_IN);

    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        Log.d("adsad", requestCode+"");

        // The dialog is closed for every returning result, including a cancelled sign-in.
        if(pd.isShowing())
        {
            pd.dismiss();
        }

        if (requestCode == RC_SIGN_IN) {
            Log.d("adsad", "incode");
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                // getResult throws ApiException when sign-in failed or was cancelled, and then the
                // fields stay as they were.
                GoogleSignInAccount account = task.getResult(ApiException.class);
                remail.setText(account.getEmail());
                rname.setText(account.getDisplayName());
                Log.d("email", account.getEmail());
                // Only the e-mail and name are needed, so the Google session is dropped right away
                Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(
                        new ResultCallback<Status>() {
                            @Override
                            public void onResult(@NonNull Status status) {

                            }
                        });

            } catch (ApiException e) {
                e.printStackTrace();
            }
        }
    }
    public static boolean isValidEmail(CharSequence target) {
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the MULTIPLE_PERMISSIONS request is handled, and a denial shows an explanation
        // dialog.
        switch (requestCode) {
            case MULTIPLE_PERMISSIONS: {
                if (grantResults.length > 0
                        && grantResults[0]
                        == PackageManager.PERMISSION_GRANTED) {

                } else if (grantResults[0]
                        != PackageManager.PERMISSION_GRANTED) {

                    showdialog("This persmission is needed to Make your Signup Easy by Fetching your Email.", this);
                }
            }
        }
    }

    /**
     * Shows the alert layout with the given message. button4 closes the dialog and finishes the
     * activity, while the ask button only closes the dialog.
     */
    public void showdialog(String message, Context context) {
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.alert);
        dialog.setCancelable(true);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView textView = (TextView) dialog.findViewById(R.id.points);
        textView.setText(message);
        dialog.findViewById(R.id.button4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                finish();

            }
        });

        dialog.findViewById(R.id.ask).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

            }
        });


        dialog.show();
    }

    /**
     * Lets the user pick one of the given addresses into the e-mail field. The dialog cannot be
     * cancelled, so it closes only when an item is chosen.
     */
    public void showdialoglist(final ArrayList<String> emailid) {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.alert1);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        final ListView listView = (ListView) dialog.findViewById(R.id.list);

        ArrayAdapter arrayAdapter = new ArrayAdapter(getApplicationContext(), R.layout.simple_list_item_1, R.id.text1, emailid);
        listView.setAdapter(arrayAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                        remail.setText(emailid.get(pos));
                        dialog.dismiss();

            }
        });
        dialog.show();


    }
    /**
     * Posts the validated form held in data to the signup endpoint behind its own progress dialog,
     * which shadows the activity's pd.
     */
    private class signup extends AsyncTask<Void, Void, Void> {
        ProgressDialog pd;
        HashMap<String, String> map = new HashMap<>();
        String result;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(user_signup.this);
            pd.setMessage("Please wait");
            pd.show();
            // data is filled by checkusername just before this task is started.
            map.put("name",data.getName());
            map.put("username",data.getUsername());
            map.put("password",data.getPass());
            map.put("city",data.getCity());
            // The mobile value already carries the country code in front.
            map.put("number",data.getMobile());
            map.put("email",data.getEmail());
            map.put("country",data.getCountryname());
        }

        @Override
        protected Void doInBackground(Void... voids) {
            ServiceHandler serviceHandler = new ServiceHandler();
            String url = getResources().getString(R.string.url) + "signup.php";
            result = serviceHandler.getData(url, map);

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);


            if (pd.isShowing()) {
                pd.dismiss();
            }

            Toast.makeText(user_signup.this, result, Toast.LENGTH_SHORT).show();
            // Only the exact reply "welcome" counts as success. Any other text is just shown in
            // the toast above.
            if(result.equals("welcome"))
            {
                // The new-task and clear-task flags leave Login as the only screen, and the e-mail
                // and password are handed over to it.
                startActivity(new Intent(getApplicationContext(),Login.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK).putExtra("email",data.getEmail()).putExtra("password",data.getPass()));

            }
        }


    }
    /**
     * Asks the server whether the entered username and e-mail already exist. It then validates the
     * whole form on the UI thread and starts signup only if every check passes.
     */
    private class checkusername extends AsyncTask<Void, Void, Void> {
        HashMap<String, String> map = new HashMap<>();
        String checkemail;
        String checkusername;
        String res;
        @Override
        protected void onPreExecute() {
         // Sets the shared url field, which doInBackground below reads.
         url=getResources().getString(R.string.url) + "checkusernameandemail.php";
            super.onPreExecute();
            map.put("username",username.getText().toString());
            // The email is lowercased here and again when the form is sent, so the check matches
            // what gets stored.
            map.put("email",remail.getText().toString().toLowerCase());
            // This is the activity's shared dialog, made non-cancelable while the check runs.
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            ServiceHandler serviceHandler = new ServiceHandler();
            // The reply is parsed as a JSON object whose "email" and "username" values are "yes"
            // when the value is taken.
            res = serviceHandler.getData(url, map);

            try {
            JSONObject jsonObject=new JSONObject(res);
             checkemail=jsonObject.getString("email");
            checkusername=jsonObject.getString("username");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if(pd.isShowing())
            {
                pd.dismiss();
            }
            // Every check below runs even after one fails, so all field errors show at once. The
            // flag ends true only if no check cleared it.
            flag=true;
            // The constant comes first, so a null check value simply counts as not taken.
            if("yes".equals(checkemail))

            {
                flag=false;
                remail.setError("Already Exists");
            }
            if (!isValidEmail(remail.getText().toString())) {
                flag=false;
               remail.setError("Enter Valid Email");
            }
            if("yes".equals(checkusername))

            {
                flag=false;
                username.setError("Already Exists");
            }
            if(rname.getText().toString().equals(""))
            {
				flag=false;
				rname.setError("Required");
            }
            if(username.getText().toString().equals(""))
            {

				flag=false;
				username.setError("Required");
            }
            // With no network when the screen opened the city list was never loaded, so it is
            // loaded now.
            if(spinner.getAdapter()==null)
            {
                flag=false;
                new getcountry().execute();
            }
            else if(spinner.getSelectedItem().toString().equals(""))
            {
                flag=false;
                Toast.makeText(user_signup.this, "Please select city", Toast.LENGTH_SHORT).show();
            }
            if(rmobile.getText().toString().equals(""))
            {
                flag=false;
                rmobile.setError("Required");
            }
            if(remail.getText().toString().equals(""))
            {
                flag=false;
                remail.setError("Required");
            }
            if(rpass.getText().toString().equals(""))
            {
				flag=false;
				rpass.setError("Required");
            }
            // Position 0 is the placeholder that getcountry always adds first, so it is not a real
            // city; with no list yet nothing is selected (-1).
            if(spinner.getSelectedItemPosition()<=0)
            {
                flag=false;
                Toast.makeText(user_signup.this, "Please select your city", Toast.LENGTH_SHORT).show();
            }
            // The form is copied into data only now, right before signup reads it.
            if(flag)
            {
                signuppojo signuppojo = new signuppojo();
                signuppojo.setName(rname.getText().toString());
                signuppojo.setUsername(username.getText().toString());
                signuppojo.setCity(spinner.getSelectedItem().toString());
                signuppojo.setEmail(remail.getText().toString().toLowerCase());
                // For example, code "+1" and number "5550100" give "+15550100".
                signuppojo.setMobile(countrycode1.getText().toString()+rmobile.getText().toString());
                signuppojo.setPass(rpass.getText().toString());
                // The country name comes from the intent extras, not from the form.
                signuppojo.setCountryname(getIntent().getExtras().getString("countryname"));
                data=signuppojo;
                if (Resultdialog.isNetworkAvailable(user_signup.this)) {
                    new signup().execute();

                } else {
                    Toast.makeText(getApplicationContext(), "No Internet", Toast.LENGTH_SHORT).show();
                }

            }

        }


    }
    /**
     * Loads the cities for the country id in the intent extras into citiesauto, then sets them as
     * the spinner's adapter.
     */
    private class getcountry extends AsyncTask<Void, Void, Void> {
        String res;

        @Override
        protected void onPreExecute() {
            url=getResources().getString(R.string.url) + "getcities.php";
            super.onPreExecute();
            // A fresh list is made on each run, so a reload does not duplicate entries.
            citiesauto = new ArrayList<>();
            pd.setIndeterminate(true);
            citiesauto.add("Please select your city");
            pd.setCancelable(false);
            pd.show();
        }
        @Override

        protected Void doInBackground(Void... voids) {
            ServiceHandler serviceHandler = new ServiceHandler();
            HashMap<String,String> map = new HashMap<>();
            // The "id" extra selects the country whose cities are fetched.
            map.put("id",getIntent().getExtras().getString("id"));
            res = serviceHandler.getData(url,map);
            try {
                JSONObject jsonObject = new JSONObject(res);
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                for (int i = 0; i < jsonArray.length(); i++) {


                    JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                    // Each entry is city and state joined by a comma: city "A" and state "B" give
                    // "A,B".
                    citiesauto.add(jsonObject1.getString("cities")+","+jsonObject1.getString("states"));


                }
            } catch (JSONException e) {

                // If the reply cannot be parsed, the entries read so far are kept, so at least the
                // placeholder remains.
                e.printStackTrace();
            }


            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);


            if (pd.isShowing()) {
                pd.dismiss();
            }

            // The adapter is set even when no city was loaded. The spinner then holds only the
            // placeholder, and the position check in checkusername keeps blocking sign-up.
            ArrayAdapter arrayAdapter=new ArrayAdapter(getApplicationContext(),R.layout.simple_list_item_1,citiesauto);
            spinner.setAdapter(arrayAdapter);

        }
    }

}
