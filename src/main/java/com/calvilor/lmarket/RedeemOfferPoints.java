/*
 * Lets the user turn earned coins into a cash payout request. The balance arrives as the "mycoins"
 * intent extra, and the contact fields are prefilled from the "pref" shared preferences. As coins
 * are typed, a watcher works out the gross amount and the net payout and shows them in two fields.
 * The buy button checks the balance and a 1000-coin minimum, then buyofferpoints posts the request
 * with the net amount and returns to Dashboard on success.
 */
package com.calvilor.lmarket;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

public class RedeemOfferPoints extends AppCompatActivity {

    EditText coins;
    EditText amount;
    EditText finalamount;

    TextInputEditText number;
    TextInputEditText name;
    TextInputEditText email;

    ProgressDialog pd;

    SharedPreferences sp;

    TextView myco;

    String mycoins;

    CheckBox checkbox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        pd = new ProgressDialog(RedeemOfferPoints.this);
        pd.setMessage("Please wait..");
        pd.setCancelable(false);

        setContentView(R.layout.activity_redeem_offer_points);

        // getExtras() is assumed to be non-null. The launching intent must carry "mycoins" as an
        // integer string, because the buy handler parses it with Integer.parseInt.
        mycoins = getIntent().getExtras().getString("mycoins");

        myco = findViewById(R.id.myco);
        checkbox = findViewById(R.id.checkbox);
        coins = findViewById(R.id.coins);
        amount = findViewById(R.id.amount);
        finalamount = findViewById(R.id.finalamount);
        number = findViewById(R.id.number);
        name = findViewById(R.id.name);
        email = findViewById(R.id.email);
        sp = getSharedPreferences("pref",MODE_PRIVATE);
        name.setText(sp.getString("name",""));
        email.setText(sp.getString("email",""));
        number.setText(sp.getString("mobno",""));

        myco.setText(mycoins);


        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        coins.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // When the field is empty, the gross amount shows 0.0. Otherwise the text must
                // parse as a number, or parseDouble throws.
                if(s.length() != 0){
                    double d = Double.parseDouble(s.toString());
                    // Each coin is worth 0.05. For 1234 coins, a = 61.7 and amount shows "61.70";
                    // for 2000 coins, a = 100.0.
                    double a = d*0.05;

                    String formattedString = String.format("%.02f",a);


                    amount.setText(formattedString);

                    // The net payout drops the fraction before taking 10 percent off. For 1234
                    // coins: 61 - 6.1 = 54.9. For 2000 coins: 100 - 10 = 90.0.
                    double b = Math.floor(a) - Math.floor(a)*0.1;

                    finalamount.setText(""+b);

                }else {

                    amount.setText("0.0");
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        findViewById(R.id.buy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mobile number is saved before any check runs, so it is kept even when the
                // request is refused.
                sp.edit().putString("mobno",number.getText().toString()).apply();

                // The balance is checked first, then the 1000-coin minimum. Both comparisons use
                // whole numbers, so the coins text must be an integer string here.
                if(Integer.parseInt(mycoins)>=Integer.parseInt(coins.getText().toString())){
                        if(Integer.parseInt(coins.getText().toString()) < 1000){

                            Toast.makeText(RedeemOfferPoints.this,"Minimum 1000 coins Required",Toast.LENGTH_SHORT).show();
                        }else {
                            // The net value already shown in finalamount is sent as the charge; it
                            // is not recomputed from the coin count.
                            buyofferpoints(finalamount.getText().toString(),coins.getText().toString());
                        }
                }else {

                    Toast.makeText(RedeemOfferPoints.this,"You dont have enough coins", Toast.LENGTH_SHORT ).show();

                }




            }
        });


    }


    /**
     * Posts the payout request as form parameters to the configured base URL plus
     * addredeemrequest.php, with the user id read from shared preferences. The progress dialog
     * shown here is dismissed in onFinish.
     */
    private void buyofferpoints(String paymentcharge,String coinsmine) {

        pd.show();
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("amount",paymentcharge);
        params.put("coins",coinsmine);
        params.put("name",name.getText().toString());
        params.put("email",email.getText().toString());
        params.put("number",number.getText().toString());
        Log.d("coins",coinsmine);
        Log.d("amount",paymentcharge);
        Log.d("userid",getSharedPreferences("pref",MODE_PRIVATE).getString("id",""));
        params.put("userid",getSharedPreferences("pref",MODE_PRIVATE).getString("id",""));
        client.post(getResources().getString(R.string.url) + "addredeemrequest.php", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject responsejson) {
                super.onSuccess(statusCode, headers, responsejson);
                try {
                    // Only a "response" of exactly "success" counts. Any other value keeps the
                    // user on this screen, and a body without the key goes to the JSONException
                    // handler with no message shown.
                    if (responsejson.getString("response").equals("success")) {

                        Toast.makeText(RedeemOfferPoints.this,"Request Added",Toast.LENGTH_SHORT).show();

                        startActivity(new Intent(getApplicationContext(),Dashboard.class));
                        finish();
                    } else {
                        Toast.makeText(RedeemOfferPoints.this, "Please contact Admin", Toast.LENGTH_SHORT).show();

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                // onFinish runs after both success and failure, so the dialog is cleared on either
                // path.
                super.onFinish();
                if (pd.isShowing()){
                    pd.dismiss();
                }
            }
        });
    }
}
