/*
 * Shows the products of the business whose ids are stored in the "pref" preferences, in a
 * searchable list, and lets the owner switch each product on or off or open it for editing.
 * getdata sends the stored ids, parses the reply into offerarray and hands that list to
 * Customlistview. The search box filters the same list on every keystroke. Flipping a row's switch
 * asks for confirmation; then activeproduct or deleteproduct sends the product id to the server,
 * shows its reply and runs getdata again. Each of the three AsyncTasks shows a non-cancelable
 * progress dialog while it runs.
 */
package com.calvilor.lmarket;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;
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

public class MyProducts extends Fragment {
    /**
     * Full product list from the last load. The search filter always reads from this list, never
     * from what is currently on screen.
     */
    ArrayList<productpojo> offerarray=new ArrayList<>();
    ListView list;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_products, container, false);
        list = (ListView) view.findViewById(R.id.list);
        getActivity().setTitle("Edit Product");
        AdView adView = (AdView) view.findViewById(R.id.adView);
        // addTestDevice makes the given device receive test ads instead of live ones.
        AdRequest request = new AdRequest.Builder().addTestDevice("BEB1B1C7EC23C29930EF283A3A38ED27").build();
        adView.loadAd(request);
        // Without a network the list is not loaded and stays empty.
        if (Resultdialog.isNetworkAvailable(getActivity())) {
            // offerarray is created anew in getdata.onPreExecute, and the search listener below
            // iterates it.
            new getdata().execute();
        } else {
            Toast.makeText(getActivity(), "No Internet", Toast.LENGTH_SHORT).show();
        }
        EditText editText = (EditText) view.findViewById(R.id.search);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each change filters the full offerarray, so deleting characters widens the
                // result again. A name is kept when it is at least as long as the query and
                // contains it, ignoring case: "sh" keeps "Shoes" and "Fresh fish". An empty query
                // keeps every product.
                int textlength = s.length();
                ArrayList<productpojo> tempArrayList=new ArrayList<>();
                for(productpojo c:offerarray){
                    if (textlength <= c.getName().length()) {
                        if(c.getName().toLowerCase().contains(s.toString().toLowerCase())){
                            tempArrayList.add(c);
                        }
                    }
                }
                // A new adapter on each keystroke replaces the rows shown with the current
                // matches.
                Customlistview adapter=new Customlistview(tempArrayList);
                list.setAdapter(adapter);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        return view;
    }

    /**
     * YES starts activeproduct for this product id.
     */
    private void showalert2(final String id) {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity());
        builder1.setTitle("Exit");
        builder1.setMessage("Are you sure?");
        builder1.setPositiveButton(
                "YES",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id1) {
                        new activeproduct(id).execute();
                        dialog.dismiss();
                    }
                });

        builder1.setNegativeButton(
                "NO",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id1) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alert11 = builder1.create();
        alert11.show();
    }

    /**
     * YES starts deleteproduct, which calls delete.php for this product id.
     */
    private void showalert(final String id) {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity());
        builder1.setTitle("Exit");
        builder1.setMessage("Are you sure?");
        builder1.setPositiveButton(
                "YES",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id1) {
                        new deleteproduct(id).execute();
                        dialog.dismiss();
                    }
                });

        builder1.setNegativeButton(
                "NO",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id1) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alert11 = builder1.create();
        alert11.show();
    }

    /**
     * Adapter over whichever list it is given, either the full offerarray or a search result.
     * getView inflates a fresh row on every call, so no row carries state or listeners from
     * another product.
     */
    private class Customlistview extends BaseAdapter {
        ArrayList<productpojo> tempArrayList;
        public Customlistview(ArrayList<productpojo> tempArrayList){
            this.tempArrayList=tempArrayList;
        }

        @Override
        public int getCount() {
            return tempArrayList.size();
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
            View v = getActivity().getLayoutInflater().inflate(R.layout.myprorow, viewGroup, false);
            ImageView imageView = (ImageView) v.findViewById(R.id.imageView19);
            ImageView bell = (ImageView) v.findViewById(R.id.bell);
            final productpojo product = tempArrayList.get(i);
            TextView name = (TextView) v.findViewById(R.id.name);
            TextView shopname = (TextView) v.findViewById(R.id.shopname);
            TextView location = (TextView) v.findViewById(R.id.address);
            TextView mrp = (TextView) v.findViewById(R.id.mrp);
            TextView offerprice = (TextView) v.findViewById(R.id.offerprice);
            TextView off = (TextView) v.findViewById(R.id.off);
            TextView vie = (TextView) v.findViewById(R.id.viewmore);
            Switch aSwitch=(Switch)v.findViewById(R.id.switch1);
            String imagename = "";
            // The switch state is set before its listener is attached, so drawing a row opens no
            // confirmation dialog; only a user flip does.
            if(product.getStatus().equals("active")){
                aSwitch.setChecked(true);
            }
            else{
                aSwitch.setChecked(false);
            }
            aSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if(isChecked){
                        showalert2(product.getId());
                    }
                    else{
                        showalert(product.getId());
                    }
                }
            });

            name.setText(product.getName());
            shopname.setText(product.getBusinessname());
            location.setText(product.getCity());
            TextView cur = (TextView) v.findViewById(R.id.cur);
            cur.setText(product.getCurrency());
            mrp.setText("MRP " + product.getMrp() + " " + product.getCurrency());
            off.setText(product.getOff() + " % OFF");
            // freegift, type, status and subscribed are compared with equals on the stored value,
            // so each must be non-null. getdata's getString calls already reject a reply that is
            // missing any of these keys.
            if (product.getFreegift().equals("yes")) {
                v.findViewById(R.id.freeeeeee).setVisibility(View.VISIBLE);
                TextView gift = (TextView) v.findViewById(R.id.textView19);
                gift.setText(product.getGiftdetails());
            }
            if (!product.getType().equals("New")) {
                v.findViewById(R.id.textView20).setVisibility(View.VISIBLE);
            }
            // The MRP is drawn struck through, next to the computed offer price.
            mrp.setPaintFlags(mrp.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            try {
                // Offer price is mrp minus off percent of mrp. For example, mrp "200" and off "15"
                // give 200 − 200×15/100 = 170.0, shown as "170.0". If either value fails to parse,
                // the exception is swallowed and the offer price text is left as the layout sets
                // it.
                double off1 = Double.parseDouble(product.getMrp()) - Double.parseDouble(product.getMrp()) * Double.parseDouble(product.getOff()) / 100;
                offerprice.setText(off1 + "");
            } catch (Exception e) {
            }
            try {
                // If image is null, the exception is swallowed, imagename stays empty and the
                // loaded URL ends in "images/".
                imagename = product.getImage().split(",")[0];
            } catch (Exception e) {

            }
            if (product.getSubscribed().equals("true")) {
                bell.setImageDrawable(getResources().getDrawable(R.drawable.bell));
                bell.setEnabled(false);
            } else {
                bell.setImageDrawable(getResources().getDrawable(R.drawable.belltwo));
            }
            // Copied to a final local so the click listener can capture it; the zoom opens the
            // same URL that Picasso loads.
            final String finalImagename = imagename;
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Resultdialog.imagezoom(getResources().getString(R.string.url) + "images/" + finalImagename, getActivity());
                }
            });
            Log.d("picurl", getResources().getString(R.string.url) + "images/" + imagename);
            Picasso.get().load(getResources().getString(R.string.url) + "images/" + imagename).into(imageView);

            vie.setText("EDIT NOW");


            vie.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The whole productpojo is passed as an extra, which compiles only because the
                    // type is Serializable or Parcelable.
                    startActivity(new Intent(getActivity(), EditProduct.class).putExtra("product", product));
                }
            });
            return v;
        }
    }
    /**
     * Loads the product list. onPreExecute runs on the UI thread: it shows the dialog, swaps in an
     * empty offerarray and reads userid and busid from preferences, using an empty string when a
     * key is absent. doInBackground fills the list and onPostExecute shows it.
     */
    private class getdata extends AsyncTask<Void,Void,Void>{
        ProgressDialog pd;
        String result;
        String url;
        HashMap<String,String> map;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(getActivity());
            pd.setMessage("Please wait.....");
            pd.setIndeterminate(true);
            pd.setCancelable(false);
            pd.show();
            offerarray=new ArrayList<>();
            url=getResources().getString(R.string.url)+"getproductlist.php";
            map = new HashMap<>();
            SharedPreferences pref = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
            map.put("userid", pref.getString("id", ""));
            map.put("busid", pref.getString("businessid", ""));
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // The reply is expected to be a JSON object whose data array holds one object per
            // product.
            result = new ServiceHandler().getData(url,map);
            Log.d("result", result);
            JSONObject response = null;
            try {
                response = new JSONObject(result);
                JSONArray arr = response.getJSONArray("data");
                // getString throws for a missing key. This inner catch stops at the first bad item
                // but keeps the products added before it, while the outer catch leaves the list
                // empty when the reply is not JSON or has no data array.
                try {
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject jo = arr.getJSONObject(i);
                        productpojo product = new productpojo();
                        product.setId(jo.getString("id"));
                        product.setBusid(jo.getString("busid"));
                        product.setName(jo.getString("name"));
                        product.setProductcode(jo.getString("productcode"));
                        product.setDiscription(jo.getString("discription"));
                        product.setCategory(jo.getString("category"));
                        product.setMrp(jo.getString("mrp"));
                        product.setType(jo.getString("type"));
                        product.setCurrency(jo.getString("currency"));
                        product.setFreedelivery(jo.getString("freedelivery"));
                        product.setArea(jo.getString("area"));
                        product.setFreegift(jo.getString("freegift"));
                        product.setGiftdetails(jo.getString("giftdetails"));
                        product.setImage(jo.getString("image"));
                        product.setBusinessname(jo.getString("busname"));
                        product.setLocation(jo.getString("location"));
                        product.setOff(jo.getString("off"));
                        product.setCity(jo.getString("city"));
                        product.setWhatsapp(jo.getString("whatsapp"));
                        product.setSubscribed(jo.getString("issubscribed"));
                        product.setStatus(jo.getString("status"));

                        offerarray.add(product);
                    }
                } catch (Exception e){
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
            if(pd.isShowing())
            {
                pd.dismiss();
            }
            // The adapter gets the full list, so text already in the search box is not reapplied
            // to the fresh data until it changes again.
            Customlistview adapter=new Customlistview(offerarray);
            list.setAdapter(adapter);
        }
    }

    /**
     * Sends one product id to delete.php behind a progress dialog, then reloads the list and shows
     * the server's reply as a toast.
     */
    private class deleteproduct extends AsyncTask<Void,Void,Void>{
        private ProgressDialog pd;
        private String result;
        HashMap<String, String> map = new HashMap<>();
        String id;
        public deleteproduct(String id){
            this.id=id;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(getActivity());
            pd.setMessage("Please wait.....");
            pd.setIndeterminate(true);
            pd.setCancelable(false);
            pd.show();
            // The id is put into the map here on the UI thread, before doInBackground sends it.
            map.put("id", id);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            String url=getResources().getString(R.string.url)+"delete.php";
            result = new ServiceHandler().getData(url, map);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if(pd.isShowing()){
                pd.dismiss();
            }
            // Reloading rebuilds every row, so each switch then reflects the status the server
            // reports.
            if (Resultdialog.isNetworkAvailable(getActivity())) {
                new getdata().execute();
            } else {
                Toast.makeText(getActivity(), "No Internet", Toast.LENGTH_SHORT).show();
            }
            // The server's reply text is shown as the toast.
            Toast.makeText(getActivity(),result,Toast.LENGTH_SHORT).show();
            Log.d("result",result);
        }
    }

    /**
     * Same flow as deleteproduct but against active.php; it runs when a row's switch is turned on
     * and confirmed.
     */
    private class activeproduct extends AsyncTask<Void,Void,Void>{
        private ProgressDialog pd;
        private String result;
        HashMap<String, String> map = new HashMap<>();
        String id;
        public activeproduct(String id){
            this.id=id;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(getActivity());
            pd.setMessage("Please wait.....");
            pd.setIndeterminate(true);
            pd.setCancelable(false);
            pd.show();
            map.put("id", id);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            String url=getResources().getString(R.string.url)+"active.php";
            result = new ServiceHandler().getData(url, map);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if(pd.isShowing()){
                pd.dismiss();
            }
            if (Resultdialog.isNetworkAvailable(getActivity())) {
                new getdata().execute();
            } else {
                Toast.makeText(getActivity(), "No Internet", Toast.LENGTH_SHORT).show();
            }
            Toast.makeText(getActivity(),result,Toast.LENGTH_SHORT).show();
            Log.d("result",result);
        }
    }
}
