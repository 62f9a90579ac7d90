/*
 * Loads the offer categories for the stored user and lists their titles. onCreate sets up the list
 * and calls fetchpagedata, which posts the user id and fills offertypes from the reply. The
 * adapter is attached only after a reply whose message is "success", so until then the list has no
 * adapter and shows nothing. Tapping a title opens AdsView with that category's id, and the Up
 * button closes this screen.
 */
package com.calvilor.lmarket;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareofferList extends AppCompatActivity {

    RecyclerView list;
    /**
     * One client instance is created in onCreate and used for the category request.
     */
    AsyncHttpClient client;
    /**
     * Filled once from the server reply and read by the adapter for titles and ids.
     */
    private ArrayList<pojotwo> offertypes;
    ProgressDialog pd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shareoffer_list);
        list = findViewById(R.id.list);
        client = new AsyncHttpClient();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        pd = new ProgressDialog(this);
        offertypes = new ArrayList<>();
        LinearLayoutManager llm = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        list.setLayoutManager(llm);
        fetchpagedata();
    }

    private void fetchpagedata() {
        pd.show();
        RequestParams rp = new RequestParams();
        rp.put("userid", getSharedPreferences("pref", MODE_PRIVATE).getString("id", ""));
        client.post(getResources().getString(R.string.url) + "getoffercategories.php", rp, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    // Any other message, or a missing field, leaves the list without an adapter
                    // and shows no message to the user.
                    if (response.getString("message").equals("success")) {
                        JSONArray array = response.getJSONArray("offertypes");
                        for (int i = 0; i < array.length(); i++) {
                            pojotwo p = new pojotwo();
                            p.setId(array.getJSONObject(i).getString("offerid"));
                            p.setTitle(array.getJSONObject(i).getString("title"));
                            offertypes.add(p);
                        }
                        // The adapter is created after offertypes is filled, so the first layout
                        // already shows every category.
                        CustomRecycleview cv = new CustomRecycleview();
                        list.setAdapter(cv);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Runs after success or failure, so the dialog always closes once the request
                // ends.
                if (pd.isShowing()) {
                    pd.dismiss();
                }
            }
        });
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Respond to the action bar's Up/Home button
        if (android.R.id.home == item.getItemId()) {
            // Finishing returns to the previous screen; super then does its default handling.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private class CustomRecycleview extends RecyclerView.Adapter<Viewholder> {

        @NonNull
        @Override
        public Viewholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = getLayoutInflater().inflate(R.layout.offerlistrow, parent, false);
            return new Viewholder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull Viewholder viewholder, final int position) {
            // position is the one given at bind time; it stays correct here because offertypes
            // does not change after loading.
            viewholder.title.setText(offertypes.get(position).getTitle());
            viewholder.title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The category id is passed under the key "offeertype", which AdsView has to
                    // read with that exact spelling.
                    startActivity(new Intent(getApplicationContext(), AdsView.class).putExtra("offeertype", offertypes.get(position).getId()));
                }
            });
        }

        @Override
        public int getItemCount() {
            return offertypes.size();
        }
    }

    private class Viewholder extends RecyclerView.ViewHolder {
        TextView title;

        public Viewholder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
        }
    }
}
