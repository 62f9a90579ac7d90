/*
 * Shows the products of one business in a list. onCreateView clears the activity's container,
 * loads a banner ad and, when the network is up, starts ShopProductsdata. That task posts the
 * business id and the stored user id to getshopproducts.php, parses the "offers" array into
 * productpojo objects in arr, then sets the title and binds arr to SlidingImage_Adapter. Each row
 * shows prices, discount, gift and subscription state, and its controls open a WhatsApp inquiry,
 * zoom the image, run the subscribe task or replace the container with Productview. Tapping
 * textView6 replaces the container with Shopview for the same business.
 */
package com.calvilor.lmarket;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calvilor.lmarket.pojo.productpojo;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopProducts extends Fragment {

    /**
     * Starts empty on every onCreateView, is filled only by ShopProductsdata.doInBackground and is
     * handed by reference to the adapter in onPostExecute.
     */
    ArrayList<productpojo> arr;
    ListView list;
    String businessid;
    TextView textView6;
    TextView textView7;

    public ShopProducts() {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_shop_products, container, false);
        list = view.findViewById(R.id.list);
        // The fragment must be created with an arguments Bundle that holds the key "businessid".
        businessid = getArguments().getString("businessid");
        getActivity().setTitle("L Market");

        // Removes every child view already in the activity's container, the same view id that the
        // replace transactions below load fragments into.
        ConstraintLayout coord = getActivity().findViewById(R.id.container);
        coord.removeAllViews();


        textView6 = view.findViewById(R.id.textView6);

        final AdView mAdView =
                view.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("BEB1B1C7EC23C29930EF283A3A38ED27")
                .build();
        mAdView.loadAd(adRequest);

        textView6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Bundle bundle = new Bundle();
                // Shopview reads the id under the key "busid", not "businessid" as this fragment
                // does.
                bundle.putString("busid", businessid);
                Shopview shopfragment = new Shopview();
                shopfragment.setArguments(bundle);
                FragmentTransaction transaction =
                        getFragmentManager().beginTransaction().addToBackStack(null);
                transaction.replace(R.id.container, shopfragment);
                transaction.commit();

            }
        });

        arr = new ArrayList<>();

        // Without a network no request is made and no adapter is ever set, so the list stays blank
        // apart from the toast.
        if (Resultdialog.isNetworkAvailable(getActivity())) {
            new ShopProductsdata().execute();
        } else {
            Toast.makeText(getActivity(), "No Internet", Toast.LENGTH_SHORT).show();
        }
        return view;
    }

    /**
     * Runs once per onCreateView; it fills arr in the background and binds the adapter only in
     * onPostExecute, after parsing has finished.
     */
    private class ShopProductsdata extends AsyncTask<Void, Void, Void> {

        String result;
        String url;
        HashMap<String, String> map;
        String busname;

        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pd = new ProgressDialog(getActivity());
            pd.setMessage("Please wait.....");
            pd.setIndeterminate(true);
            pd.setCancelable(false);
            pd.show();

            url = getResources().getString(R.string.url) + "getshopproducts.php";
            map = new HashMap<>();
            map.put("businessid", businessid);
            // The user id comes from the "pref" preferences under "id" and is sent as an empty
            // string when it has never been stored.
            map.put("userid", getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE)
                    .getString("id", ""));
        }

        @Override
        protected Void doInBackground(Void... params) {
            result = new ServiceHandler().getData(url, map);
            Log.d("result", result);

            try {
                JSONObject jObject = new JSONObject(result);

                // Expects a top-level object shaped like {"offers": [ ... ]}; malformed JSON or a
                // missing "offers" key lands in the outer catch and leaves arr empty.
                JSONArray array = jObject.getJSONArray("offers");
                // Each key below is read with getString, which throws if the key is missing, so
                // the inner catch stops the loop at the first incomplete item and keeps the items
                // already added.
                try {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jo = array.getJSONObject(i);

                        productpojo mo = new productpojo();

                        mo.setId(jo.getString("id"));
                        mo.setBusid(jo.getString("busid"));
                        mo.setName(jo.getString("name"));
                        mo.setProductcode(jo.getString("productcode"));
                        mo.setDiscription(jo.getString("discription"));
                        mo.setCurrency(jo.getString("currency"));
                        mo.setMrp(jo.getString("mrp"));
                        mo.setType(jo.getString("type"));
                        mo.setFreedelivery(jo.getString("freedelivery"));
                        mo.setArea(jo.getString("area"));
                        mo.setFreegift(jo.getString("freegift"));
                        mo.setGiftdetails(jo.getString("giftdetails"));
                        mo.setImage(jo.getString("image"));
                        mo.setBusinessname(jo.getString("busname"));
                        mo.setLocation(jo.getString("location"));
                        mo.setOff(jo.getString("off"));
                        mo.setWhatsapp(jo.getString("whatsapp"));
                        mo.setCity(jo.getString("city"));
                        mo.setSubscribed(jo.getString("issubscribed"));

                        // Overwritten on each item, so the title ends up with the business name of
                        // the last parsed item.
                        busname = mo.getBusinessname();

                        arr.add(mo);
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

            if (pd.isShowing()) {
                pd.dismiss();
            }

            getActivity().setTitle(busname);
            SlidingImage_Adapter adapter = new SlidingImage_Adapter(getActivity(), arr);
            list.setAdapter(adapter);
        }
    }

    private class subscribe extends AsyncTask<Void, Void, Void> {

        /**
         * Like ShopProductsdata, but it posts userid and businessid to subscribe.php and only
         * reports the server's reply.
         */
        String result, url;
        HashMap<String, String> map = new HashMap<>();

        /**
         * Shadows the fragment's businessid; it holds the busid of the product row whose bell was
         * tapped.
         */
        String businessid;
        private ProgressDialog pd;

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

            String uid =
                    getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE).getString("id", "");

            map.put("userid", uid);
            map.put("businessid", businessid);
            // Read here, because the fragment may be detached by the time doInBackground runs.
            url = getResources().getString(R.string.url) + "subscribe.php";
        }

        @Override
        protected Void doInBackground(Void... voids) {
            result = new ServiceHandler().getData(url, map);

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            if (pd.isShowing()) {
                pd.dismiss();
            }
            // The user has left this screen; there is nothing to update.
            if (getActivity() == null) {
                return;
            }

            // The raw response text from subscribe.php is shown to the user as it is.
            Toast.makeText(getActivity(), result, Toast.LENGTH_SHORT).show();
            Log.d("result", result);
        }
    }

    /**
     * Lists the same ArrayList instance the fetch task filled. getView inflates a new row_product
     * view on each call and reads the item directly from that list by position.
     */
    public class SlidingImage_Adapter extends BaseAdapter {

        private ArrayList<productpojo> IMAGES;
        private LayoutInflater inflater;
        private Context context;

        public SlidingImage_Adapter(Context context, ArrayList<productpojo> IMAGES) {
            this.context = context;
            this.IMAGES = IMAGES;
            inflater = LayoutInflater.from(context);


        }

        @Override
        public int getCount() {

            return IMAGES.size();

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

            View view2 = inflater.inflate(R.layout.row_product, viewGroup, false);
            final ImageView productimage = view2.findViewById(R.id.imageView19);

            final productpojo pd = IMAGES.get(i);

            TextView name = view2.findViewById(R.id.name);
            TextView shop = view2.findViewById(R.id.shopname);
            TextView address = view2.findViewById(R.id.address);
            TextView mrp = view2.findViewById(R.id.mrp);
            TextView offerprice = view2.findViewById(R.id.offerprice);
            TextView off = view2.findViewById(R.id.off);
            TextView viewmore = view2.findViewById(R.id.viewmore);
            ImageView bellimage = view2.findViewById(R.id.bell);

            String nameimage = "";

            name.setText(pd.getName());
            shop.setText(pd.getBusinessname());
            address.setText(pd.getCity());

            TextView cur = view2.findViewById(R.id.cur);
            cur.setText(pd.getCurrency());
            // For mrp "200" and currency "USD" this shows "MRP 200 USD", drawn struck through
            // further down.
            mrp.setText("MRP " + pd.getMrp() + " " + pd.getCurrency());

            final View inquiry = view2.findViewById(R.id.inquiryby);

            inquiry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    commanutil.InquiryByWhatsapp(getActivity(), pd.getWhatsapp(),
                            pd.getBusinessname(), pd.getName(), pd.getProductcode());
                }
            });

            // For off "25" the label reads "25 % OFF".
            off.setText(pd.getOff() + " % " + "OFF");
            // The gift block is shown only for the exact string "yes"; any other value leaves it
            // as the layout defines it.
            if (pd.getFreegift().equals("yes")) {
                view2.findViewById(R.id.freeeeeee).setVisibility(View.VISIBLE);
                TextView gift = view2.findViewById(R.id.textView19);
                gift.setText(pd.getGiftdetails());
            }

            // Strike through the original price
            mrp.setPaintFlags(mrp.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            double discountedprice = 0.0;
            try {
                // For mrp "200" and off "25" this is 200 - 200 * 25 / 100 = 150.0, shown as
                // "150.0"; a non-numeric value skips the setText and leaves offerprice as the
                // layout defines it.
                discountedprice = Double.parseDouble(pd.getMrp()) - (Double.parseDouble(pd.getMrp()) *
                        Double.parseDouble(pd.getOff()) / 100);
                offerprice.setText("" + discountedprice);
            } catch (Exception e) {
            }

            // Only the first of the comma-separated images is shown
            try {
                String image = pd.getImage();
                // For "a.jpg,b.jpg" this yields "a.jpg"; a value with no comma is used whole, and
                // if the split throws, nameimage stays "" and the URL ends at "images/".
                nameimage = image.split(",")[0];
            } catch (Exception e) {
            }

            // Any type other than exactly "New" reveals textView20.
            if (!pd.getType().equals("New")) {
                view2.findViewById(R.id.textView20).setVisibility(View.VISIBLE);
            }

            // An already subscribed row gets the bell drawable and a disabled view, so it does not
            // respond to taps; otherwise it shows belltwo and the listener below can start
            // subscribe.
            if (pd.getSubscribed().equals("true")) {
                bellimage.setImageDrawable(getResources().getDrawable(R.drawable.bell));
                bellimage.setEnabled(false);
            } else {
                bellimage.setImageDrawable(getResources().getDrawable(R.drawable.belltwo));
            }

            view2.findViewById(R.id.bell).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (Resultdialog.isNetworkAvailable(getActivity())) {
                        // Subscribes by the product's busid, which is sent as businessid to
                        // subscribe.php.
                        new subscribe(pd.getBusid()).execute();
                    } else {
                        Toast.makeText(getActivity(), "No Internet", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            // Captured as a final copy because nameimage is reassigned above and the anonymous
            // listener needs an unchanging value.
            final String finalNameimage = nameimage;
            productimage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Zooms the same URL that Picasso loads below, built from the base url
                    // resource plus "images/" and the first file name.
                    Resultdialog.imagezoom(getResources().getString(R.string.url) + "images/" +
                            finalNameimage, getActivity());
                }
            });

            Log.d("picurl", getResources().getString(R.string.url) + "images/" + nameimage);
            // Picasso shows appicone until the remote image has loaded into the row.
            Picasso.get()
                    .load(getResources().getString(R.string.url) + "images/" + nameimage)
                    .placeholder(R.drawable.appicone)
                    .into(productimage);

            viewmore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Productview pv = new Productview();
                    Bundle bd = new Bundle();
                    // Productview gets only the product id, under the key "productid", and looks
                    // up the rest itself.
                    bd.putString("productid", pd.getId());
                    pv.setArguments(bd);
                    FragmentTransaction transaction =
                            getFragmentManager().beginTransaction().addToBackStack(null);
                    transaction.addToBackStack(null);
                    transaction.replace(R.id.container, pv);
                    transaction.commit();
                }
            });
            return view2;
        }
    }
}
