/*
 * Shows one ad at a time from fetchad.php on a single screen. onCreate binds the views and calls
 * fetchproduct. fetchproduct posts the stored user id and the offeertype intent extra, then fills
 * the store logo, product image, store title and city from the first offer. The getnewdata click
 * handler runs fetchnewdata, which sends the same request plus offerid, taken from the last adid,
 * and redraws the same views. Both requests show the pleasewait overlay before posting and hide it
 * three seconds after the reply.
 */
package com.calvilor.lmarket;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calvilor.lmarket.pojo.Adspojo;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdsView extends AppCompatActivity {
    RecyclerView list;
    ArrayList<Adspojo> arrayList;
    /**
     * One client is created in onCreate and serves both requests for the life of the activity.
     */
    AsyncHttpClient client;
    TextView pleasewait;
    ImageView storeimage, productimage;
    TextView storetitle, city, coinstext;
    RelativeLayout sharethis;
    /**
     * Id of the ad shown. The next request sends it as offerid. It stays empty until an offer is
     * read.
     */
    String adid = "";

    /**
     * Views must be bound before fetchproduct runs, because it shows pleasewait at once and its
     * callback writes to the other views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ads_view);
        list = (RecyclerView) findViewById(R.id.list);
        arrayList = new ArrayList<>();
        client = new AsyncHttpClient();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        pleasewait = (TextView) findViewById(R.id.pleasewait);
        storetitle = (TextView) findViewById(R.id.storetitle);
        city = (TextView) findViewById(R.id.city);
        storeimage = (ImageView) findViewById(R.id.storeimage);
        productimage = (ImageView) findViewById(R.id.productimage);
        coinstext = (TextView) findViewById(R.id.coinstext);

        fetchproduct();
    }

    /**
     * First load, sent without offerid. A failed request of either kind, a non-success reply and a
     * JSON error each show a toast and finish the activity.
     */
    private void fetchproduct() {

        pleasewait.setVisibility(View.VISIBLE);
        RequestParams params = new RequestParams();
        // userid falls back to an empty string when the pref file has no id. offeertype is null
        // when the launching intent has no such extra.
        params.put("userid", getSharedPreferences("pref", MODE_PRIVATE).getString("id", ""));
        params.put("offeertype", getIntent().getStringExtra("offeertype"));
        Log.d("userid", getSharedPreferences("pref", MODE_PRIVATE).getString("id", ""));
        client.post(getResources().getString(R.string.url) + "fetchad.php", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    String result = response.getString("response");
                    if (result.equals("success")) {
                        JSONArray array = response.getJSONArray("offers");
                        // Only index 0 of offers is read. An empty array throws at
                        // getJSONObject(0), and the catch closes the activity like a non-success
                        // reply.
                        for (int i = 0; i < 1; i++) {
                            JSONObject object = array.getJSONObject(i);
                            Adspojo adspojo = new Adspojo();
                            adspojo.setAdid(object.getString("id"));
                            adspojo.setBustitle(object.getString("username"));
                            adspojo.setCoins(object.getString("coins"));
                            adspojo.setTitle(object.getString("advtitle"));
                            // Image and logo names become full URLs by prefixing the url string
                            // resource and images/. For example, an image value of a.jpg becomes
                            // the base url followed by images/a.jpg.
                            adspojo.setImage(getResources().getString(R.string.url) + "images/" + object.getString("image"));
                            adspojo.setBusinesslogo(getResources().getString(R.string.url) + "images/" + object.getString("buslogo"));
                            adspojo.setCity(object.getString("city"));
                            adid = adspojo.getAdid();

                            // Picasso loads both pictures asynchronously, so the views may fill in
                            // after the text is set.
                            Picasso.get().load(adspojo.getBusinesslogo()).into(storeimage);
                            Picasso.get().load(adspojo.getImage()).into(productimage);
                            storetitle.setText(adspojo.getBustitle());
                            city.setText(adspojo.getCity());
                        }
                        // On this path the overlay is hidden only after a success reply. The other
                        // paths finish the activity instead.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                pleasewait.setVisibility(View.GONE);
                            }
                        }, 3000);
                    } else {
                        Toast.makeText(AdsView.this, "Please try again", Toast.LENGTH_SHORT).show();
                        finish();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(AdsView.this, "Please try again", Toast.LENGTH_SHORT).show();
                    finish();
                }
            }

            // Adds nothing to the default. In this request the overlay is hidden from onSuccess.
            @Override
            public void onFinish() {

                super.onFinish();
            }

            // Two onFailure overloads cover a failed reply with a text body and one with a JSON
            // body. Both show the same toast and close the activity.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);

                Toast.makeText(AdsView.this, "Please try after sometime!", Toast.LENGTH_SHORT).show();
                finish();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);

                Toast.makeText(AdsView.this, "Please try after sometime!", Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }

    /**
     * Takes the View that a click handler receives and ignores it. Its only job is to start
     * fetchnewdata.
     */
    public void getnewdata(View view) {

        fetchnewdata();
    }

    /**
     * Requests another ad and adds offerid once adid is set. A non-success reply closes the
     * activity.
     */
    private void fetchnewdata() {

        pleasewait.setVisibility(View.VISIBLE);
        RequestParams params = new RequestParams();
        params.put("userid", getSharedPreferences("pref", MODE_PRIVATE).getString("id", ""));
        params.put("offeertype", getIntent().getStringExtra("offeertype"));
        // offerid is left out until an offer has been read. A tap before the first reply therefore
        // sends the same request as the first load.
        if (!adid.equals("")) {
            params.put("offerid", adid);

        }
        Log.d("userid", getSharedPreferences("pref", MODE_PRIVATE).getString("id", ""));
        client.post(getResources().getString(R.string.url) + "fetchad.php", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    String result = response.getString("response");
                    if (result.equals("success")) {
                        JSONArray array = response.getJSONArray("offers");
                        // As in fetchproduct, only offers[0] is read. Each tap replaces what the
                        // same views show rather than adding rows.
                        for (int i = 0; i < 1; i++) {
                            JSONObject object = array.getJSONObject(i);
                            Adspojo adspojo = new Adspojo();
                            adspojo.setAdid(object.getString("id"));
                            adspojo.setBustitle(object.getString("username"));
                            adspojo.setCoins(object.getString("coins"));
                            adspojo.setTitle(object.getString("advtitle"));
                            adspojo.setImage(getResources().getString(R.string.url) + "images/" + object.getString("image"));
                            adspojo.setBusinesslogo(getResources().getString(R.string.url) + "images/" + object.getString("buslogo"));
                            adspojo.setCity(object.getString("city"));
                            adid = adspojo.getAdid();

                            Picasso.get().load(adspojo.getBusinesslogo()).into(storeimage);
                            Picasso.get().load(adspojo.getImage()).into(productimage);
                            storetitle.setText(adspojo.getBustitle());
                            city.setText(adspojo.getCity());
                        }
                    } else {
                        Toast.makeText(AdsView.this, "Please try again", Toast.LENGTH_SHORT).show();
                        finish();
                    }

                } catch (JSONException e) {
                    // Here a JSON error is only logged. The activity stays open with the previous
                    // ad still shown, and onFinish still hides the overlay.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {

                super.onFinish();
                // This handler has no onFailure override. On a failed request the activity stays
                // open and only this delayed hide runs. Because it sits in onFinish, the overlay
                // goes three seconds after success, failure and JSON errors alike.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pleasewait.setVisibility(View.GONE);
                    }
                }, 3000);
            }
        });
    }


}
