/*
 * Shows a paged list of product offers for the type passed in the fragment arguments. The getdata
 * task posts type, offset and the stored user id, parses the "offers" array into productpojo rows,
 * and appends them to offerarray, which Customlistview renders. Each scroll to the end of a list
 * of more than 9 rows asks for the next page: offset steps by 10, and preLast stops the same end
 * from being requested twice. A failed later page puts both back. The subscribe task posts a
 * subscription for a row's business and then reloads from the first page, and the search button
 * opens GetData with the typed filter.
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

public class ViewMore extends Fragment{

    /**
     * Offer type read from the arguments and sent with every page request; inside the parse loop a
     * local of the same name shadows it.
     */
    String type;
    ListView list;
    /**
     * All rows loaded so far, in server order; only changed on the UI thread, appended in
     * getdata.onPostExecute and cleared by subscribe before a reload.
     */
    ArrayList<productpojo> offerarray;
    /**
     * Row count at the end for which the last page request was sent; onScroll sends again only
     * when the end it reaches differs, so resetting it to 0 lets the next end trigger a request.
     */
    int preLast=0;
    /**
     * Index of the first row of the page being requested, stepped by 10 per page; also the list
     * position selected after each load.
     */
    int offset=0;
    private EditText filter;
    private InterstitialAd mInterstitialAd;


    @Override

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        View view=inflater.inflate(R.layout.fragment_view_more,container,false);

        // Reads the offer type under the argument key "tpye" exactly as spelled; the fragment must
        // be created with an arguments bundle, since getArguments is dereferenced directly.
        type=getArguments().getString("tpye");
        list=view.findViewById(R.id.list);
        offerarray=new ArrayList<>();

        getActivity().setTitle("L Market");
        AdView mAdView = (AdView) view.findViewById(R.id.adView);
        String deviceId = "BE1F029AD2F2C24730D3AA9D06FAF4B3";
        // The banner request registers the given id as a test device before loading.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(deviceId).build();
        mAdView.loadAd(adRequest);//For Ad banner load
        // Removes any views left in the activity's container; this runs in onCreateView, before
        // this fragment's view is placed into that container.
        ConstraintLayout linearLayout=getActivity().findViewById(R.id.container);
        linearLayout.removeAllViews();
        this.filter = (EditText) (view.findViewById(R.id.filter));
        // The keyboard's Done action clicks the search button, so both paths run the same search;
        // other actions return false and are left to the system.
        filter.setOnEditorActionListener(new TextView.OnEditorActionListener() {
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
            public void onClick(View view1) {
                // Hides the soft keyboard using the clicked button's window token before this
                // screen is replaced.
                if (view1 != null) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view1.getWindowToken(), 0);
                }
                Bundle arg = new Bundle();
                arg.putString("filter", filter.getText().toString());
                // GetData always receives the type "All" here, whatever type this screen lists,
                // together with the filter text.
                arg.putString("type", "All");
                GetData fragment = new GetData();
                fragment.setArguments(arg);
                // Kept on the back stack so Back returns to this list.
                FragmentTransaction transaction = getFragmentManager().beginTransaction().addToBackStack(null);
                transaction.replace(R.id.container, fragment);
                transaction.commit();
            }

        });
        // The first page, at offset 0, is requested once when the view is created; without a
        // network only a toast shows and the list stays empty.
        if (Resultdialog.isNetworkAvailable(getActivity())) {
            new getdata().execute();
        }else {
            Toast.makeText(getActivity(), "No Internet", Toast.LENGTH_SHORT).show();
        }
        list.setOnScrollListener(new AbsListView.OnScrollListener() {

            private int mLastFirstVisibleItem;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                mLastFirstVisibleItem=firstVisibleItem;
                // Example: with 10 rows and rows 3 to 9 on screen, 3 + 7 gives lastItem 10, equal
                // to totalItemCount, so offset becomes 10, preLast becomes 10 and one request goes
                // out; later callbacks at that same end see preLast 10 and send nothing until more
                // rows arrive.
                final int lastItem = firstVisibleItem + visibleItemCount;

                if (lastItem == totalItemCount) {
                    // Lists of 9 rows or fewer never request another page.
                    if (totalItemCount > 9) {
                        if (preLast != lastItem) {
                            if (Resultdialog.isNetworkAvailable(getActivity())) {
                                // Both advance only when a request is sent. Advance the cursor
                                // before starting the task, because onPreExecute reads offset
                                // when it builds the request.
                                preLast = lastItem;
                                offset = offset + 10;
                                new getdata().execute();
                            }else {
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
     * Loads one page. onPreExecute shows a blocking dialog and builds the request on the UI
     * thread, doInBackground fetches and parses into page, and onPostExecute merges page into
     * offerarray.
     */
    private class getdata extends AsyncTask<Void, Void, Void> {
        /**
         * Rows of this page only, held apart from offerarray so the background thread never
         * changes the list the adapter reads.
         */
        ArrayList<productpojo> page=new ArrayList<>();
        /**
         * Set only when the body does not parse as an object holding an "offers" array; a bad row
         * does not set it.
         */
        boolean failed;
        String result;
        String url;
        HashMap<String ,String> map;
        ProgressDialog pd;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(getActivity());
            pd.setMessage("Please wait.....");
            pd.setIndeterminate(true);
            pd.setCancelable(false);
            pd.show();
            // Endpoint is the base URL string resource followed by "Viewmore.php".
            url=getResources().getString(R.string.url)+"Viewmore.php";
            map=new HashMap<>();
            map.put("type",type);
            // Sent as text, e.g. "20" when the third page is requested.
            map.put("offset",offset+"");
            // User id from the "pref" preferences, or an empty string when none is stored.
            map.put("userid",getActivity().getSharedPreferences("pref",Context.MODE_PRIVATE).getString("id",""));
        }
        @Override
        protected Void doInBackground(Void... voids) {
            ServiceHandler servicehandler = new ServiceHandler();
             result = servicehandler.getData(url, map);
            Log.d("result", result);
            try {
                JSONObject jsonObject = new JSONObject(result);
                // If the body is not JSON (as the "" of a failed request) or has no "offers" array,
                // nothing is added, the list keeps its earlier rows and onPostExecute puts offset
                // and preLast back.
                JSONArray jsonArray = jsonObject.getJSONArray("offers");
                // A row missing any key read below makes getString throw; this catch ends the loop
                // there, rows already parsed stay in page, and failed stays false, so they are
                // still shown.
                try {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonobject = jsonArray.getJSONObject(i);
                        // Storing each json item in variable
                        productpojo offer = new productpojo();
                        String id = jsonobject.getString("id");
                        String busid = jsonobject.getString("busid");
                        String name = jsonobject.getString("name");
                        String productcode = jsonobject.getString("productcode");
                        String discription = jsonobject.getString("discription");
                        String currency = jsonobject.getString("currency");
                        String mrp = jsonobject.getString("mrp");
                        String type = jsonobject.getString("type");
                        String freedelivery = jsonobject.getString("freedelivery");
                        String area = jsonobject.getString("area");
                        String freegift = jsonobject.getString("freegift");
                        String giftdetails = jsonobject.getString("giftdetails");
                        String image = jsonobject.getString("image");
                        String busname = jsonobject.getString("busname");
                        String location=jsonobject.getString("location");
                        String off=jsonobject.getString("off");
                        String city=jsonobject.getString("city");
                        String whatsapp=jsonobject.getString("whatsapp");
                        // Kept as a string; getView treats the row as subscribed only when it
                        // equals "true".
                        String didisubscribed=jsonobject.getString("issubscribed");
                        offer.setId(id);
                        offer.setBusid(busid);
                        offer.setName(name);
                        offer.setProductcode(productcode);
                        offer.setDiscription(discription);
                        offer.setCurrency(currency);
                        offer.setMrp(mrp);
                        offer.setType(type);
                        offer.setFreedelivery(freedelivery);
                        offer.setArea(area);
                        offer.setFreegift(freegift);
                        offer.setGiftdetails(giftdetails);
                        offer.setImage(image);
                        offer.setBusinessname(busname);
                        offer.setLocation(location);
                        offer.setOff(off);
                        offer.setCity(city);
                        offer.setWhatsapp(whatsapp);
                        offer.setSubscribed(didisubscribed);

                        page.add(offer);

                    }



                } catch (Exception e) {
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

            if (pd.isShowing()) {
                pd.dismiss();
            }
            // A page that did not load is asked for again at the next scroll to the end; the list
            // is left as it is.
            if (failed && offset > 0) {
                offset = offset - 10;
                preLast = 0;
                return;
            }
            // The rows are added here, on the UI thread that the adapter reads them on.
            offerarray.addAll(page);
            // A new adapter is set after every load, which redraws the list from its start; the
            // posted setSelection then moves to offset, e.g. row 10 after the second page, the
            // first row that page added.
            Customlistview customlistview=new Customlistview();
            list.setAdapter(customlistview);
            // Posted so the selection is applied after the list has taken the new adapter.
            list.post(new Runnable() {
                @Override
                public void run() {
                    list.setSelection(offset);
                }
            });
        }
    }


    /**
     * Renders offerarray by position; getView inflates a new row_product view on every call and
     * binds its click handlers to that row's product.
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
             view = getActivity().getLayoutInflater().inflate(R.layout.row_product, viewGroup, false);
              ImageView imageView=view.findViewById(R.id.imageView19);
              ImageView imageView1=view.findViewById(R.id.bell);
            final productpojo product = offerarray.get(i);
            TextView name=view.findViewById(R.id.name);
            TextView shopname=view.findViewById(R.id.shopname);
            TextView location=view.findViewById(R.id.address);
            TextView mrp=view.findViewById(R.id.mrp);
            TextView offerprice=view.findViewById(R.id.offerprice);
            TextView off=view.findViewById(R.id.off);
            TextView viewmore=view.findViewById(R.id.viewmore);
            // A one-element array, so the anonymous click listener can read the image name
            // assigned further down in this method.
            final String[] imagename = {""};
            view.findViewById(R.id.inquiryby).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view1) {
                    // Passes the row's WhatsApp number, business name, product name and product
                    // code to commanutil.InquiryByWhatsapp.
                    commanutil.InquiryByWhatsapp(getActivity(),product.getWhatsapp(),product.getBusinessname(),product.getName(),product.getProductcode());
                }
            });
            name.setText(product.getName());
            shopname.setText(product.getBusinessname());
            location.setText(product.getCity());
            TextView finalcurrency=view.findViewById(R.id.cur);
            finalcurrency.setText(product.getCurrency());
            mrp.setText("MRP "+product.getMrp()+" "+product.getCurrency());
            off.setText(product.getOff() +" % OFF");
            // The gift badge and its details are shown only when freegift is exactly "yes".
            if (product.getFreegift().equals("yes")){
                view.findViewById(R.id.freeeeeee).setVisibility(View.VISIBLE);
                TextView textView=view.findViewById(R.id.textView19);
                textView.setText(product.getGiftdetails());
            }
            // textView20 is shown for every type other than exactly "New".
            if (!product.getType().equals("New")){
                view.findViewById(R.id.textView20).setVisibility(View.VISIBLE);
            }
            // Strikes through the MRP text, which the computed offer price follows.
            mrp.setPaintFlags(mrp.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            try{
                // Example: mrp "1200" and off "25" give 1200 * 25 / 100 = 300 off, shown as
                // "900.0"; if either value fails to parse, offerprice keeps its layout text.
                Double mrpnew=Double.parseDouble(product.getMrp());
                Double offperc=Double.parseDouble(product.getOff());

                double newspercent=(mrpnew)*offperc;
                newspercent=newspercent/100;
                double discountedprice=mrpnew-newspercent;
                offerprice.setText(discountedprice+"");
            }catch (Exception e){

            }
            try{
                // The image field may list several names separated by commas; only the first is
                // used for the thumbnail and the zoom view, and if the split throws the name stays
                // empty.
                imagename[0]=product.getImage().split(",")[0];
            }catch (Exception e){

            }
            // A subscribed row shows the bell drawable and disables the bell so it cannot
            // subscribe again; any other value shows belltwo and leaves the click below active.
            if (product.getSubscribed().equals("true")){
                imageView1.setImageDrawable(getResources().getDrawable(R.drawable.bell));
                imageView1.setEnabled(false);
            }else {
                imageView1.setImageDrawable(getResources().getDrawable(R.drawable.belltwo));
            }
            view.findViewById(R.id.bell).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (Resultdialog.isNetworkAvailable(getActivity())){
                        // Subscribes to this row's business, not to the product itself.
                        new subscribe(product.getBusid()).execute();
                    }else {
                        Toast.makeText(getActivity(), "No Internet", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens a zoomed view of the same image URL the thumbnail is loaded from.
                    Resultdialog.imagezoom(getResources().getString(R.string.url)+"images/"+imagename[0],getActivity());
                }
            });
            Log.d("picurl",getResources().getString(R.string.url)+"images/"+imagename[0]);
            // Picasso loads the image asynchronously into this row's image view.
            Picasso.get().load(getResources().getString(R.string.url)+"images/"+imagename[0]).into(imageView);
            viewmore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens Productview with this row's id under "productid", replacing this
                    // screen in the container and keeping it on the back stack.
                    Fragment fragment=new Productview();
                    Bundle arg=new Bundle();
                    arg.putString("productid",product.getId());
                    fragment.setArguments(arg);
                    FragmentTransaction fragmentTransaction=getFragmentManager().beginTransaction().addToBackStack(null);
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.replace(R.id.container,fragment);
                    fragmentTransaction.commit();
                }
            });


            return  view;
        }
    }
    /**
     * Posts a subscription for one business; when it finishes, the whole list is reloaded from
     * offset 0 so every bell reflects the new state.
     */
    private class subscribe extends AsyncTask<Void, Void, Void> {
        String result, url;
        HashMap<String ,String> map;
        ProgressDialog pd;
        String businessid;

        /**
         * Only stores the business id; the request map is filled in onPreExecute, on the UI
         * thread.
         */
        public subscribe(String busid) {
            map=new HashMap<>();
            this.businessid=busid;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(getActivity());
            pd.setMessage("Please wait.....");
            pd.setIndeterminate(true);
            pd.setCancelable(false);
            pd.show();
            map.put("userid",getActivity().getSharedPreferences("pref",Context.MODE_PRIVATE).getString("id",""));
            map.put("businessid",businessid);
            // Read here, because the fragment may be detached by the time doInBackground runs.
            url = getResources().getString(R.string.url)+"subscribe.php";
        }
        @Override
        protected Void doInBackground(Void... voids) {
            ServiceHandler servicehandler = new ServiceHandler();
            // The reply body is kept as is and later shown to the user as a toast.
            result = servicehandler.getData(url, map);

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // Dismiss the progress dialog
            if (pd.isShowing())
                pd.dismiss();
            // The user has left this screen; there is nothing to update.
            if (getActivity() == null)
                return;
            // The reload empties offerarray, tells the list, and requests the list again from its
            // first page.
            if (Resultdialog.isNetworkAvailable(getActivity())) {
                // offset and preLast go back to 0 so the reload starts at the first page and
                // scrolling can trigger paging again.
                offerarray.clear(); offset = 0; preLast = 0;
                ((BaseAdapter) list.getAdapter()).notifyDataSetChanged();
                new getdata().execute();
            }else {
                Toast.makeText(getActivity(), "No Internet", Toast.LENGTH_SHORT).show();
            }
            // Shows the server's raw reply whether or not the reload was started.
            Toast.makeText(getActivity(),result,Toast.LENGTH_SHORT).show();
            Log.d("result",result);

        }
    }
}
