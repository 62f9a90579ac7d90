/*
 * Shows a paged list of products from a server search, using the "filter" and "type" arguments and
 * the user id stored in the "pref" preferences. Each getdata task posts the current offset, turns
 * the "offers" JSON into productpojo rows, appends them to offerarray and rebinds a fresh
 * Customlistview, which reads offerarray directly. The scroll listener adds 10 to offset and
 * starts another getdata when the last row comes into view. A bell tap runs subscribe, which
 * clears offerarray, resets offset and preLast to zero and reloads from the first page. Paging
 * state is shared through offerarray, offset and preLast, which are changed only from UI-thread
 * callbacks.
 */
package com.calvilor.lmarket;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calvilor.lmarket.pojo.productpojo;
import com.google.android.gms.ads.InterstitialAd;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetData extends Fragment {

    ListView list;
    /**
     * Holds every row loaded so far across all pages; the adapter indexes into it by position.
     */
    ArrayList<productpojo> offerarray;
    /**
     * Row count at which the last page request fired, so that repeated onScroll calls at the same
     * bottom position start only one request; setting it to 0 allows a retry.
     */
    int preLast = 0;

    String filter,userid;


    String type;
    /**
     * Server paging offset, moved in steps of 10; the third page is requested with offset 20.
     */
    int offset = 0;
    private InterstitialAd mInterstitialAd;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.activity_get_data, container, false);
        offerarray = new ArrayList<>();


        list = v.findViewById(R.id.list);


        // The fragment must be created with an arguments Bundle, since getArguments() is
        // dereferenced without a check.
        filter = getArguments().getString("filter");
        type = getArguments().getString("type");

        // Falls back to an empty string when no user id has been stored.
        userid = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE).getString("id", "");


        // The first page loads with offset 0.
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
                mLastFirstVisibleItem = firstVisibleItem;

                // Worked example: with firstVisibleItem 5 and visibleItemCount 5, lastItem is 10,
                // which equals totalItemCount 10, so the bottom has been reached.
                final int lastItem = firstVisibleItem + visibleItemCount;
                if (lastItem == totalItemCount) {
                    // More than 9 rows means at least one full page of 10 is loaded; a first page
                    // with fewer rows never triggers paging.
                    if (totalItemCount > 9) {
                        if (preLast != lastItem) { //to avoid multiple calls for last item
                            if (Resultdialog.isNetworkAvailable(getActivity())) {
                                // Recorded before the request, so with 10 rows preLast becomes 10
                                // and the next request needs the list to grow to 20.
                                preLast = lastItem;
                                // Advanced here, before the new task's onPreExecute reads offset
                                // into its request.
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
        return v;
    }

    /**
     * Posts the user id and a business id to subscribe.php, then reloads the list from the start
     * so the bell icons reflect the new state.
     */
    private  class subscribe extends AsyncTask<Void,Void,Void>{

        String businessid;
        HashMap<String,String>map=new HashMap<>();
        String result, url;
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

            // The map is filled on the UI thread, because doInBackground cannot touch the
            // activity.
            map.put("userid",getActivity().getSharedPreferences("pref",Context.MODE_PRIVATE).getString("id",""));
            map.put("businessid",businessid);
            // Read here, because the fragment may be detached by the time doInBackground runs.
            url=getResources().getString(R.string.url)+"subscribe.php";
        }

        @Override
        protected Void doInBackground(Void... voids) {
            result=new ServiceHandler().getData(url,map);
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
            if (Resultdialog.isNetworkAvailable(getActivity())) {
                // Resetting offset and preLast makes the reload start at the first page with a
                // fresh scroll guard; notifying the adapter empties the list on screen before the
                // new rows arrive.
                offerarray.clear(); offset = 0; preLast = 0;
                ((BaseAdapter) list.getAdapter()).notifyDataSetChanged();
                new getdata().execute();
            } else {
                Toast.makeText(getActivity(), "No Internet", Toast.LENGTH_SHORT).show();
            }
           // The server's reply is shown whichever branch ran above.
           Toast.makeText(getActivity(),result,Toast.LENGTH_SHORT).show();
            Log.d("result",result);
        }
    }


    /**
     * Adapter over offerarray that builds each product row and wires its tap handlers.
     */
    private class Customlistview extends BaseAdapter {


        @Override
        public int getCount() {
            return offerarray.size();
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
            View rowView;
            // A new row is inflated on every call; the recycled view argument is not reused.
            rowView = getActivity().getLayoutInflater().inflate(R.layout.row_product, viewGroup, false);

            ImageView im;

            im = rowView.findViewById(R.id.imageView19);
            final productpojo p = offerarray.get(i);


            TextView discription, businessname, mrp, off, cc, offerprice, city;
            discription = rowView.findViewById(R.id.name);

            final TextView viewmore = rowView.findViewById(R.id.viewmore);

            businessname = rowView.findViewById(R.id.shopname);
            offerprice = rowView.findViewById(R.id.offerprice);
            mrp = rowView.findViewById(R.id.mrp);
            off = rowView.findViewById(R.id.off);
            cc = rowView.findViewById(R.id.cur);
            city = rowView.findViewById(R.id.address);
            final ImageView bellimg=rowView.findViewById(R.id.bell);
            String url = "";

            rowView.findViewById(R.id.inquiryby).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    commanutil.InquiryByWhatsapp(getActivity(),p.getWhatsapp(),p.getBusinessname(),p.getName(),p.getProductcode());
                }
            });


            discription.setText(p.getName());
            businessname.setText(p.getBusinessname());
            city.setText(p.getCity());

            cc.setText(p.getCurrency());
            // For mrp "500" the text reads "MRP 500 " followed by the currency.
            mrp.setText("MRP " + p.getMrp() + " " + p.getCurrency());



            off.setText(p.getOff() + " % OFF");
            // A free-gift block and its details appear only when the server sends exactly "yes".
            if (p.getFreegift().equals("yes")) {
                rowView.findViewById(R.id.freeeeeee).setVisibility(View.VISIBLE);
                ((TextView) rowView.findViewById(R.id.textView19)).setText(p.getGiftdetails());
            }

            // The textView20 label is shown for any type other than "New".
            if (!p.getType().equals("New")) {
                rowView.findViewById(R.id.textView20).setVisibility(View.VISIBLE);
            }

            mrp.setPaintFlags(mrp.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            try {
                double offpercent = Double.parseDouble(p.getOff());
                double mrpvalue = Double.parseDouble(p.getMrp());
                // Worked example: mrp 500 and off 20 give 500 - 100 = 400.0, shown as "400.0"; if
                // either value does not parse, offerprice keeps its layout text.
                double pricevalue = mrpvalue - (mrpvalue * offpercent / 100);
                offerprice.setText(pricevalue + "");
            } catch (Exception e) {

            }
            // first image of the comma-separated list
            try {
                // If the split fails, url stays "", and the image request goes to the bare
                // "images/" path.
                url = p.getImage().split(",")[0];
            } catch (Exception e) {
            }
            // A subscribed row shows the bell icon with the view disabled, so its click listener
            // below does not fire.
            if (p.getSubscribed().equals("true")){
                bellimg.setImageDrawable(getResources().getDrawable(R.drawable.bell));

               bellimg.setEnabled(false);
            }else {
                bellimg.setImageDrawable(getResources().getDrawable(R.drawable.belltwo));
            }

            rowView.findViewById(R.id.bell).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Resultdialog.isNetworkAvailable(getActivity())){
                        new subscribe(p.getBusid()).execute();
                    }else {
                        Toast.makeText(getActivity(), "No Internet", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            final String finalurl = url;
            im.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The zoom URL is the base url plus "images/" plus the first image name.
                    Resultdialog.imagezoom(getResources().getString(R.string.url) + "images/" + finalurl, getActivity());
                }
            });

            Log.d("picurl", getResources().getString(R.string.url) + "images/" + url);
            Picasso.get().load(getResources().getString(R.string.url) + "images/" + url).into(im);

            viewmore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Productview receives the product id through its arguments and replaces the
                    // container, and the back stack entry lets Back return to this list.
                    Fragment f = new Productview();
                    Bundle b = new Bundle();
                    b.putString("productid", p.getId());
                    f.setArguments(b);
                    FragmentTransaction ft = getFragmentManager().beginTransaction().addToBackStack(null);
                    ft.addToBackStack(null);
                    ft.replace(R.id.container, f);
                    ft.commit();

                }
            });


            return rowView;
        }
    }

    /**
     * Fetches one page at the current offset and appends it to offerarray.
     */
    private class getdata extends AsyncTask<Void, Void, Void> {
        /**
         * Holds only this request's rows, so a page that parsed part way still gets appended.
         */
        ArrayList<productpojo> page = new ArrayList<>();
        boolean failed;
        String url;
        String result;
        HashMap<String, String> map;

        private ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(getActivity());
            pd.setMessage("Please wait.....");
            pd.setIndeterminate(true);
            pd.setCancelable(false);
            pd.show();
            // offset is read here on the UI thread, after the scroll listener has advanced it.
            url = getResources().getString(R.string.url) + "getsearchresults.php";
            map = new HashMap<>();
            map.put("offset", "" + offset);
            map.put("filter", filter);
            map.put("type", type);
            map.put("userid", getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE).getString("id", ""));

        }

        @Override
        protected Void doInBackground(Void... voids) {
            result = new ServiceHandler().getData(url, map);
            Log.d("result", result);
            // The outer catch flags a reply that is not a JSON object or has no "offers" array;
            // the inner catch stops at the first row missing a key and keeps the rows before it,
            // with failed left false.
            try {
                JSONObject obj=new JSONObject(result);
                JSONArray offers=obj.getJSONArray("offers");
                int i=0;
                try{
                    for ( i = 0; i < offers.length(); i++) {
                        JSONObject jsonObject=offers.getJSONObject(i);
                        productpojo p = new productpojo();

                        p.setId(jsonObject.getString("id"));
                        p.setBusid(jsonObject.getString("busid"));

                        p.setName(jsonObject.getString("name"));
                        p.setProductcode(jsonObject.getString("productcode"));
                        p.setDiscription(jsonObject.getString("discription"));

                        p.setCurrency(jsonObject.getString("currency"));
                        p.setMrp(jsonObject.getString("mrp"));
                        p.setType(jsonObject.getString("type"));
                        p.setFreedelivery(jsonObject.getString("freedelivery"));
                        p.setArea(jsonObject.getString("area"));
                        p.setFreegift(jsonObject.getString("freegift"));
                        p.setGiftdetails(jsonObject.getString("giftdetails"));


                        p.setImage(jsonObject.getString("image"));
                        p.setBusinessname(jsonObject.getString("busname"));
                        p.setLocation(jsonObject.getString("location"));
                        p.setOff(jsonObject.getString("off"));
                        p.setWhatsapp(jsonObject.getString("whatsapp"));
                        p.setCity(jsonObject.getString("city"));
                        p.setSubscribed(jsonObject.getString("issubscribed"));
                        page.add(p);
                    }
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            } catch (JSONException e) {
                failed = true;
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
            // a page that did not load is asked for again at the next scroll to the end; the list
            // is left as it is
            if (failed && offset > 0) {
                // Worked example: a failed request at offset 20 rolls back to 10, and preLast 0
                // lets the next scroll to the end ask for offset 20 again. A failure at offset 0
                // falls through with an empty page.
                offset = offset - 10;
                preLast = 0;
                return;
            }
            offerarray.addAll(page);

            // A new adapter resets the scroll position to the top, which the posted setSelection
            // then restores.
            Customlistview s = new Customlistview();
            list.setAdapter(s);
            list.post(new Runnable() {
                public void run() {
                    // offset is the index of the first row of the page just added, for example 10
                    // after the second page, so the list jumps to the new rows; it is posted so it
                    // runs after the list has laid out the new adapter.
                    list.setSelection(offset);
                }
            });


        }

    }
}
