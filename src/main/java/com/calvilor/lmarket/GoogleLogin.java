/*
 * Signs the user in with a Google account and registers them with the app server, storing the
 * returned profile in the "pref" preferences. onCreate goes straight to Dashboard when an "id" is
 * already stored; otherwise the sign-in button shows a progress dialog and launches Google's
 * sign-in intent. onActivityResult hands the account's email and name to checkemail, then signs
 * out of the Google client. checkemail posts to googlelogin.php, saves the user record, and either
 * routes to Dashboard or Refercodeverification or first asks for a city through showalert, whose
 * choice updatecity posts to updatecity.php before routing. The stored "id" is what later launches
 * check to skip this screen.
 */
package com.calvilor.lmarket;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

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
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.toptoche.searchablespinnerlibrary.SearchableSpinner;

import cz.msebera.android.httpclient.Header;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoogleLogin extends AppCompatActivity {

    /**
     * Request code that ties signIn's startActivityForResult to the branch in onActivityResult.
     */
    private int RC_SIGN_IN = 123;
private  String firstname;
private String lastname;
    private GoogleSignInOptions gso;

    private GoogleApiClient mGoogleApiClient;
    private SharedPreferences sp;
    private String imgurl;
    private ArrayList<String> citiesauto;
    ProgressDialog pd;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.google_login);

        sp = getSharedPreferences("pref", MODE_PRIVATE);

        // An "id" is written only after a successful server login in checkemail, so its presence
        // skips sign-in.
        if (sp.contains("id")) {
            Intent i = new Intent(getApplicationContext(), Dashboard.class);
            startActivity(i);
            finish();
        }

        // Configure Google Sign In
        gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();

        // enableAutoManage ties the client's connect and disconnect to this activity's lifecycle.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
        .enableAutoManage(this, new GoogleApiClient.OnConnectionFailedListener() {
            @Override
            public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
                // An unresolvable error has occurred and Google APIs (including Sign-In) will not
                // be available.
            }
        })
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();

        findViewById(R.id.signin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                signIn();
            }
        });

        // Shown in signIn and dismissed either in checkemail's onFinish or when the sign-in result
        // throws.
        pd = new ProgressDialog(GoogleLogin.this);
        pd.setMessage("Please wait.");

    }

    private void signIn() {
        // Stays visible from the Google picker until the server responds.
        pd.show();
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.d("adsad",""+requestCode);

        // Result returned from launching the Intent from GoogleSignInApi.getSignInIntent(...);
        if (requestCode == RC_SIGN_IN) {
            Log.d("adsad","incode");
            // getResult throws ApiException when sign-in was cancelled or failed; the dialog is
            // then dismissed and nothing else happens.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                GoogleSignInAccount account = task.getResult(ApiException.class);

                // The server request runs asynchronously, so the statements below run before its
                // reply arrives.
                checkemail(account.getEmail(),account.getDisplayName());
                Log.d("email",account.getEmail());
                firstname=(account.getGivenName());
                lastname=(account.getFamilyName());
                if (account.getPhotoUrl()!=null){
                    this.imgurl=String.valueOf(account.getPhotoUrl());
                }
                // The app tracks its session through the stored "id", not the Google client, which
                // is signed out once the account has been read.
                signout();

            } catch (ApiException e) {
                e.printStackTrace();
                pd.dismiss();
            }
        }


    }

    /**
     * Builds the city dialog; the Done button's enabled state follows the checkbox through the
     * listener below.
     */
    private void showalert(final String email, final String referdone) {
        AlertDialog.Builder alert = new AlertDialog.Builder(GoogleLogin.this);
        final View view = getLayoutInflater().inflate(R.layout.cityalert, null);
        citiesauto = new ArrayList<>();
        // Placeholder at index 0 that the Done handler rejects.
        citiesauto.add("select city");
        CheckBox checkbox = view.findViewById(R.id.checkbox);
        final SearchableSpinner spinner = view.findViewById(R.id.spinner);

        alert.setView(view);


        checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    view.findViewById(R.id.done).setEnabled(true);
                } else {
                    view.findViewById(R.id.done).setEnabled(false);
                }
            }
        });

        final AlertDialog dialog = alert.create();

        try {
            JSONObject citiesJson = new JSONObject(loadJSONFromAsset());
            JSONArray jsonArray = citiesJson.getJSONArray("data");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                // Each entry is "city,state" from the asset's "data" array, for example "A" and
                // "B" give "A,B".
                citiesauto.add(jsonObject.getString("cities") + "," + jsonObject.getString("states"));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        spinner.setAdapter(new ArrayAdapter(getApplicationContext(), R.layout.simple_list_item_1, citiesauto));

        view.findViewById(R.id.done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Comparing with the placeholder text blocks submission until a real city is
                // picked.
                if (spinner.getSelectedItem().toString().equals("select city")) {
                    Toast.makeText(GoogleLogin.this, "Please select city", Toast.LENGTH_SHORT).show();
                } else {
                    dialog.dismiss();
                    updatecity(email, spinner.getSelectedItem().toString(),referdone);
                }
            }
        });
        dialog.show();
    }

    /**
     * Posts the chosen city; on success it stores the city and routes by referdone, finishing only
     * on the Dashboard path so this activity stays behind Refercodeverification.
     */
    private void updatecity(final String email, final String city, final String referdone) {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("email", email);

        params.put("city", city);

        client.post(getResources().getString(R.string.url) + "updatecity.php", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    // Matched case-sensitively against lowercase "success".
                    if (response.getString("response").equals("success")) {
                        sp.edit().putString("city", city).apply();

                        if (referdone.equals("yes")){
                            startActivity(new Intent(getApplicationContext(), Dashboard.class));
                            finish();
                        }
                        else {
                            startActivity(new Intent(getApplicationContext(), Refercodeverification.class));
                        }


                    } else {
                        Toast.makeText(GoogleLogin.this, "some error", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void checkemail(final String email, final String displayname) {

        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();

        params.put("email", email);
        // Device token from the "DeviceToken" preferences, or an empty string if none is stored.
        params.put("token", getSharedPreferences("DeviceToken", MODE_PRIVATE).getString("token", ""));
        params.put("name",displayname);
        client.post(getResources().getString(R.string.url) + "googlelogin.php", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    // This endpoint's success value is matched as "Success", with a capital S.
                    if (response.getString("response").equals("Success")) {

                        SharedPreferences.Editor editor = sp.edit();
                        JSONArray array = response.getJSONArray("data");
                        // The first element of "data" is taken as the user record.
                        editor.putString("id", array.getJSONObject(0).getString("userid"));
                        editor.putString("email", array.getJSONObject(0).getString("email"));
                        editor.putString("displayName", displayname);
                        // commit writes synchronously, so "id" is saved before any navigation; the
                        // apply calls below add the remaining fields and rewrite "email" with the
                        // record's value.
                        editor.commit();

                        JSONObject user = array.getJSONObject(0);
                        sp.edit().putString("refercode", user.getString("refercode")).apply();
                        sp.edit().putString("username", displayname).apply();
                        sp.edit().putString("name", user.getString("username")).apply();
                        sp.edit().putString("email", user.getString("email")).apply();
                        sp.edit().putString("city", user.getString("city")).apply();
                        sp.edit().putString("mobile", user.getString("mobile")).apply();
                        sp.edit().putString("image", user.getString("image")).apply();
                        sp.edit().putString("countryid", "101").apply();
                        sp.edit().putString("busname", user.getString("busname")).apply();
                        // With askforcity "yes", routing waits until updatecity succeeds;
                        // otherwise it routes now by referdone and finishes.
                        if (response.getString("askforcity").equals("yes")){
                            showalert(email,user.getString("referdone"));
                        }else {
                            if (user.getString("referdone").equals("yes")){
                                startActivity(new Intent(getApplicationContext(), Dashboard.class));
                            }else {
                                startActivity(new Intent(getApplicationContext(), Refercodeverification.class));
                            }
                            finish();
                        }

                    } else {
                        Toast.makeText(GoogleLogin.this, "failed", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (pd.isShowing()) {
                    pd.dismiss();
                }
            }
        });
    }


    /**
     * Reads the whole india.json asset into a UTF-8 string, sizing the buffer from available();
     * returns null on IOException.
     */
    public String loadJSONFromAsset() {
        String json = null;
        try {
            InputStream is = getAssets().open("india.json");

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

    /**
     * The result callback is empty, so sign-out completes without any follow-up.
     */
    public void signout(){
        Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(
                new ResultCallback<Status>() {
                    @Override
                    public void onResult(@NonNull Status status) {
                    }
                });
    }
}
