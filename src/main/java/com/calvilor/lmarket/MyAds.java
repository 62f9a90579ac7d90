/*
 * Lists the signed-in user's offers in a two-column grid and lets the user switch each one between
 * active and deleted. onCreate sets up the grid and the shared AsyncHttpClient and calls
 * fetchproduct. fetchproduct posts the user id, fills arrayList from the data array and binds
 * CustomRecycle. Each switch toggle goes through changestatus, which changes arrayList only after
 * the server reports success. One ProgressDialog is shown for each request and dismissed in that
 * request's onFinish.
 */
package com.calvilor.lmarket;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.Toast;

import com.calvilor.lmarket.pojo.Adspojo;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyAds extends AppCompatActivity {
    RecyclerView list;
    /**
     * Shared by fetchproduct and changestatus. Each shows it and dismisses it in its handler's
     * onFinish, which runs after both success and failure.
     */
    ProgressDialog pd;

    AsyncHttpClient client;

    ImageView productimage;

    /**
     * Ads in server order. Indexes here are the adapter positions, and changestatus writes the new
     * status back by that index.
     */
    ArrayList<Adspojo> arrayList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_ads);

        list = (RecyclerView) findViewById(R.id.list);

        pd = new ProgressDialog(MyAds.this);
        pd.setMessage("Please wait");

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        arrayList = new ArrayList<>();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        // Two columns, scrolling vertically, not reversed.
        GridLayoutManager layoutManager = new GridLayoutManager(getApplicationContext(), 2, GridLayoutManager.VERTICAL, false);
        list.setLayoutManager(layoutManager);
        productimage = (ImageView) findViewById(R.id.productimage);

        client = new AsyncHttpClient();

        fetchproduct();


    }

    private void fetchproduct() {
        pd.show();
        RequestParams params = new RequestParams();
        // The user id comes from the pref preferences file; an empty string is sent if none is
        // stored.
        params.put("userid", getSharedPreferences("pref", MODE_PRIVATE).getString("id", ""));

        Log.d("userid", getResources().getString(R.string.url) + "getmyoffers.php?userid" + getSharedPreferences("pref", MODE_PRIVATE).getString("id", ""));
        client.post(getResources().getString(R.string.url) + "getmyoffers.php", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                Log.d("res", response.toString());

                try {
                    // Entries are only read when response equals success. Any other value shows a
                    // retry toast and leaves the grid as it is.
                    if (response.getString("response").equals("success")) {
                        JSONArray array = response.getJSONArray("data");

                        for (int i = 0; i < array.length(); i++) {
                            JSONObject jsonObject = array.getJSONObject(i);

                            Adspojo adspojo = new Adspojo();

                            adspojo.setAdid(jsonObject.getString("id"));
                            adspojo.setStatus(jsonObject.getString("status"));
                            adspojo.setBustitle(jsonObject.getString("advtitle"));

                            // The image is stored as a full url, built from the base url, images/
                            // and the file name, so binding can load it directly.
                            adspojo.setImage(getResources().getString(R.string.url) + "images/" + jsonObject.getString("image"));

                            arrayList.add(adspojo);
                        }

                        // The adapter is created only after the whole array is read. If a parse
                        // error stops the loop part way, the entries already added stay in
                        // arrayList, but this call binds no adapter.
                        CustomRecycle recycle = new CustomRecycle();

                        list.setAdapter(recycle);


                    } else {
                        Toast.makeText(MyAds.this, "Please try again", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (pd.isShowing())
                    pd.dismiss();
            }
        });
    }

    private class CustomRecycle extends RecyclerView.Adapter<Viewholder> {

        @NonNull
        @Override
        public Viewholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = getLayoutInflater().inflate(R.layout.myofferrow, parent, false);
            return new Viewholder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull Viewholder viewholder, final int position) {
            Adspojo adspojo = arrayList.get(position);


            Picasso.get().load(adspojo.getImage()).into(viewholder.image);
            // a recycled holder still carries the listener of its previous item
            viewholder.switch2.setOnCheckedChangeListener(null);
            // The switch is on only for status active; every other status shows it off.
            if (arrayList.get(position).getStatus().equals("active")) {
                viewholder.switch2.setChecked(true);
            } else {
                viewholder.switch2.setChecked(false);

            }
            // A deleted ad gets a disabled switch with no listener, so once an ad becomes deleted
            // it can't be turned back on from this screen.
            if (!arrayList.get(position).getStatus().equals("deleted")) {
                viewholder.switch2.setEnabled(true);
                viewholder.switch2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Turning the switch on asks for active and turning it off asks for
                        // deleted. The position captured at bind time picks the item.
                        if (isChecked) {
                            changestatus(arrayList.get(position).getAdid(), "active", position);
                        } else {
                            changestatus(arrayList.get(position).getAdid(), "deleted", position);

                        }
                    }
                });
            } else {
                viewholder.switch2.setEnabled(false);
            }

        }

        @Override
        public int getItemCount() {
            return arrayList.size();
        }

    }

    /**
     * Holds the image and switch of one myofferrow view, so onBindViewHolder can use them without
     * looking them up again.
     */
    private class Viewholder extends RecyclerView.ViewHolder {
        ImageView image;
        Switch switch2;

        public Viewholder(View itemView) {
            super(itemView);

            image = (ImageView) itemView.findViewById(R.id.image);
            switch2 = (Switch) itemView.findViewById(R.id.switch2);

        }
    }

    /**
     * Posts the ad id and new status to changestatusoffer.php. Only on success is the local status
     * updated; on failure the server text is shown. The list is rebound either way.
     */
    private void changestatus(String adid, final String status, final int position) {
        pd.show();
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("id", adid);
        params.put("status", status);
        Log.d("id", adid);

        client.post(getResources().getString(R.string.url) + "changestatusoffer.php", params, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(MyAds.this, responseString, Toast.LENGTH_SHORT).show();
                // The rebind puts the switch back to the unchanged status.
                list.getAdapter().notifyDataSetChanged();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Toast.makeText(MyAds.this, responseString, Toast.LENGTH_SHORT).show();

                // status is the value that was requested, so the local item now matches what was
                // sent. The rebind then applies the on, off and enabled rules to it.
                arrayList.get(position).setStatus(status);

                list.getAdapter().notifyDataSetChanged();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (pd.isShowing())
                    pd.dismiss();
            }
        });
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow in the action bar closes this activity; every item is still passed on to
        // the superclass.
        if (android.R.id.home == item.getItemId()) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
