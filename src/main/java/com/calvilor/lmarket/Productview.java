/*
 * Shows one product and the business that sells it. The product id comes from the fragment
 * arguments. fetchprdocutdetails posts that id to the server, then fills the text views and the
 * image pager from the first "product" and "business" JSON objects. It also copies the business
 * id, the contact links and the subscription flag into fields, which the click handlers registered
 * in onCreateView read later. Subscribe and unsubscribe calls run the fetch again so the bell
 * icons match the server. Like and dislike update a local dbHelper row and the on-screen counters
 * at once, then post the vote to the server if a network is available.
 */
package com.calvilor.lmarket;

import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.FileProvider;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.calvilor.lmarket.pojo.procuctpagepojo;
import com.calvilor.lmarket.pojo.productlikepojo;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.jsibbold.zoomage.ZoomageView;
import com.squareup.picasso.Picasso;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most fields hold views bound in onCreateView or values copied from the last completed fetch, so
 * a handler that runs before the first fetch finishes sees empty strings, a null businessid or the
 * layout's default text.
 */
public class Productview extends Fragment {
    ImageView bell,buslike,busdislike,busbell,busimage;
    TextView productname,visitor,busname,busaddress,buslikevalue,busdislikevalue,seemore,productdetails,address,productcode,mrp,rsoff,percentoff,priceinmoney, freegift,homedeli,gift,radius;
    /**
     * issubscribed is set only from the business object's "issubscribed" value, and both bell
     * buttons read it to choose between subscribe and unsubscribe.
     */
    boolean visited=false,issubscribed=false;
    /**
     * likedislike holds the vote stored locally for this business; the handlers test it against
     * "like", "dislike" and "no".
     */
    String businessid,likedislike,emailtext="",websitetext="",whatsurl="",faceurl="",playstoreurl="",calltext="";
    dbHelper d;
    String Productid;
    /**
     * After any like or dislike click, exactly one of these flags is true, so clicking the active
     * button again does nothing.
     */
    boolean liked=false,disliked=false;
    private String sharedata;
    private ViewPager mPager;
    ArrayList<procuctpagepojo> procuctpage;
    ArrayList<String>ImagesArray;
    /**
     * currentPage is updated from the indicator's scroll callback; NUM_PAGES is assigned in
     * onPostExecute.
     */
    private int currentPage = 0;
    private int NUM_PAGES = 0;
    private Dialog dialog;
    CirclePageIndicator indicator;
    private InterstitialAd mInterstitialAd;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {


        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view= inflater.inflate(R.layout.activity_productview, container, false);
        // Callers must pass a Bundle with "productid"; without arguments getArguments() returns
        // null and this line throws.
        Productid=getArguments().getString("productid");
        AdView mAdView = (AdView)view.findViewById(R.id.adView);
     // Removes every child view currently in the activity's container, which is also the target of
     // the fragment replacements below.
     ConstraintLayout constraintLayout = (ConstraintLayout)getActivity().findViewById(R.id.container);
        constraintLayout.removeAllViews();
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID").build();
        mAdView.loadAd(adRequest);
        getActivity().setTitle("L Market");
        bell=(ImageView)view.findViewById(R.id.bell);
        visitor=(TextView)view.findViewById(R.id.textView10);
        buslike=(ImageView)view.findViewById(R.id.buslike);
        busdislike=(ImageView)view.findViewById(R.id.busdislike);
        busbell=(ImageView)view.findViewById(R.id.busbell);
        busimage=(ImageView)view.findViewById(R.id.busimage);
        busname=(TextView)view.findViewById(R.id.busname);
        busaddress=(TextView)view.findViewById(R.id.busaddress);
        buslikevalue=(TextView)view.findViewById(R.id.buslikevalue);
        busdislikevalue=(TextView)view.findViewById(R.id.busdislikevalue);
        seemore=(TextView)view.findViewById(R.id.seemore);
        productdetails=(TextView)view.findViewById(R.id.productdetails);
        address=(TextView)view.findViewById(R.id.address);
        productname=(TextView)view.findViewById(R.id.productname);
        productcode=(TextView)view.findViewById(R.id.productcode);
        mrp=(TextView)view.findViewById(R.id.mrp);
        rsoff=(TextView)view.findViewById(R.id.rsoff);
        percentoff=(TextView)view.findViewById(R.id.percentoff);
        priceinmoney=(TextView)view.findViewById(R.id.priceinmoney);
        freegift=(TextView)view.findViewById(R.id.freegift);
        homedeli=(TextView)view.findViewById(R.id.homedeli);
        radius=(TextView)view.findViewById(R.id.radius);
        gift=(TextView)view.findViewById(R.id.gift);
        mPager = (ViewPager)view. findViewById(R.id.pager);
        // The pager is made a square as wide as the screen; on a 1080-pixel-wide display it
        // becomes 1080 by 1080. Setting new RelativeLayout params replaces any layout params the
        // pager had from the XML.
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        final int width = size.x;
        RelativeLayout.LayoutParams  params = new RelativeLayout.LayoutParams(width,width);
        mPager.setLayoutParams(params);
        indicator = (CirclePageIndicator)view.findViewById(R.id.indicator);


        view.findViewById(R.id.inquiryby).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InquiryByWhatsapp();
            }
        });

        // The listener is set on the indicator, which receives the pager's page events once
        // setViewPager is called in onPostExecute.
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrolled(int pos, float positionOffset, int positionOffsetPixels) {
                currentPage = pos;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Without a network nothing is fetched, so the text fields and the link fields stay
        // empty.
        if (Resultdialog.isNetworkAvailable(getActivity())) {
    // The fetch runs asynchronously, so the views still show their layout defaults when
    // onCreateView returns.
    new fetchprdocutdetails().execute();}
    else {
                Toast.makeText(getActivity(), "No Internet", Toast.LENGTH_SHORT).show();
    }
// Opens the business's product list. businessid is only known after a fetch, and the back stack
// entry lets Back return to this product.
view.findViewById(R.id.productshop).setOnClickListener(new View.OnClickListener() {
    @Override
    public void onClick(View v) {
        ShopProducts shopProducts= new ShopProducts();
        Bundle bundle= new Bundle();
        bundle.putString("businessid",businessid);
        shopProducts.setArguments(bundle);
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction().addToBackStack(null);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.replace(R.id.container, shopProducts);
        fragmentTransaction.commit();
    }
});



view.findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
    @Override
    public void onClick(View v) {
        // Share text is the business name plus a store link built from this app's package name.
        sharedata=busname.getText().toString()+"\nDownload the app:"+"https://play.google.com/store/apps/details?id="+getActivity().getApplicationContext().getPackageName();
        Intent intentShareFile = new Intent(Intent.ACTION_SEND);
        intentShareFile.setType("image/png");
        intentShareFile.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intentShareFile.putExtra(Intent.EXTRA_TEXT, sharedata);
        // The screenshot is taken and written to a file synchronously on click. The content URI
        // authority is the package name plus ".provider", which has to match a FileProvider
        // declared for the app. The read-permission flag lets the receiving app open that URI.
        intentShareFile.putExtra(android.content.Intent.EXTRA_STREAM, FileProvider.getUriForFile(getActivity(), getActivity().getApplicationContext().getPackageName() + ".provider",getImageFile(getActivity(),takeScreenShot())));
        startActivity(Intent.createChooser(intentShareFile, "Share"));
    }
});


        // Chooses unsubscribe or subscribe from the last fetched state. When the server answers,
        // the whole page is fetched again, which refreshes issubscribed and both bell icons.
        bell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(issubscribed)
                {
                    new unsubscribe(businessid, getActivity(), new unsubscribe.AsyncResponse() {
                        @Override
                        public void processFinish(String output) {
                            new fetchprdocutdetails().execute();

                        }
                    }).execute();
                }
                else
                {
                    new subscribe(businessid, getActivity(), new subscribe.AsyncResponsesub() {
                        @Override
                        public void processFinish(String output) {
                            new fetchprdocutdetails().execute();
                        }
                    }).execute();
                }

            }
        });

        // Same logic as the top bell; both buttons share issubscribed, so either one reflects and
        // toggles the same subscription.
        busbell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(issubscribed)
                {
                    new unsubscribe(businessid, getActivity(), new unsubscribe.AsyncResponse() {
                        @Override
                        public void processFinish(String output) {
                            new fetchprdocutdetails().execute();

                        }
                    }).execute();
                }
                else
                {
                    new subscribe(businessid, getActivity(), new subscribe.AsyncResponsesub() {
                        @Override
                        public void processFinish(String output) {
                            new fetchprdocutdetails().execute();
                        }
                    }).execute();
                }
            }
        });
        // This listener is replaced by the one set on the same view in onPostExecute once a fetch
        // succeeds.
        view.findViewById(R.id.seemore).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("busid", businessid);
                Shopview fragment = new Shopview();
                fragment.setArguments(bundle);
                getFragmentManager().beginTransaction().addToBackStack(null).replace(R.id.container, fragment).commit();
            }
        });
        // Unlike seemore, this also passes the displayed business name and clears the container
        // before replacing the fragment.
        view.findViewById(R.id.storeinfo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConstraintLayout constraintLayout = (ConstraintLayout)getActivity().findViewById(R.id.container);
                constraintLayout.removeAllViews();
                Bundle bundle = new Bundle();
                bundle.putString("busid",businessid);
                bundle.putString("busname",busname.getText().toString());
                Shopview fragment = new Shopview();
                fragment.setArguments(bundle);
                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction().addToBackStack(null);
                fragmentTransaction.replace(R.id.container, fragment);
                fragmentTransaction.commit();
            }
        });
        view.findViewById(R.id.call).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL only opens the dialer with the number filled in and does not place
                // the call; Uri.fromParts encodes the number as the scheme-specific part.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts(
                        "tel",calltext, null));
                startActivity(intent);
            }
        });
        view.findViewById(R.id.email).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String address=emailtext;
                // ACTION_SENDTO with a mailto URI limits the chooser to apps that handle email.
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                        "mailto",address, null));
                startActivity(Intent.createChooser(intent, "Send email..."));
            }
        });
        view.findViewById(R.id.website).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!websitetext.contains("http://")&&!websitetext.contains("https://"))
                {
                    websitetext="http://"+websitetext;
                }
                String url = websitetext;
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(i);
            }
        });

        view.findViewById(R.id.whatsapp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // An empty string means the business left this link unset. These URL fields,
                // emailtext and calltext stay empty until a fetch has succeeded.
                if(whatsurl.equals(""))
                {
                    Toast.makeText(getActivity(), "Haven't Added ", Toast.LENGTH_SHORT).show();
                }
                else {

                    if (whatsurl.startsWith("https://") || whatsurl.startsWith("http://")) {
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(whatsurl));
                        startActivity(i);
                    } else {
                        String url = "http://" + whatsurl;
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    }
                }

            }
        });

        view.findViewById(R.id.facebook).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same empty check and scheme handling as the WhatsApp link.
                if(faceurl.equals(""))
                {
                    Toast.makeText(getActivity(), "Haven't Added ", Toast.LENGTH_SHORT).show();
                }
                else {
                    if (faceurl.startsWith("https://") || faceurl.startsWith("http://")) {
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(faceurl));
                        startActivity(i);

                    } else {
                        String url = "http://" + faceurl;
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    }
                }
            }
        });


        view.findViewById(R.id.playstore).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same empty check and scheme handling as the other social links.
                if (playstoreurl.equals("")) {
                    Toast.makeText(getActivity(), "Haven't Added ", Toast.LENGTH_SHORT).show();
                } else {
                    if (playstoreurl.startsWith("https://") || playstoreurl.startsWith("http://")) {
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(playstoreurl));
                        startActivity(i);

                    } else {
                        String url = "http://" + playstoreurl;
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    }
                }
            }
        });


        return view;
    }


    public void InquiryByWhatsapp()
    {
        // Uses whatever the fields and views hold at click time, so before a fetch completes the
        // link is empty and the texts are layout defaults.
        commanutil.InquiryByWhatsapp(getActivity(), whatsurl, busname.getText().toString(), productname.getText().toString(), productcode.getText().toString());
    }

    /**
     * Loads the product page. onPreExecute builds the request on the UI thread, doInBackground
     * makes the blocking call, and onPostExecute parses the reply and updates the views on the UI
     * thread.
     */
    private class fetchprdocutdetails extends AsyncTask<Void, Void, Void>
    {
        /**
         * Request parameters, filled in onPreExecute before doInBackground reads them.
         */
        HashMap<String, String> map;
        ProgressDialog pd;
        String url, result;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(getActivity());
            pd.setMessage("Please wait.....");
            pd.setIndeterminate(true);
            pd.setCancelable(false);
            pd.show();

            // procuctpage is replaced with a fresh list on each fetch.
            procuctpage= new ArrayList<procuctpagepojo>();
            // The endpoint is the base URL from the string resources plus the script name.
            url=getResources().getString(R.string.url)+"getproductpage.php";
            map= new HashMap<String, String>();

            SharedPreferences sharedPreferences = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
            // Falls back to an empty user id when no "id" is stored under the "pref" preferences.
            String Uid=sharedPreferences.getString("id","");
            map.put("userid",Uid);
            map.put("id",Productid);
            dbHelper dbHelper = new dbHelper(getActivity());
            // On the first fetch of this product on this device, the request carries add=yes and
            // the product id is recorded locally. Later fetches of the same product find "yes" and
            // omit the flag.
            String exist= dbHelper.getproductstatus(Productid);
            if(!exist.equals("yes")) {
                map.put("add","yes");
                productlikepojo pojo = new productlikepojo();
                pojo.setProductid(Productid);
                dbHelper.insertdata2(pojo);
            }
        }
        @Override
        protected Void doInBackground(Void... params) {
            ServiceHandler serviceHandler= new ServiceHandler();
            // Runs on the background thread; the response body is kept in result for
            // onPostExecute.
            result=serviceHandler.getData(url,map);
            Log.d("result",result);

            return null;
        }
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The dialog is dismissed before parsing, so it closes even if the reply cannot be
            // parsed.
            if (pd.isShowing()) {
                pd.dismiss();
            }

            ImagesArray= new ArrayList<String>();
            JSONObject mainobject= null;
            try {
                // A reply that is not a JSON object throws here and is caught by the outer
                // handler, which leaves every view unchanged.
                mainobject = new JSONObject(result);


                JSONArray products = mainobject.getJSONArray("product");
                try {
                    // Only the first element of each array is used; an empty array throws and is
                    // caught below, skipping every update in this block.
                    JSONObject prodobject = products.getJSONObject(0);

                    String imagearray = prodobject.getString("image");
                    Log.d("image",imagearray);
                    JSONArray business = mainobject.getJSONArray("business");
                    JSONObject busobject= business.getJSONObject(0);
                    // The image field is a comma-separated list of file names; "a.png,b.png" gives
                    // two pager pages, each loaded from the base URL plus "images/" plus the name.
                    List<String> elephantList = Arrays.asList(imagearray.split(","));
                    SlidingImage_Adapter slidingImage_Adapter= new SlidingImage_Adapter(getActivity(),elephantList);
                    mPager.setAdapter(slidingImage_Adapter);

                    // The indicator is bound after the adapter is set so it can read the page
                    // count.
                    indicator.setViewPager(mPager);
                    // The radius is given in dp and scaled to pixels; with density 2.0, 5 dp
                    // becomes 10 px.
                    final float density = getResources().getDisplayMetrics().density;
                    //Set circle indicator radius
                    indicator.setRadius(5 * density);
                    NUM_PAGES =ImagesArray.size();



                    productname.setText(prodobject.getString("name"));
                    productcode.setText(prodobject.getString("productcode"));


                    rsoff.setText(prodobject.getString("image"));
                    // "off" is a percentage, so a value of 15 shows as "15 % OFF".
                    percentoff.setText((prodobject.getString("off"))+" % OFF");
                    productdetails.setText(prodobject.getString("discription"));
                    gift.setText(prodobject.getString("giftdetails"));
                    // Any value other than "yes" dims the free-gift label and strikes it through.
                    if(!prodobject.getString("freegift").equals("yes"))
                    {
                        freegift.setTextColor(Color.parseColor("#70000000"));
                        freegift.setPaintFlags(freegift.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    }
                    // With free delivery the radius line shows the delivery area in kilometres;
                    // otherwise the home-delivery label is dimmed and struck through.
                    if(prodobject.getString("freedelivery").equals("yes"))
                    {
                        radius.setText(prodobject.getString("area")+"Km. from the store location");

                    }
                    else
                    {
                        homedeli.setTextColor(Color.parseColor("#70000000"));
                        homedeli.setPaintFlags(homedeli.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    }
                    // Discount = mrp × off / 100. For mrp 200 and off 15, offvalue is "30.0" and
                    // the label reads "OFFER PRICE 170.0" followed by the currency. A non-numeric
                    // mrp or off throws and is caught here, so only this label is skipped.
                    try {
                        String offvalue=String.valueOf(((Double.parseDouble(prodobject.getString("mrp")))*((Double.parseDouble(prodobject.getString("off"))))/100));

                        priceinmoney.setText("OFFER PRICE "+((Double.parseDouble(prodobject.getString("mrp"))-(Double.parseDouble(offvalue)))+" "+((busobject).getString("currency"))));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Same discount computed again in its own try, giving "(Save 30.0 …)" for the
                    // example above; a parse failure leaves rsoff with its earlier text.
                    try {
                        String offvalue=String.valueOf(((Double.parseDouble(prodobject.getString("mrp")))*((Double.parseDouble(prodobject.getString("off"))))/100));

                        rsoff.setText("(Save "+offvalue+" "+((busobject).getString("currency"))+")");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    mrp.setText("MRP "+prodobject.getString("mrp")+" "+((busobject).getString("currency")));
                    address.setText(busobject.getString("location") + " " +  busobject.getString("city"));
                    busname.setText(busobject.getString("businessname"));
                    getActivity().setTitle(busobject.getString("businessname"));
                    busaddress.setText(busobject.getString("location") + "\n" +  busobject.getString("city"));
                    buslikevalue.setText(busobject.getString("likes"));
                    busdislikevalue.setText(busobject.getString("dislikes"));
                    visitor.setText(busobject.getString("visitor"));
                    businessid = busobject.getString("businessid");
                    // The helper is kept in a field because the like and dislike handlers below
                    // reuse it.
                    d = new dbHelper(getActivity());
                    likedislike = d.getLikeType(businessid);
                    Log.d("likestatus", likedislike);
                    emailtext = busobject.getString("email");
                    calltext = busobject.getString("number");
                    whatsurl = busobject.getString("whatsapp");
                    faceurl = busobject.getString("facebook");
                    websitetext = busobject.getString("website");
                    playstoreurl = busobject.getString("playstore");

                    // Any stored value other than "like" or "dislike" leaves both icons and flags
                    // as they were.
                    if (likedislike.equals("like")) {
                        liked = true;
                        buslike.setImageDrawable(getResources().getDrawable(R.drawable.liketwo));
                    } else if (likedislike.equals("dislike")) {
                        disliked = true;
                        busdislike.setImageDrawable(getResources().getDrawable(R.drawable.likeone));
                    }

                    // Ignored if already liked. With no stored vote it stores "like", adds one
                    // like and sends va "no". With a stored dislike it replaces the row, moves one
                    // count from dislikes to likes and sends va "yes". The local row and counters
                    // change even when offline, and then no request is sent.
                    buslike.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!liked) {
                                if (likedislike.equals("no")) {
                                    productlikepojo pojo = new productlikepojo();
                                    pojo.setType("like");
                                    pojo.setProductid(businessid);

                                    d.insertdata(pojo);
                                    if (Resultdialog.isNetworkAvailable(getActivity())) {
                                        new like(businessid, "no").execute();
                                    } else {
                                        Toast.makeText(getActivity(), "No Internet", Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    // The row is deleted by the business id parsed as an int, so a
                                    // non-numeric businessid throws NumberFormatException.
                                    d.deletedata(Integer.parseInt(businessid));
                                    productlikepojo pojo = new productlikepojo();
                                    pojo.setType("like");
                                    pojo.setProductid(businessid);
                                    d.insertdata(pojo);
                                    if (Resultdialog.isNetworkAvailable(getActivity())) {
                                        new like(businessid, "yes").execute();
                                    } else {
                                        Toast.makeText(getActivity(), "No Internet", Toast.LENGTH_SHORT).show();
                                    }
                                    // Counters are parsed back from the view text; with 10 likes
                                    // and 4 dislikes, switching a dislike to a like shows 11 and
                                    // 3.
                                    busdislikevalue.setText(((Integer.parseInt(busdislikevalue.getText().toString())) - 1) + "");
                                }
                                buslikevalue.setText(((Integer.parseInt(buslikevalue.getText().toString())) + 1) + "");
                                liked = true;
                                disliked = false;
                                likedislike = "like";
                                buslike.setImageDrawable(getResources().getDrawable(R.drawable.liketwo));
                                busdislike.setImageDrawable(getResources().getDrawable(R.drawable.likethree));
                            }
                        }
                    });

                    busdislike.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Mirror of the like handler: a first dislike adds one to the
                            // dislikes, and switching from like moves one count from likes to
                            // dislikes. The server gets va "no" or "yes" in the same two cases.
                            if (!disliked) {
                                if (likedislike.equals("no")) {
                                    productlikepojo pojo = new productlikepojo();
                                    pojo.setType("dislike");
                                    pojo.setProductid(businessid);

                                    d.insertdata(pojo);
                                    busdislikevalue.setText((Integer.parseInt(busdislikevalue.getText().toString()) + 1) + "");

                                    if (Resultdialog.isNetworkAvailable(getActivity())) {
                                        new dislike(businessid, "no").execute();
                                    } else {
                                        Toast.makeText(getActivity(), "No Internet", Toast.LENGTH_SHORT).show();
                                    }

                                } else {
                                    d.deletedata(Integer.parseInt(businessid));
                                    productlikepojo pojo = new productlikepojo();
                                    pojo.setType("dislike");
                                    pojo.setProductid(businessid);

                                    d.insertdata(pojo);

                                    buslikevalue.setText((Integer.parseInt(buslikevalue.getText().toString()) - 1) + "");
                                    busdislikevalue.setText((Integer.parseInt(busdislikevalue.getText().toString()) + 1) + "");

                                    if (Resultdialog.isNetworkAvailable(getActivity())) {
                                        new dislike(businessid, "yes").execute();
                                    } else {
                                        Toast.makeText(getActivity(), "No Internet", Toast.LENGTH_SHORT).show();
                                    }

                                }

                                disliked = true;
                                liked = false;
                                likedislike = "dislike";
                                buslike.setImageDrawable(getResources().getDrawable(R.drawable.likefour));

                                busdislike.setImageDrawable(getResources().getDrawable(R.drawable.likeone));
                            }
                        }
                    });

                    // Replaces the seemore listener set in onCreateView with one that uses the
                    // fetched businessid.
                    seemore.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            Bundle bundle = new Bundle();
                            bundle.putString("busid", businessid);
                            Shopview fragment = new Shopview();
                            fragment.setArguments(bundle);
                            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction().addToBackStack(null);
                            fragmentTransaction.addToBackStack(null);
                            fragmentTransaction.replace(R.id.container, fragment);
                            fragmentTransaction.commit();
                        }
                    });

                    // Only the exact string "true" counts as subscribed; both bell icons are set
                    // together so they always show the same state.
                    if (busobject.getString("issubscribed").equals("true")) {
                        issubscribed = true;
                        bell.setImageDrawable(getResources().getDrawable(R.drawable.bell));
                        busbell.setImageDrawable(getResources().getDrawable(R.drawable.bell));
                    } else {
                        issubscribed = false;
                        busbell.setImageDrawable(getResources().getDrawable(R.drawable.belltwo));
                        bell.setImageDrawable(getResources().getDrawable(R.drawable.belltwo));
                    }
                }catch (Exception e)
                {
                    e.printStackTrace();
                }

                    JSONArray business = mainobject.getJSONArray("business");

                    try {
                        JSONObject busobject= business.getJSONObject(0);



                    }catch (Exception e)
                    {
                        e.printStackTrace();
                    }


            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Posts a like for the business to likebusiness.php. va is "no" for a first vote and "yes"
     * when it replaces a dislike, as the callers pass it.
     */
    private class like extends AsyncTask<Void, Void, Void>
    {

        String result, va,businessid;
        private ProgressDialog pd;
        /**
         * Created with the task and filled in onPreExecute, so each task instance sends its own
         * parameters.
         */
        HashMap<String, String> map = new HashMap<String, String>();
        public like(String businessid,String va)
        {
            this.va = va;
            this.businessid=businessid;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(getActivity());
            pd.setMessage("Please wait.....");
            pd.setIndeterminate(true);
            pd.setCancelable(false);
            pd.show();
            map.put("businessid", businessid);
            map.put("va", va);

        }



        @Override
        protected Void doInBackground(Void... params) {
            ServiceHandler sh = new ServiceHandler();

            // The blocking request runs off the UI thread.
            result = sh.getData(getResources().getString(R.string.url)+"likebusiness.php", map);


            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (pd.isShowing()) {
                pd.dismiss();
            }
            // The raw server reply is shown to the user as a toast.
            Toast.makeText(getActivity(), result, Toast.LENGTH_SHORT).show();
            Log.d("result", result);

        }
    }

    /**
     * Same flow as like, posting to dislikebusiness.php with the same va meaning.
     */
    private class dislike extends AsyncTask<Void, Void, Void>
    {


        String result, va,businessid;
        private ProgressDialog pd;
        HashMap<String, String> map = new HashMap<String, String>();
        public dislike(String businessid,String va)
        {
            this.va = va;
            this.businessid=businessid;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(getActivity());
            pd.setMessage("Please wait.....");
            pd.setIndeterminate(true);
            pd.setCancelable(false);
            pd.show();
            map.put("businessid", businessid);
            map.put("va", va);

        }



        @Override
        protected Void doInBackground(Void... params) {
            ServiceHandler sh = new ServiceHandler();

            result = sh.getData(getResources().getString(R.string.url)+"dislikebusiness.php", map);


            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (pd.isShowing()) {
                pd.dismiss();
            }
            Toast.makeText(getActivity(), result, Toast.LENGTH_SHORT).show();
            Log.d("result", result);

        }
    }



    /**
     * Builds one pager page per image name. A tap on a page opens that image full screen in a
     * zoomable dialog.
     */
    public class SlidingImage_Adapter extends PagerAdapter {

        private List<String> IMAGES;
        private LayoutInflater inflater;
        private Context context;


        public SlidingImage_Adapter(Context context,List<String> IMAGES) {
            this.context = context;
            this.IMAGES=IMAGES;
            inflater = LayoutInflater.from(context);
        }


        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page view that instantiateItem returned for this position.
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return IMAGES.size();
        }

        @Override
        public Object instantiateItem(ViewGroup view, final int position) {
            // Inflated without attaching so the page can be added to the pager explicitly below.
            View imageLayout = inflater.inflate(R.layout.slidingimages_layout, view, false);

            final ImageView imageView = (ImageView) imageLayout
                    .findViewById(R.id.image);

            // Picasso loads the image asynchronously, so the page appears before its image does.
            Picasso.get().load(getResources().getString(R.string.url)+"images/"+IMAGES.get(position)).into(imageView);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is captured as final, so each page opens its own image URL.
                    showDialog(getResources().getString(R.string.url)+"images/"+IMAGES.get(position));
                }
            });

            view.addView(imageLayout, 0);

            return imageLayout;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key, so identity comparison is
            // enough.
            return view.equals(object);
        }

        /**
         * No state is saved or restored; pages are rebuilt from the image list.
         */
        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            return null;
        }

    }

    /**
     * Creates a new dialog on each call and stores it in the field, which the close button
     * dismisses.
     */
    private void showDialog(String imageUrl) {
         dialog= new Dialog(getActivity());
        dialog.setContentView(R.layout.custom_dialog);
        dialog.setCancelable(true);

        ImageButton btnclose=(ImageButton)dialog.findViewById(R.id.btnClose);
        ZoomageView image= (ZoomageView)dialog.findViewById(R.id.image1);
        Picasso.get().load(imageUrl).into(image);
        btnclose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                      dialog.dismiss();
                    }
                });
                // Copying the current attributes keeps the other window settings while the width
                // and height are overridden to fill the screen.
                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                lp.copyFrom(dialog.getWindow().getAttributes());
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.height = WindowManager.LayoutParams.MATCH_PARENT;
                dialog.show();
                dialog.getWindow().setAttributes(lp);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.show();



            }
    /**
     * R.id.root must be a ScrollView in the activity layout. The bitmap is sized to its first
     * child, which covers the full scrollable content rather than just the visible part.
     */
    private Bitmap takeScreenShot() {
        View root = getActivity().findViewById(R.id.root);
        ScrollView scrollView = (ScrollView) getActivity().findViewById(R.id.root);
        return getBitmapFromView(root, scrollView.getChildAt(0).getHeight(), scrollView.getChildAt(0).getWidth());
    }

    /**
     * ARGB_8888 uses four bytes per pixel, so a 1080 by 3000 capture takes about 13 MB. Zero or
     * negative dimensions make createBitmap throw.
     */
    public static Bitmap getBitmapFromView(View view, int totalHeight, int totalWidth) {
        Bitmap returnedBitmap = Bitmap.createBitmap(totalWidth, totalHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnedBitmap);
        Drawable bgDrawable = view.getBackground();
        // The background or a white fill is drawn first so areas the view leaves transparent don't
        // stay transparent in the PNG.
        if (bgDrawable != null) {
            bgDrawable.draw(canvas);
        } else {
            canvas.drawColor(Color.WHITE);
        }
        view.draw(canvas);
        return returnedBitmap;
    }

    /**
     * Writes the bitmap to a fixed file name in the LMBW folder on external storage, so each share
     * overwrites the previous image.
     */
    public File getImageFile(Context inContext, Bitmap inImage) {
        File file = null;
        String root = Environment.getExternalStorageDirectory().getAbsolutePath() + "/LMBW";
        File myDir = new File(root);

        if (!myDir.exists()) {
            myDir.mkdirs();
        }
        String fname = "sketchpad" +".png";
        file = new File(myDir, fname);
        try {
            FileOutputStream out = new FileOutputStream(file);
            // PNG is lossless, so the quality argument has no effect on the output.
            inImage.compress(Bitmap.CompressFormat.PNG, 85, out);
            out.flush();
            out.close();
        } catch (FileNotFoundException e) {
            // Write failures are only printed; the File is still returned, so the caller may share
            // a missing or stale image.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return file;
    }
}
