/*
 * Shows a paged list of sale products in a fragment, with a search box, a banner ad and actions on
 * each product. onCreateView binds the views, empties the activity's container layout and starts
 * the first getdata request. The scroll listener starts another request each time the end of a
 * list longer than nine rows comes into view, moving offset on by ten. getdata parses one page off
 * the UI thread and appends it to offerarray, which Customlistview reads for every row. The search
 * button and each row's view-more link replace the container with GetData or Productview, and the
 * bell runs subscribe, which clears offerarray and reloads from offset zero.
 */
package com.calvilor.lmarket;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calvilor.lmarket.pojo.productpojo;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Megasale extends Fragment {
    ListView list;
    /**
     * All products loaded so far, in server order. getdata appends to it, subscribe clears it, and
     * Customlistview reads it by position.
     */
    ArrayList<productpojo> offerarray;
    /**
     * Item count at which the last page request was started. The scroll listener compares it with
     * the current end position, so reaching the end once starts one request. It goes back to zero
     * when a later page fails or subscribe reloads.
     */
    int preLast = 0;
    /**
     * Start index sent to the server, moved in steps of ten. After each load it is also the
     * selected position, so the list lands on the first row of the newest page.
     */
    int offset = 0;
    String type;
    private EditText filter;
    private InterstitialAd mInterstitialAd;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_view_more, container, false);

        list = view.findViewById(R.id.list);
        offerarray = new ArrayList<>();
        getActivity().setTitle("L Market");
        AdView adView = (AdView) view.findViewById(R.id.adView);
        // Builds a banner request with one registered test device and loads it into the layout's
        // AdView.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("BEB1B1C7EC23C29930EF283A3A38ED27").build();
        adView.loadAd(adRequest);

        // Looks up the activity's container layout, the same id that the transactions below
        // replace into, and removes every child it holds.
        ConstraintLayout container1 = getActivity().findViewById(R.id.container);

        container1.removeAllViews();


        filter = (EditText) view.findViewById(R.id.filter);

        // Pressing done on the keyboard follows the same path as tapping the search button, by
        // simulating a click on it. Returning true marks the action as handled; other actions
        // return false and keep their default behaviour.
        filter.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    view.findViewById(R.id.button).performClick();
                    return true;
                }
                return false;
            }
        });


        view.findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Hides the soft keyboard, using the clicked view's window token.
                if (v != null) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }

                // GetData receives the filter text and the fixed type All through its arguments.
                // The transaction goes on the back stack, so Back returns to this list.
                Bundle bundle = new Bundle();
                bundle.putString("filter", filter.getText().toString());
                bundle.putString("type", "All");
                GetData getData = new GetData();

                getData.setArguments(bundle);

                FragmentTransaction transaction = getFragmentManager().beginTransaction().addToBackStack(null);

                transaction.replace(R.id.container, getData);

                transaction.commit();

            }
        });

        // The first page, at offset 0, is only requested when the network check passes. Otherwise
        // a toast is shown and the list stays empty.
        if (Resultdialog.isNetworkAvailable(getActivity())) {

            new getdata().execute();
        } else {
            Toast.makeText(getActivity(), "No Internet", Toast.LENGTH_SHORT).show();
        }


        list.setOnScrollListener(new AbsListView.OnScrollListener() {

            private int mLastFirstVisibleItem;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                this.mLastFirstVisibleItem = firstVisibleItem;
                // lastItem is one past the last visible position, so it equals totalItemCount only
                // when the final row is on screen. Example: first visible 5, 5 visible and 10 in
                // total give 10 == 10.
                final int lastItem = firstVisibleItem + visibleItemCount;
                if (lastItem == totalItemCount) {
                    // A list of nine rows or fewer never asks for another page, so a short first
                    // page ends paging.
                    if (totalItemCount > 9) {
                        // onScroll keeps firing while the end stays visible. Comparing with
                        // preLast lets only the first of those calls start a request for a given
                        // item count.
                        if (preLast != lastItem) {

                            if (Resultdialog.isNetworkAvailable(getActivity())) {

                                // preLast is set only when a request really starts. With no
                                // network, the next scroll callback at the end tries again.
                                preLast = lastItem;
                                offset = offset + 10;
                                new getdata().execute();
                            } else {
                                Toast.makeText(getActivity(), "No Internet", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
            }
        });
        return view;
    }


    /**
     * Adapter over offerarray. It inflates a new row_product view on every call and wires the
     * row's buttons to the product at that position.
     */
    private class Customlistview extends BaseAdapter {
        @Override
        public int getCount() {
            return offerarray.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = getActivity().getLayoutInflater().inflate(R.layout.row_product, parent, false);

            ImageView productImage = row.findViewById(R.id.imageView19);

            productpojo product = offerarray.get(position);

            TextView name = row.findViewById(R.id.name);
            TextView shopName = row.findViewById(R.id.shopname);

            TextView address = row.findViewById(R.id.address);
            TextView mrp = row.findViewById(R.id.mrp);
            TextView offerPrice = row.findViewById(R.id.offerprice);
            TextView off = row.findViewById(R.id.off);
            TextView viewMore = row.findViewById(R.id.viewmore);
            ImageView bellImage = row.findViewById(R.id.bell);

            // Starts empty. The first comma-separated entry of the product's image field replaces
            // it below, unless that step throws.
            String imageName = "";

            row.findViewById(R.id.inquiryby).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    commanutil.InquiryByWhatsapp(getActivity(), product.getWhatsapp(), product.getBusinessname(), product.getName(), product.getProductcode());
                }
            });


            name.setText(product.getName());
            shopName.setText(product.getBusinessname());
            address.setText(product.getCity());
            TextView currency = row.findViewById(R.id.cur);
            currency.setText(product.getCurrency());

            // The MRP is shown with its currency and struck through below, while offerprice shows
            // the computed price.
            mrp.setText("MRP " + product.getMrp() + " " + product.getCurrency());
            off.setText(product.getOff() + " % OFF");

            // The gift block and its text are made visible only when freegift is exactly yes.
            // Since each row is freshly inflated, every other value keeps the layout's default
            // visibility.
            if (product.getFreegift().equals("yes")) {
                row.findViewById(R.id.freeeeeee).setVisibility(View.VISIBLE);
                TextView textView = row.findViewById(R.id.textView19);
                textView.setText(product.getGiftdetails());
            }

            // textView20 is shown for every type other than exactly New.
            if (!product.getType().equals("New")) {
                row.findViewById(R.id.textView20).setVisibility(View.VISIBLE);
            }


            mrp.setPaintFlags(mrp.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            try {

                // The offer price is mrp minus mrp times off over 100, as a double: mrp 500 and
                // off 20 give 500 - 100 = 400.0. If mrp or off is not numeric, parsing throws and
                // the catch leaves the view's layout text.
                offerPrice.setText(Double.parseDouble(product.getMrp()) - ((Double.parseDouble(product.getMrp()) * Double.parseDouble(product.getOff()) / 100)) + "");
            } catch (Exception e) {

            }
            try {

                // Only the first file of a comma-separated list is used, so a,b gives a.
                imageName = product.getImage().split(",")[0];
            } catch (Exception e) {

            }

            // A subscribed product shows the bell drawable, and the bell is disabled so it gives
            // no click. All other products show belltwo with the bell enabled.
            if (product.getSubscribed().equals("true")) {
                bellImage.setImageDrawable(getResources().getDrawable(R.drawable.bell));
                bellImage.setEnabled(false);


            } else {
                bellImage.setImageDrawable(getResources().getDrawable(R.drawable.belltwo));
            }

            row.findViewById(R.id.bell).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (Resultdialog.isNetworkAvailable(getActivity())) {

                        // Subscribes to the product's business id. When that finishes, subscribe
                        // reloads the whole list from the first page.
                        new subscribe(product.getBusid()).execute();
                    } else {
                        Toast.makeText(getActivity(), "No Internet", Toast.LENGTH_SHORT).show();
                    }

                }
            });

            // The anonymous listener needs an effectively final copy, because imageName is
            // reassigned above.
            final String finalImageName = imageName;
            productImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The zoom and the Picasso load both use the same url: the base url string,
                    // then images/, then the file name.
                    Resultdialog.imagezoom(getResources().getString(R.string.url) + "images/" + finalImageName, getActivity());
                }
            });
            Log.d("picurl", getResources().getString(R.string.url) + "images/" + imageName);
            Picasso.get().load(getResources().getString(R.string.url) + "images/" + imageName).into(productImage);


            viewMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Productview productview = new Productview();

                    Bundle bundle = new Bundle();


                    // Productview receives only the product id. The back stack entry lets Back
                    // return to this list.
                    bundle.putString("productid", product.getId());

                    productview.setArguments(bundle);


                    FragmentTransaction transaction = getFragmentManager().beginTransaction().addToBackStack(null);


                    transaction.addToBackStack(null);
                    transaction.replace(R.id.container, productview);
                    transaction.commit();
                }
            });


            return row;
        }
    }

    /**
     * Posts offset and user id to getmegasaleproducts.php. Parsed "offers" entries are appended to
     * offerarray in onPostExecute, then a new adapter is bound.
     */
    private class getdata extends AsyncTask<Void, Void, Void> {
        ProgressDialog pd;
        String result, url;
        HashMap<String, String> map;
        // The products of this page, parsed on the background thread.
        ArrayList<productpojo> page = new ArrayList<>();
        /**
         * Set only once the reply parses as a JSON object with an offers array. Any other reply
         * leaves it false, and onPostExecute treats that as a failed page.
         */
        boolean replied;


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(getActivity());
            pd.setMessage("Please wait.....");
            pd.setIndeterminate(true);
            pd.setCancelable(false);
            pd.show();

            // The url and the request map are built here on the UI thread, where getResources and
            // getActivity are read.
            url = getResources().getString(R.string.url) + "getmegasaleproducts.php";

            map = new HashMap<>();
            // offset is read when the task starts, so each request carries the offset that was
            // current at that moment.
            map.put("offset", offset + "");
            // The user id comes from the pref preferences file, or an empty string if none is
            // stored.
            map.put("userid", getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE).getString("id", ""));
        }

        @Override
        protected Void doInBackground(Void... voids) {

            result = new ServiceHandler().getData(url, map);

            Log.d("result", result);
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(result);
                JSONArray jsonArray = jsonObject.getJSONArray("offers");
                replied = true;

                // An entry missing any field ends the loop at that entry. Entries parsed before it
                // stay in the page.
                try {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        jsonObject = jsonArray.getJSONObject(i);
                        productpojo product = new productpojo();
                        product.setId(jsonObject.getString("id"));
                        product.setBusid(jsonObject.getString("busid"));
                        product.setName(jsonObject.getString("name"));

                        product.setProductcode(jsonObject.getString("productcode"));
                        product.setDiscription(jsonObject.getString("discription"));

                        product.setCurrency(jsonObject.getString("currency"));

                        product.setMrp(jsonObject.getString("mrp"));
                        product.setType(jsonObject.getString("type"));
                        product.setFreedelivery(jsonObject.getString("freedelivery"));

                        product.setArea(jsonObject.getString("area"));

                        product.setFreegift(jsonObject.getString("freegift"));

                        product.setGiftdetails(jsonObject.getString("giftdetails"));


                        product.setImage(jsonObject.getString("image"));
                        product.setBusinessname(jsonObject.getString("busname"));

                        product.setLocation(jsonObject.getString("location"));

                        product.setOff(jsonObject.getString("off"));

                        product.setCity(jsonObject.getString("city"));
                        product.setWhatsapp(jsonObject.getString("whatsapp"));
                        product.setSubscribed(jsonObject.getString("issubscribed"));

                        // onPostExecute moves the page into offerarray on the UI thread.
                        page.add(product);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }


            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The dialog is dismissed before the failure check, so it also goes away when a page
            // fails.
            if (pd.isShowing())
                pd.dismiss();
            // A later page that failed puts offset and preLast back, so that the next scroll to
            // the end asks for it again.
            if (!replied && offset > 0) {
                offset = offset - 10;
                preLast = 0;
                return;
            }
            // When replied is false at offset 0, page is empty. This then adds nothing, and the
            // list is rebound with the rows it already holds.
            offerarray.addAll(page);

            // A new adapter is bound after every page, then the list is moved to offset.
            Customlistview customlistview = new Customlistview();

            list.setAdapter(customlistview);

            // Posted so the selection is applied after the list has laid out the new adapter. With
            // offset 10, row 10, the first of the second page, is selected.
            list.post(new Runnable() {
                public void run() {
                    //set ListView the selection to the latest location
                    list.setSelection(offset);
                }
            });


        }
    }


    /**
     * Sends the user id and a business id to subscribe.php. It then reloads the product list, so
     * the issubscribed flags are read again from the server.
     */
    private class subscribe extends AsyncTask<Void, Void, Void> {
        ProgressDialog pd;
        String result, businessid, url;
        HashMap<String, String> map = new HashMap<>();

        public subscribe(String businessid) {
            this.businessid = businessid;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(getActivity());
            pd.setMessage("Please wait.....");
            pd.setIndeterminate(true);
            pd.setCancelable(false);
            pd.show();


            map.put("userid", getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE).getString("id", ""));
            map.put("businessid", businessid);
            // Read here, because the fragment may be detached by the time doInBackground runs.
            url = getResources().getString(R.string.url) + "subscribe.php";
        }

        @Override
        protected Void doInBackground(Void... voids) {

            // Runs off the UI thread, using only the url and map that onPreExecute prepared.
            result = new ServiceHandler().getData(url, map);

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            if (pd.isShowing())
                pd.dismiss();
            // The user has left this screen; there is no list to reload.
            if (getActivity() == null)
                return;
            // Empties offerarray, tells the list, and runs getdata again from the first page.
            if (Resultdialog.isNetworkAvailable(getActivity())) {
                offerarray.clear(); offset = 0; preLast = 0;
                ((BaseAdapter) list.getAdapter()).notifyDataSetChanged();
                new getdata().execute();
            } else {
                Toast.makeText(getActivity(), "No Internet", Toast.LENGTH_SHORT).show();
            }

            // The raw server reply is shown as a toast whether or not the reload started.
            Toast.makeText(getActivity(), result, Toast.LENGTH_SHORT).show();
            Log.d("result", result);
        }
    }
}
