/*
 * Shows the products of one category in a list, loaded ten rows per page from the server and grown
 * as the user scrolls. The scroll listener and the ShopProductsdata task share offset and preLast:
 * the listener advances both before each request, and the task rewinds them when a page fails to
 * parse. Each loaded page is appended to arr, and a new SlidingImage_Adapter over arr is set every
 * time. Each row can start a WhatsApp inquiry, subscribe to the shop through the subscribe task,
 * zoom the image or open Productview. The search button hands the filter text to searchcategory.
 */
package com.calvilor.lmarket;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Categorywise extends Fragment {
    /**
     * The lastItem value at which the latest page request was sent. It is reset to 0 after a
     * failed page so that the same scroll position can trigger the request again.
     */
    int preLast=0;
    /**
     * Row offset of the most recently requested page, stepping by 10. Each request sends it, and
     * each load selects that row.
     */
    int offset=0;
    String category;
    private EditText filter;
    ListView  list;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.activity_category,container,false);
        list=(ListView)view.findViewById(R.id.list);
        // The fragment must be created with arguments holding "category". getArguments() returns
        // null when none were set, so this line would then throw.
        category=getArguments().getString("category");
        getActivity().setTitle(category);
        AdView adView=(AdView)view.findViewById(R.id.adView);
        AdRequest adRequest= new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID").build();
        adView.loadAd(adRequest);
        filter=(EditText)view.findViewById(R.id.filter);
        // Pressing Done on the keyboard clicks the search button, so both routes run the same
        // search code.
        filter.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                if (id == EditorInfo.IME_ACTION_DONE) {
                    view.findViewById(R.id.button).performClick();
                    return true;
                }
                return false;

            }
        });
        view.findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This view is the clicked button, which shadows the outer view. Its window token
                // is used to hide the soft keyboard.
                if (view != null) {

                    InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

                }
                // searchcategory receives the typed filter, type "All" and this category. Adding
                // the transaction to the back stack lets Back return to this list.
                Bundle bundle=new Bundle();
                bundle.putString("filter",filter.getText().toString());
                bundle.putString("type","All");
                bundle.putString("category",category);
                Fragment  fragment =new searchcategory();
                fragment.setArguments(bundle);
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction().addToBackStack(null);
                fragmentTransaction.replace(R.id.container, fragment);
                fragmentTransaction.commit();
            }
        });
        // arr must exist before the first task finishes, because onPostExecute appends to it.
        arr=new ArrayList<>();
        // Without a network, only a toast is shown and the list stays empty. The scroll listener
        // cannot recover this, because it needs more than nine rows before it loads anything.
        if(Resultdialog.isNetworkAvailable(getActivity())) {
            new ShopProductsdata().execute();
        }
        else
        {
            Toast.makeText(getActivity(),"No Internet",Toast.LENGTH_SHORT).show();
        }
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            private int mLastFirstVisibleItem;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                mLastFirstVisibleItem = firstVisibleItem;
                // One past the index of the last visible row. For example, with rows 5 to 9 shown
                // out of 10, lastItem is 5+5=10, which equals totalItemCount, so the end has been
                // reached.
                final int lastItem = firstVisibleItem + visibleItemCount;
                if(lastItem == totalItemCount) {
                    // A first page of nine rows or fewer never triggers further pages.
                    if(totalItemCount>9) {
                        if (preLast != lastItem) { //to avoid multiple calls for last item
                            if (Resultdialog.isNetworkAvailable(getActivity())) {
                                // Because total and last item stay the same after a page returns no
                                // rows, this guard also stops any further requests once the results
                                // run out. Both advance only when a request is sent.
                                preLast = lastItem;
                                offset = offset + 10;
                                new ShopProductsdata().execute();
                            } else {
                                Toast.makeText(getActivity(), "No Internet", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
            }});
        return view;
    }
    /**
     * onPreExecute builds the request on the UI thread. doInBackground fetches the response and
     * parses it into page off the UI thread. onPostExecute either rewinds the paging state or
     * merges page into arr.
     */
    private class ShopProductsdata extends AsyncTask<Void,Void,Void> {
        ArrayList<productpojo> page=new ArrayList<>();
        /**
         * Set only when the response is not a JSON object with an "offers" array. Errors in
         * individual rows do not set it.
         */
        boolean failed;
        HashMap<String,String> map;
        ProgressDialog pd;
        String url;
        String result;
        String busname;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(getActivity());
            pd.setMessage("Please wait.....");
            pd.setIndeterminate(true);
            // Because the dialog cannot be cancelled, the screen is blocked until the request
            // finishes.
            pd.setCancelable(false);
            pd.show();
            url = getResources().getString(R.string.url) + "getcategorieswiseproducts.php";
            map=new HashMap<>();
            map.put("category",category);
            // The offset is captured here, so later scrolling does not change what this request
            // asks for.
            map.put("offset",""+offset);
            SharedPreferences prefs = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
            // The user id comes from the "pref" preferences and is an empty string when no id is
            // stored.
            map.put("userid",prefs.getString("id",""));
        }

        @Override
        protected Void doInBackground(Void... voids) {
            ServiceHandler sh=new ServiceHandler();
            result=sh.getData(url,map);

            Log.d("result",result);
            try {
                // Invalid JSON (as the "" of a failed request) or a missing "offers" array
                // adds nothing, and onPostExecute puts offset and preLast back.
                JSONObject jsonObject=new JSONObject(result);
                JSONArray jsonArray=jsonObject.getJSONArray("offers");
                // An error in any row, such as a missing key, ends the loop but keeps the rows
                // already added. If the third row lacks "whatsapp", for example, the first two
                // rows are still shown and failed stays false.
                try {
                    for(int i=0;i<jsonArray.length();i++){

                        jsonObject=jsonArray.getJSONObject(i);
                        productpojo pro=new productpojo();
                        pro.setId(jsonObject.getString("id"));
                        pro.setBusid(jsonObject.getString("busid"));
                        pro.setName(jsonObject.getString("name"));
                        pro.setProductcode(jsonObject.getString("productcode"));
                        pro.setDiscription(jsonObject.getString("discription"));
                        pro.setCurrency(jsonObject.getString("currency"));
                        pro.setMrp(jsonObject.getString("mrp"));
                        pro.setType(jsonObject.getString("type"));
                        pro.setFreedelivery(jsonObject.getString("freedelivery"));
                        pro.setArea(jsonObject.getString("area"));
                        pro.setFreegift(jsonObject.getString("freegift"));
                        pro.setGiftdetails(jsonObject.getString("giftdetails"));
                        pro.setImage(jsonObject.getString("image"));
                        pro.setBusinessname(jsonObject.getString("busname"));
                        pro.setLocation(jsonObject.getString("location"));
                        pro.setOff(jsonObject.getString("off"));
                        pro.setCity(jsonObject.getString("city"));
                        pro.setWhatsapp(jsonObject.getString("whatsapp"));
                        pro.setSubscribed(jsonObject.getString("issubscribed"));
                        busname=pro.getBusinessname();
                        // Rows are collected here and appended to arr, never replaced, on the
                        // UI thread, so arr holds every page loaded so far.
                        page.add(pro);
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            catch (JSONException e) {
                failed=true;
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
            // A page that did not load is asked for again at the next scroll to the end; the list
            // is left as it is.
            if(failed && offset>0)
            {
                // The request is rewound by one page. If the request at offset 20 failed, offset
                // becomes 10 and preLast becomes 0, so the next scroll to the end asks for offset
                // 20 again. A failure at offset 0 falls through instead and shows whatever arr
                // holds.
                offset=offset-10;
                preLast=0;
                return;
            }
            arr.addAll(page);
            // A fresh adapter restarts the list at the top, which is why the selection is set
            // again afterwards.
            SlidingImage_Adapter adapter=new SlidingImage_Adapter(getActivity(),arr);
            list.setAdapter(adapter);
            // The selection is posted so that it applies after the list has laid out the new
            // adapter. With offset 10, row 10 is selected; this is the first row of the new page
            // when every earlier page had ten rows.
            list.post(new Runnable() {
                @Override
                public void run() {
                    list.setSelection(offset);
                }
            });
        }
    }
    /**
     * Every product row loaded so far, in page order. The adapter reads this same list.
     */
    ArrayList<productpojo> arr;

    /**
     * Builds one product row per entry of the list it is given. Each row's buttons act on that
     * row's productpojo.
     */
    public class SlidingImage_Adapter extends BaseAdapter {


        private ArrayList<productpojo> IMAGES;
        private LayoutInflater inflater;
        private Context context;


        public SlidingImage_Adapter(Context context, ArrayList<productpojo> IMAGES) {
            this.context = context;
            this.IMAGES=IMAGES;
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
        public View getView(final int i, View view, ViewGroup viewGroup) {
            String nameimage="";
            // A new row is inflated on every call; the recycled view passed in is not used.
            View row= inflater.inflate(R.layout.row_product, viewGroup, false);
            ImageView imageView=(ImageView)row.findViewById(R.id.imageView19);
            ImageView bell=(ImageView)row.findViewById(R.id.bell);
            final productpojo product=IMAGES.get(i);
            TextView nm=(TextView)row.findViewById(R.id.name);

            TextView shopname=(TextView)row.findViewById(R.id.shopname);
            TextView address=(TextView)row.findViewById(R.id.address);
            TextView mrp=(TextView)row.findViewById(R.id.mrp);

            TextView offerprice=(TextView)row.findViewById(R.id.offerprice);
            TextView offs=(TextView)row.findViewById(R.id.off);
            TextView viewmore=(TextView)row.findViewById(R.id.viewmore);
            row.findViewById(R.id.inquiryby).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Passes the shop's WhatsApp number, the shop name, the product name and the
                    // product code to the shared inquiry helper.
                    commanutil.InquiryByWhatsapp(getActivity(),product.getWhatsapp(),product.getBusinessname(),product.getName(),product.getProductcode());
                }
            });
            nm.setText(product.getName());
            shopname.setText(product.getBusinessname());
            address.setText(product.getCity());
            TextView cur=(TextView)row.findViewById(R.id.cur);
            cur.setText(product.getCurrency());
            mrp.setText("MRP "+product.getMrp()+" "+product.getCurrency());
            offs.setText(product.getOff()+" % OFF");
            // The gift panel and its details are shown only when freegift is exactly "yes".
            if(product.getFreegift().equals("yes"))
            {
                row.findViewById(R.id.freeeeeee).setVisibility(View.VISIBLE);
                TextView textView19=(TextView)row.findViewById(R.id.textView19);
                textView19.setText(product.getGiftdetails());

            }
            // The MRP is drawn struck through, so that it reads as the price before the discount.
            mrp.setPaintFlags(mrp.getPaintFlags() |Paint.STRIKE_THRU_TEXT_FLAG);
            try {
                // The offer price is mrp minus mrp times off over 100. For mrp "200" and off "15",
                // this gives 200-30=170.0. A value that is not numeric throws, and the exception
                // is ignored, so the layout's own text stays.
                offerprice.setText(""+((Double.parseDouble(product.getMrp()))-(Double.parseDouble(product.getMrp())*Double.parseDouble(product.getOff())/100)));
            }
            catch (Exception e)
            {

            }
            try {
                // image holds comma-separated file names, and only the first is used. If this
                // fails, nameimage stays empty.
                nameimage=product.getImage().split(",")[0];
            }
            catch (Exception e)
            {

            }
            // Any type other than exactly "New" shows the textView20 label.
            if(!product.getType().equals("New"))
            {
                TextView onlyoffer=(TextView)row.findViewById(R.id.textView20);
                onlyoffer.setVisibility(View.VISIBLE);
            }
            // An already subscribed row shows the bell drawable and is disabled. A disabled view
            // does not deliver clicks, so only unsubscribed rows can start the subscribe task.
            if(product.getSubscribed().equals("true"))
            {
                bell.setImageDrawable(getResources().getDrawable(R.drawable.bell));
                bell.setEnabled(false);
            }
            else
            {

                bell.setImageDrawable(getResources().getDrawable(R.drawable.belltwo));
            }

            row.findViewById(R.id.bell).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(Resultdialog.isNetworkAvailable(getActivity())) {
                        // The subscription is for the product's business (busid), not for the
                        // product itself.
                        new subscribe(product.getBusid()).execute();
                    }
                    else
                    {
                        Toast.makeText(getActivity(),"No Internet", Toast.LENGTH_SHORT).show();
                    }
                }
            });


            // The image name is copied into a final local so that the click listener can use it.
            final String finalNameimage = nameimage;
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Resultdialog.imagezoom(getResources().getString(R.string.url)+"images/"+ finalNameimage,getActivity());
                }
            });
            Log.d("picurl",getResources().getString(R.string.url)+"images/"+nameimage);
            // appicone is shown while Picasso loads the first image from the server's images
            // folder.
            Picasso.get().load(getResources().getString(R.string.url)+"images/"+nameimage).placeholder(R.drawable.appicone).into(imageView);

            viewmore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the detail screen for this product id and keeps this list on the back
                    // stack.
                    Productview productview=new Productview();
                    Bundle bundle=new Bundle();
                    bundle.putString("productid",product.getId());
                    productview.setArguments(bundle);
                    FragmentManager fragmentManager = getFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager
                            .beginTransaction().addToBackStack(null);
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.replace(R.id.container, productview);
                    fragmentTransaction.commit();
                }});
            return row;
        }
    }
    /**
     * Sends the stored user id and a business id to subscribe.php, and shows the server's raw
     * reply as a toast.
     */
    private class subscribe extends AsyncTask<Void,Void,Void> {
        private ProgressDialog pd;
        String businessid;
        String result,url;
        /**
         * Each task instance gets its own map, so concurrent subscriptions do not share
         * parameters.
         */
        HashMap<String,String> map=new HashMap<>();
        public subscribe(String businessid) {
            super();
            this.businessid=businessid;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd=new ProgressDialog(getActivity());
            pd.setMessage("Please wait.....");
            pd.setIndeterminate(true);
            pd.setCancelable(false);
            pd.show();
            SharedPreferences prefs = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);

            map.put("userid",prefs.getString("id",""));
            map.put("businessid",businessid);
            // Read here, because the fragment may be detached by the time doInBackground runs.
            url=getResources().getString(R.string.url)+"subscribe.php";
        }

        @Override
        protected Void doInBackground(Void... voids) {
            ServiceHandler s=new ServiceHandler();
            // The reply is kept only for display in onPostExecute.
            result=s.getData(url,map);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if(pd.isShowing())
            {
                pd.dismiss();
            }
            // The user has left this screen; there is nothing to update.
            if(getActivity()==null)
            {
                return;
            }
            // The reply text is shown exactly as the server returned it.
            Toast.makeText(getActivity(),result,Toast.LENGTH_SHORT).show();
            Log.d("result",result);
        }
    }

}
