/*
 * Lists a category's products from the server in pages of ten, appending each page to offerarray
 * and then rebuilding the list adapter. onCreateView reads category, filter and type from the
 * fragment arguments and starts getdata at offset 0. The scroll listener raises offset by ten and
 * starts another getdata when the end of the list is reached. offset, preLast and offerarray are
 * shared by the listener, getdata and the inner subscribe task, which resets all three after a
 * subscribe request and reloads from the first page. Each row offers a WhatsApp inquiry, a
 * subscribe bell, image zoom and a link to the product's screen.
 */
package com.calvilor.lmarket;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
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

public class searchcategory extends Fragment {
    String category,userid;
    ListView list;
    ArrayList<productpojo> offerarray;
    String filter;
    String type;
    private InterstitialAd mInterstitialAd;

    int preLast=0;
    int offset=0;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_get_data, container, false);
        // Arguments must be set before the fragment is shown; without them getArguments() returns
        // null and this line throws.
        category=getArguments().getString("category");
        offerarray=new ArrayList<>();
        getActivity().setTitle(category);

        list=(ListView)view.findViewById(R.id.list);
        filter=getArguments().getString("filter");
        type=getArguments().getString("type");

        SharedPreferences sp=getActivity().getSharedPreferences("pref",Context.MODE_PRIVATE);
        userid=sp.getString("id","");


        // Without a connection no first page loads, and with no rows the scroll listener below
        // never asks for more, so the list stays empty.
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
                // This is the index just past the last visible row. Example: with 10 rows, first
                // visible 8 and 2 visible, 8 + 2 = 10 equals totalItemCount, so the end is
                // reached.
                final int lastItem = firstVisibleItem + visibleItemCount;
                // load the next page once the end of the list is reached
                if(lastItem == totalItemCount){
                    // Only lists of at least ten rows load more; a first page of 7 rows never
                    // triggers a second request.
                    if(totalItemCount>9){
                        // onScroll fires many times while the end stays in view, and preLast holds
                        // the end already requested, so only one request goes out per new end.
                        // Example: with 10 rows, the first call sets preLast to 10, and later
                        // calls at 10 are skipped until the next page moves the end to 20.
                        if(preLast!=lastItem){
                            if (Resultdialog.isNetworkAvailable(getActivity())) {
                                // Both advance only when a request is sent. offset must be raised
                                // before execute(), because onPreExecute reads it into the request.
                                preLast = lastItem;
                                offset=offset+10;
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
     * Loads one page for the current offset. A new instance is needed for each load because an
     * AsyncTask runs only once; page and failed belong to that instance, so tasks that overlap do
     * not share them.
     */
    private class getdata extends AsyncTask<Void,Void,Void>{
        ArrayList<productpojo> page=new ArrayList<>();
        boolean failed;
        HashMap<String,String> map;
        String result,url;

        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd=new ProgressDialog(getActivity());
            pd.setMessage("Please wait.....");
            pd.setIndeterminate(true);
            pd.setCancelable(false);
            pd.show();
            url=getResources().getString(R.string.url)+"getsearchcategoryresults.php";
            map=new HashMap<>();
            // The offset is read when the task starts, so the values sent are 0 for the first
            // page, then 10, 20 and so on.
            map.put("offset",offset+"");
            map.put("filter",filter);
            map.put("type",type);
            map.put("category",category);

            SharedPreferences sp=getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
            // A missing stored id sends an empty userid.
            map.put("userid",sp.getString("id",""));



        }

        @Override
        protected Void doInBackground(Void... params) {
            ServiceHandler serviceHandler=new ServiceHandler();
            result=serviceHandler.getData(url,map);
            Log.d("result",result);
            try{
                // A missing "offers" key or malformed JSON (as the "" of a failed request) adds
                // nothing, and onPostExecute puts offset and preLast back. A row missing any
                // field ends the loop, and rows already parsed are kept.
                JSONObject jo=new JSONObject(result);
                JSONArray ar=jo.getJSONArray("offers");
                try {
                    for (int i=0;i<ar.length();i++) {
                        JSONObject o = ar.getJSONObject(i);
                        productpojo nb=new productpojo();
                        nb.setId(o.getString("id"));
                        nb.setBusid(o.getString("busid"));
                        nb.setName(o.getString("name"));
                        nb.setProductcode(o.getString("productcode"));

                        nb.setDiscription(o.getString("discription"));
                        nb.setCurrency(o.getString("currency"));
                        nb.setMrp(o.getString("mrp"));
                        nb.setType(o.getString("type"));
                        nb.setFreedelivery(o.getString("freedelivery"));
                        nb.setArea(o.getString("area"));
                        nb.setFreegift(o.getString("freegift"));
                        nb.setGiftdetails(o.getString("giftdetails"));
                        nb.setImage(o.getString("image"));
                        nb.setBusinessname(o.getString("busname"));
                        nb.setLocation(o.getString("location"));
                        nb.setOff(o.getString("off"));
                        nb.setWhatsapp(o.getString("whatsapp"));
                        nb.setCity(o.getString("city"));
                        nb.setSubscribed(o.getString("issubscribed"));

                        page.add(nb);


                    }

                }catch (Exception e){
                    e.printStackTrace();
                }
            } catch (JSONException e) {
                failed=true;
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            if(pd.isShowing()){
                pd.dismiss();
            }
            // A page that did not load is asked for again at the next scroll to the end; the list
            // is left as it is.
            if(failed && offset>0){
                // Example: a failed request for offset 20 puts it back to 10, and preLast 0 lets
                // the next scroll to the end pass its check and ask for offset 20 again. A failure
                // at offset 0 is not undone and falls through, so an adapter is set over the
                // current rows.
                offset=offset-10;
                preLast=0;
                return;
            }
            // The rows are added here, on the UI thread that the adapter reads them on.
            offerarray.addAll(page);
            // A new adapter is set for each page, so the list is rebuilt from the whole
            // offerarray. The posted setSelection runs after that layout and moves to row offset,
            // the first row of the new page. Example: after the second page, offset is 10, so row
            // 10 comes first.
            searchcategory.Customlistview cl=new searchcategory.Customlistview();
            list.setAdapter(cl);
            list.post(new Runnable() {
                @Override
                public void run() {
                    list.setSelection(offset);
                }
            });
        }
    }

    /**
     * Reads offerarray directly, so clearing it and calling notifyDataSetChanged, as the subscribe
     * task does, empties the list at once.
     */
    private class Customlistview extends BaseAdapter{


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

           // A new row is inflated on each call without using the recycled view. Each row
           // therefore starts from the layout's own visibility and text, and the branches below
           // need no else to undo another product's state.
           View v=getActivity().getLayoutInflater().inflate(R.layout.row_product,viewGroup,false);
            final ImageView imageView=(ImageView)v.findViewById(R.id.imageView19);
            final productpojo pro=offerarray.get(i);

            TextView name,shopname,address,mrp,off,viewmore,offerprice;
            name=(TextView)v.findViewById(R.id.name);
            shopname=(TextView)v.findViewById(R.id.shopname);
            address=(TextView)v.findViewById(R.id.address);
            mrp=(TextView)v.findViewById(R.id.mrp);
            offerprice=(TextView)v.findViewById(R.id.offerprice);
            off=(TextView)v.findViewById(R.id.off);
            viewmore=(TextView)v.findViewById(R.id.viewmore);
            final ImageView bell=(ImageView)v.findViewById(R.id.bell);

            View ll=v.findViewById(R.id.inquiryby);
            ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The product code, not the id, goes into the inquiry text; an empty WhatsApp
                    // value only shows a toast.
                    commanutil.InquiryByWhatsapp(getActivity(),pro.getWhatsapp(),pro.getBusinessname(),pro.getName(),pro.getProductcode());

                }
            });


            name.setText(pro.getName());
            shopname.setText(pro.getBusinessname());
            address.setText(pro.getCity());
            TextView cur=(TextView)v.findViewById(R.id.cur);
            cur.setText(pro.getCurrency());
            mrp.setText("MRP "+pro.getMrp()+" "+pro.getCurrency());

            off.setText(pro.getOff()+" % OFF");
            if(pro.getFreegift().equals("yes")){
                v.findViewById(R.id.freeeeeee).setVisibility(View.VISIBLE);
                TextView tv=(TextView)v.findViewById(R.id.textView19);
                tv.setText(pro.getGiftdetails());
            }
            if (!pro.getType().equals("New")) {
                v.findViewById(R.id.textView20).setVisibility(View.VISIBLE);

            }
            // The OR keeps the paint flags already set and adds strike-through.
            mrp.setPaintFlags(mrp.getPaintFlags() |Paint.STRIKE_THRU_TEXT_FLAG);

            try {
                // Offer price is mrp minus mrp times off over 100. Example: mrp 500 and off 20
                // give 500 - 500*20/100 = 400.0, shown with the trailing .0 of a double. A value
                // that is not a number leaves the layout's text.
                offerprice.setText((Double.parseDouble(pro.getMrp())-(Double.parseDouble(pro.getMrp()))*(Double.parseDouble(pro.getOff()))/100)+"");
            }catch (Exception e){

            }
            String nameimage="";

            try{
                // The image field is a comma-separated list, and only the first name is shown.
                // Example: "a.jpg,b.jpg" gives "a.jpg". If the split throws, nameimage stays ""
                // and the URL ends in "images/".
                String[] offernamearray=pro.getImage().split(",");
                nameimage=offernamearray[0];
            }catch (Exception e){

            }

            // Only the exact string "true" counts as subscribed. The bell is then disabled, so its
            // click listener below does not fire for that row.
            if (pro.getSubscribed().equals("true")){
                bell.setImageDrawable(getResources().getDrawable(R.drawable.
                        bell));
                bell.setEnabled(false);
            }else {
                bell.setImageDrawable(getResources().getDrawable(R.drawable.
                        belltwo));
            }

            v.findViewById(R.id.bell).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(Resultdialog.isNetworkAvailable(getActivity())){
                        // The listener captures this row's business id; the task reloads the list
                        // when it finishes.
                        new subscribe(pro.getBusid()).execute();}
                    else{
                        Toast.makeText(getActivity(), "No Internet", Toast.LENGTH_SHORT).show();

                    }
                }
            });



            // A final copy is needed because nameimage is reassigned above, and the anonymous
            // listener can only capture an effectively final local.
            final String finalNameimage = nameimage;
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Resultdialog.imagezoom(getResources().getString(R.string.url) + "images/" + finalNameimage, getActivity());

                }
            });

            Log.d("picurl",getResources().getString(R.string.url) + "images/" + nameimage);
            // Picasso loads the image in the background and sets it into this row's view when it
            // is done.
            Picasso.get().load(getResources().getString(R.string.url)+"images/"+nameimage).into(imageView);


            viewmore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Productview newFragment = new Productview();
                    Bundle args = new Bundle();
                    args.putString("productid", pro.getId());
                    newFragment.setArguments(args);
                    FragmentTransaction transaction = getFragmentManager().beginTransaction().addToBackStack(null);
                    // Replace whatever is in the container view with this fragment,
                    // and add the transaction to the back stack
                    transaction.addToBackStack(null);
                    transaction.replace(R.id.container, newFragment);
                    transaction.commit();

                }
            });

            return v;
        }
    }

    /**
     * Sends the user id and business id to subscribe.php and shows the server reply. Afterwards it
     * reloads the list from its first page.
     */
    private class subscribe extends AsyncTask<Void,Void,Void>{
        HashMap<String,String> map=new HashMap<String,String>();
        String result,url;
        private ProgressDialog pd;
        String businessid;

        public subscribe(String id) {
            businessid=id;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd=new ProgressDialog(getActivity());
            pd.setMessage("Please wait.....");
            pd.setIndeterminate(true);
            pd.setCancelable(false);
            pd.show();
            SharedPreferences sp=getActivity().getSharedPreferences("pref",Context.MODE_PRIVATE);
            map.put("userid",sp.getString("id",""));
            map.put("businessid",businessid);
            // Read here, because the fragment may be detached by the time doInBackground runs.
            url=getResources().getString(R.string.url)+"subscribe.php";
        }

        @Override
        protected Void doInBackground(Void... voids) {
            ServiceHandler serviceHandler=new ServiceHandler();
            result=serviceHandler.getData(url,map);

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if(pd.isShowing()){
                pd.dismiss();
            }
            // The user has left this screen; there is nothing to update.
            if(getActivity()==null){
                return;
            }
            if(Resultdialog.isNetworkAvailable(getActivity())){
                // offerarray, offset and preLast are reset together, and the adapter is told about
                // the empty list before the reload. The first page, fetched again at offset 0,
                // then replaces all rows with the bell states the server now reports. The adapter
                // exists here because the bell was clicked on one of its rows.
                offerarray.clear(); offset = 0; preLast = 0;
                ((BaseAdapter) list.getAdapter()).notifyDataSetChanged();
                new getdata().execute();}
            else{
                Toast.makeText(getActivity(), "No Internet", Toast.LENGTH_SHORT).show();

            }
            // The server reply is shown whether or not the reload started.
            Toast.makeText(getActivity(), result, Toast.LENGTH_SHORT).show();
            Log.d("result",result);
        }
    }
}
