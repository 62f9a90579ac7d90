/*
 * Loads the signed-in user's ad credits in the background and lists them. onCreate starts the task
 * only when Resultdialog.isNetworkAvailable returns true, and otherwise just toasts. onPreExecute
 * shows a blocking progress dialog and fills the request map with the stored user id.
 * doInBackground posts that map and parses the data array into title/coins/time maps.
 * onPostExecute closes the dialog and hands those maps to the adapter, which binds one row per
 * map.
 */
package com.calvilor.lmarket;

import android.os.AsyncTask;
import android.os.Bundle;
import android.app.ProgressDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The coins credited to the user for the ads seen (recorded by fetchad.php), from
 * getadtransactions.php.
 */
public class TransactionAds extends AppCompatActivity {

    ListView list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaction_ads);
        setTitle("Ads Transactions");
        list = findViewById(R.id.list);
        // When the adapter holds no rows, the list shows the R.id.empty view instead, which is how
        // a failed or empty load looks.
        list.setEmptyView(findViewById(R.id.empty));

        if (Resultdialog.isNetworkAvailable(this)) {
            new gettransactions().execute();
        } else {
            Toast.makeText(this, "No Internet", Toast.LENGTH_SHORT).show();
        }
    }

    private class gettransactions extends AsyncTask<Void, Void, Void> {
        ProgressDialog pd;
        HashMap<String, String> map = new HashMap<>();
        ArrayList<HashMap<String, String>> arr = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(TransactionAds.this);
            pd.setMessage("Please wait.....");
            pd.setCancelable(false);
            pd.show();
            // Read on the UI thread before doInBackground uses the map; with no stored id, an
            // empty string is sent.
            map.put("userid", getSharedPreferences("pref", MODE_PRIVATE).getString("id", ""));
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // getData returns "" on any failure, and new JSONObject("") then throws JSONException,
            // caught below, which leaves arr empty.
            String result = new ServiceHandler().getData(getResources().getString(R.string.url) + "getadtransactions.php", map);
            try {
                JSONArray array = new JSONObject(result).getJSONArray("data");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jo = array.getJSONObject(i);
                    HashMap<String, String> m = new HashMap<>();
                    m.put("title", jo.getString("title"));
                    m.put("coins", jo.getString("coins"));
                    m.put("time", jo.getString("time"));
                    arr.add(m);
                }
            } catch (JSONException e) {
                // A malformed entry stops parsing there: entries before it are kept and later ones
                // are dropped.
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
            // The adapter keeps a reference to arr itself, not a copy.
            list.setAdapter(new Customlistview(arr));
        }
    }

    private class Customlistview extends BaseAdapter {
        ArrayList<HashMap<String, String>> ar;

        Customlistview(ArrayList<HashMap<String, String>> ar) {
            this.ar = ar;
        }

        @Override
        public int getCount() {
            return ar.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Reuses the recycled row when one is offered and inflates only otherwise. Every view
            // is rebound below, so no stale values carry over.
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.transactionrow, viewGroup, false);
            }
            HashMap<String, String> m = ar.get(i);
            ((TextView) view.findViewById(R.id.note)).setText(m.get("title"));
            ((TextView) view.findViewById(R.id.amount)).setText(m.get("coins"));
            ((TextView) view.findViewById(R.id.time)).setText(m.get("time"));
            // Every entry is a credit, shown like the credit rows of WalletTransaction.
            ((ImageView) view.findViewById(R.id.imageView6)).setImageDrawable(getResources().getDrawable(R.drawable.ic_keyboard_arrow_down_black_24dp));
            return view;
        }
    }
}
