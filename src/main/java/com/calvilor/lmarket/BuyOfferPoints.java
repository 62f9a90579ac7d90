package com.calvilor.lmarket;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import java.util.HashMap;

/**
 * Asks to buy offer points: the points wanted and the payment reference go to buypoints.php,
 * which only records a pending request. Nothing is credited here; the reply is shown.
 */
public class BuyOfferPoints extends AppCompatActivity {

    EditText points, reference;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_offer_points);
        setTitle("Buy Offer Points");
        points = findViewById(R.id.points);
        reference = findViewById(R.id.reference);

        findViewById(R.id.buy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean ischeckd = true;
                if (points.getText().toString().equals("")) {
                    points.setError("Required");
                    ischeckd = false;
                }
                if (reference.getText().toString().equals("")) {
                    reference.setError("Required");
                    ischeckd = false;
                }
                if (ischeckd) {
                    if (Resultdialog.isNetworkAvailable(BuyOfferPoints.this)) {
                        new buypoints().execute();
                    } else {
                        Toast.makeText(BuyOfferPoints.this, "No Internet", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    private class buypoints extends AsyncTask<Void, Void, Void> {
        ProgressDialog pd;
        HashMap<String, String> map = new HashMap<>();
        String result;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(BuyOfferPoints.this);
            pd.setMessage("Please wait");
            pd.setCancelable(false);
            pd.show();
            map.put("userid", getSharedPreferences("pref", MODE_PRIVATE).getString("id", ""));
            map.put("points", points.getText().toString());
            map.put("reference", reference.getText().toString());
        }

        @Override
        protected Void doInBackground(Void... voids) {
            result = new ServiceHandler().getData(getResources().getString(R.string.url) + "buypoints.php", map);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (pd.isShowing()) {
                pd.dismiss();
            }
            Resultdialog.showdialog(result, BuyOfferPoints.this);
        }
    }
}
