/*
 * Builds the marketplace home screen as a fragment. It shows a category grid, three swipeable
 * product strips for offers, free gifts and free delivery, and a horizontal list of users with
 * invite bells, plus buttons that swap other fragments into R.id.container with back-stack
 * entries. onCreateView wires the views and, when the network is up, starts getfirstpagedata,
 * which sends the user id to the server and parses the reply off the main thread. Its
 * onPostExecute then installs fresh adapters on the user list and the three pagers. The adapters
 * read fragment fields (categories, userList, the product lists, sp), so they depend on
 * onCreateView and the load having set them. Invite bells on users patch their row in place, while
 * bells on products rerun the whole load; the host activity must be Dashboard, whose search bar is
 * shown on create and resume and hidden when the view goes.
 */
package com.calvilor.lmarket;

import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.NavigationView;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.calvilor.lmarket.pojo.productpojo;
import com.calvilor.lmarket.pojo.userlistpojo;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LMarketDashboardLayout extends Fragment {
    private RecyclerView mRecyclerView;
    /**
     * Visitor count label, found in the activity's navigation drawer header (header index 0)
     * rather than in this fragment's layout, so the count shows in the drawer.
     */
    TextView total;
    /**
     * Category labels from R.array.categoriesn; positions line up with imarray for icons, and the
     * same strings are passed on to Categorywise.
     */
    String[] categories;
    private ExpandableHeightGridView mAppsGrid;
    private InterstitialAd mInterstitialAd;
    private Dialog dialog;
    ScrollView sc;
    /**
     * The "pref" preferences file; the "businessid" key decides whether view-more and invite
     * actions go ahead or open Addbusiness, and "id" is sent as the user id.
     */
    SharedPreferences sp;
    ImageView next,prev,next2,prev2,next3,prev3;
    /**
     * Users shown by Recycleuser; null until the first load finishes, after which getfirstpagedata
     * replaces it with a new list rather than editing it.
     */
    ArrayList<userlistpojo> userList;
    ArrayList<userlistpojo> arrayList;
    TextView type1,type2,type3;
    RecyclerView myList;
    /**
     * One pager per product strip: mPager for offers, mPager1 for free gifts, mPager2 for free
     * delivery; each gets a new SlidingImage_Adapter on every load.
     */
    ViewPager mPager;
    ViewPager mPager1;
    ViewPager mPager2;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.lmareketdashboardview, container, false);
        mAppsGrid= (ExpandableHeightGridView) v.findViewById(R.id.grid);
        mAppsGrid.setExpanded(true);
        sp=getActivity().getSharedPreferences("pref",Context.MODE_PRIVATE);
        total= (TextView) ((NavigationView)getActivity().findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.total);
        getActivity().setTitle("L Market");
        AdView mAdView = (AdView) v.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID").build();
        mAdView.loadAd(adRequest);
        categories=getActivity().getResources().getStringArray(R.array.categoriesn);
        sc= (ScrollView) v.findViewById(R.id.sc);
        ((Dashboard)getActivity()).Loadsearch();
        v.findViewById(R.id.imageView10).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Megasale mega= new Megasale();
                // Navigation buttons replace whatever is in R.id.container and add a back-stack
                // entry, so Back returns here and onCreateView runs again, which reloads the data.
                LMarketDashboardLayout.this.getFragmentManager().beginTransaction().addToBackStack(null).replace(R.id.container,mega).commit();
            }
        });
        v.findViewById(R.id.imageView9).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment professional= new Professional();
                Bundle bundle = new Bundle();
                // Professional is opened with the fixed category "Professional services" in its
                // arguments.
                bundle.putString("category","Professional services");
                professional.setArguments(bundle);
                LMarketDashboardLayout.this.getFragmentManager().beginTransaction().addToBackStack(null).replace(R.id.container,professional).commit();
            }
        });
        ((Dashboard)getActivity()).Loadsearch();
        v.findViewById(R.id.viewmore).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Seeing all users needs a registered business; without a "businessid" preference
                // the user is sent to Addbusiness instead.
                if(sp.contains("businessid"))
                {
                    Allusers allusrs= new Allusers();
                    LMarketDashboardLayout.this.getFragmentManager().beginTransaction().addToBackStack(null).replace(R.id.container,allusrs).commit();
                }
                else {
                    startActivity(new Intent(getActivity(),Addbusiness.class));
                }

            }
        });
        // Horizontal, non-reversed layout so the user list scrolls sideways; MyrViewHolder sizes
        // each row to a third of the screen width.
        LinearLayoutManager horizontalLayoutManagaer
                = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        myList= (RecyclerView) v.findViewById(R.id.my_recycler_view);
       myList.setLayoutManager(horizontalLayoutManagaer);
prev=(ImageView)v.findViewById(R.id.prev);
        next=(ImageView)v.findViewById(R.id.next);

        prev2=(ImageView)v.findViewById(R.id.prev2);
        next2=(ImageView)v.findViewById(R.id.next2);
        prev3=(ImageView)v.findViewById(R.id.prev3);
        next3=(ImageView)v.findViewById(R.id.next3);
        mPager=(ViewPager)v.findViewById(R.id.pager);
        mPager1=(ViewPager)v.findViewById(R.id.pager2);
        mPager2=(ViewPager)v.findViewById(R.id.pager3);
        type1=(TextView)v.findViewById(R.id.type1);
        type2=(TextView)v.findViewById(R.id.type2);
        type3=(TextView)v.findViewById(R.id.type3);
        // The three strip titles open ViewMore with the key "tpye" set to "1", "2" or "3"
        // respectively.
        type1.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                Bundle bnddle= new Bundle();
                bnddle.putString("tpye","1");
                ViewMore view= new ViewMore();
                view.setArguments(bnddle);
                LMarketDashboardLayout.this.getFragmentManager().beginTransaction().addToBackStack(null).replace(R.id.container,view).commit();
            }
        });
        type2.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                Bundle bnddle= new Bundle();
                bnddle.putString("tpye","2");

                ViewMore view= new ViewMore();
                view.setArguments(bnddle);
                LMarketDashboardLayout.this.getFragmentManager().beginTransaction().addToBackStack(null).replace(R.id.container,view).commit();
            }
        });
        type3.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {

                Bundle bnddle= new Bundle();
                bnddle.putString("tpye","3");
                ViewMore view= new ViewMore();
                view.setArguments(bnddle);
                LMarketDashboardLayout.this.getFragmentManager().beginTransaction().addToBackStack(null).replace(R.id.container,view).commit();
            }
        });
        // Arrow buttons step their pager by one with smooth scrolling. ViewPager clamps the target
        // into range, so prev on item 0 stays at 0 and next on the last item stays put; with no
        // adapter set yet the call does nothing.
        prev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               Log.d("clicked","clicked");
               int i=mPager.getCurrentItem();
               i--;
               mPager.setCurrentItem(i,true);
            }
        });
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("clicked","clicked");
                int i=mPager.getCurrentItem();
                i++;

                mPager.setCurrentItem(i,true);
            }
        });

        prev2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same stepping for mPager1, the free gift strip.
                int i=mPager1.getCurrentItem();
                i--;
                mPager1.setCurrentItem(i,true);
            }
        });
        next2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int i=mPager1.getCurrentItem();
                i++;
                mPager1.setCurrentItem(i,true);
            }
        });
        prev3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same stepping for mPager2, the free delivery strip.
                int i=mPager2.getCurrentItem();
                i--;
                mPager2.setCurrentItem(i,true);
            }
        });
        next3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int i=mPager2.getCurrentItem();
                i++;
                mPager2.setCurrentItem(i,true);
            }
        });
        // Data loads only when a network is available; otherwise the user list and pagers get no
        // adapter and userList stays null until a later onCreateView finds a connection.
        if(Resultdialog.isNetworkAvailable(getActivity())) {
            new getfirstpagedata().execute();
        }
        else
        {
           Toast.makeText(getActivity(),"No Internet",Toast.LENGTH_SHORT).show();
        }
        // The grid needs no server data, since its adapter reads only categories and imarray, so
        // it is set even when offline.
        CustomGrid adapter = new CustomGrid();
        mAppsGrid.setAdapter(adapter);
        v.findViewById(R.id.fb).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Main2Activity is used here as a Fragment; each social button passes a different
                // "social" value ("facebook", "website", "whatsapp", "playstore", "all") and adds
                // it to the back stack.
                Main2Activity mainactivity =new Main2Activity();
                Bundle bundle = new Bundle();
                bundle.putString("social","facebook");
                mainactivity.setArguments(bundle);
                getFragmentManager().beginTransaction().replace(R.id.container,mainactivity).addToBackStack(null).commit();
            }
        });
        v.findViewById(R.id.website).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Main2Activity mainactivity =new Main2Activity();
                Bundle bundle = new Bundle();
                bundle.putString("social","website");
                mainactivity.setArguments(bundle);
                getFragmentManager().beginTransaction().replace(R.id.container,mainactivity).addToBackStack(null).commit();
            }
        });
        v.findViewById(R.id.whatsapp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Main2Activity mainactivity =new Main2Activity();
                Bundle bundle = new Bundle();
                bundle.putString("social","whatsapp");
                mainactivity.setArguments(bundle);
                getFragmentManager().beginTransaction().replace(R.id.container,mainactivity).addToBackStack(null).commit();
            }
        });
        v.findViewById(R.id.soplay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Main2Activity mainactivity =new Main2Activity();
                Bundle bundle = new Bundle();
                bundle.putString("social","playstore");
                mainactivity.setArguments(bundle);
                getFragmentManager().beginTransaction().replace(R.id.container,mainactivity).addToBackStack(null).commit();
            }
        });
        v.findViewById(R.id.sooff).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Main2Activity mainactivity =new Main2Activity();
                Bundle bundle = new Bundle();
                bundle.putString("social","all");
                mainactivity.setArguments(bundle);
                getFragmentManager().beginTransaction().replace(R.id.container,mainactivity).addToBackStack(null).commit();
            }
        });

        return v;
    }
    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onDestroyView() {
        // Hiding the search bar here pairs with the Loadsearch calls in onCreateView and onResume,
        // so the bar is up while this dashboard is shown and hidden as it is replaced.
        super.onDestroyView();
       ((Dashboard)getActivity()).hidesearch();
    }

    @Override
    public void onResume() {
        super.onResume();
        ((Dashboard)getActivity()).Loadsearch();
    }
    /**
     * Icons for the grid, indexed by the same position as categories. It has 24 entries, so a
     * category at position 24 or beyond gets no icon from here (see the catch in
     * CustomGrid.getView).
     */
    int[] imarray = {R.drawable.mobile,R.drawable.kitchen,R.drawable.homeapp,R.drawable.homedecore,R.drawable.electronics,R.drawable.men,R.drawable.women,R.drawable.kids,
            R.drawable.toy,R.drawable.kidsace,R.drawable.mensace,R.drawable.wemenace,R.drawable.weddin,R.drawable.furni,R.drawable.stationary,R.drawable.general,R.drawable.beg,
            R.drawable.jwellery, R.drawable.medicare,R.drawable.giftshop,R.drawable.readytoeat,R.drawable.sweetnfrasa,R.drawable.machines,R.drawable.vehicles};
    /**
     * Row data comes straight from categories and imarray by position, and clicks use the captured
     * position, so the null from getItem and the 0 from getItemId carry no meaning.
     */
    private class CustomGrid extends BaseAdapter{

        @Override
        public int getCount() {
            return categories.length;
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
        public View getView(final int position, View convertView, ViewGroup parent) {
           // A new row is inflated on every call and convertView is not reused, so each row's
           // text, image and listener are set from scratch.
           convertView =getActivity().getLayoutInflater().inflate(R.layout.categories_row, parent,false);


            TextView tv = (TextView)convertView.findViewById(R.id.textView29);
            ImageView image =(ImageView)convertView.findViewById(R.id.imageView4);
            tv.setText(categories[position]);
// getDrawable is guarded because imarray can be shorter than categories; an out-of-range position
// throws, is logged, and the row keeps the image from its layout.
try {

    image.setImageDrawable(getResources().getDrawable(imarray[position]));
    } catch (Exception e) {
        e.printStackTrace();
    }
       convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment category= new Categorywise();
                Bundle bundle = new Bundle();
                // Categorywise receives the displayed label itself as "category", so renaming an
                // entry in the string array changes what is passed.
                bundle.putString("category",categories[position]);
                category.setArguments(bundle);
                LMarketDashboardLayout.this.getFragmentManager().beginTransaction().addToBackStack(null).replace(R.id.container,category).commit();
            }
        });
return convertView;
        }
    }
    /**
     * Adapter for the horizontal user list. It reads the outer userList field at bind time, so
     * userList must be set before it is attached, which onPostExecute does just before setAdapter.
     */
    public class Recycleuser extends RecyclerView.Adapter<MyrViewHolder>
    {

        @NonNull
        @Override
        public MyrViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.userprofilerow,parent,false);
            return new MyrViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull final MyrViewHolder holder, final int position) {
            final userlistpojo p= userList.get(position);
           // Profile images load from the base URL resource plus "images/" and the user's image
           // name, with appicone shown until the load finishes.
           Picasso.get().load(getResources().getString(R.string.url)+"images/"+p.getImage()).placeholder(R.drawable.appicone).into(holder.image);
           holder.name.setText(p.getName());
           // Users encode subscription as "yes"; any other value, including "no", shows the
           // uninvited state with belltwo.
           if(p.getSubsribe().equals("yes"))
           {
               holder.invite.setText("Invited");
               holder.bell.setImageDrawable(getResources().getDrawable(R.drawable.bell));
           }
           else {
               holder.invite.setText("Invite");
               holder.bell.setImageDrawable(getResources().getDrawable(R.drawable.belltwo));
           }

            holder.bell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Inviting needs the current user to have a business; without "businessid" in
                    // prefs the click opens Addbusiness instead of calling the server.
                    if(sp.contains("businessid"))
                    {
                        if(!p.getSubsribe().equals("yes"))
                        {
                            new subscribebyuser(p.getUserid(), getActivity(), new subscribebyuser.AsyncResponsesub() {
                                @Override
                                public void processFinish(String output) {
                                    // Nothing to update once the page has left its activity.
                                    if(getActivity()==null) return;
                                    // On success the row is updated directly and the user object
                                    // is flipped to "yes", so a later rebind shows the same state.
                                    holder.invite.setText("Invited");
                                    holder.bell.setImageDrawable(getResources().getDrawable(R.drawable.bell));
                                    p.setSubsribe("yes");
                                    // p is the same object already held in userList, so set puts
                                    // it back in place; notifyDataSetChanged then rebinds every
                                    // row from the updated list.
                                    userList.set(position,p);
                                    notifyDataSetChanged();
                                }
                            }).execute();
                        }
                        else
                        {
                            new unsubscribebyuser(p.getUserid(), getActivity(), new unsubscribebyuser.AsyncResponse() {
                                @Override
                                public void processFinish(String output) {
                                    if(getActivity()==null) return;
                                    holder.invite.setText("Invite");
                                    holder.bell.setImageDrawable(getResources().getDrawable(R.drawable.belltwo));
                                    // Mirror of the invite path: the user goes back to "no" and
                                    // the row back to "Invite" with belltwo.
                                    p.setSubsribe("no");
                                    userList.set(position,p);
                                    notifyDataSetChanged();
                                }
                            }).execute();
                        }

                    }
                    else {
                        startActivity(new Intent(getActivity(),Addbusiness.class));
                    }
                }
            });
        }



        @Override
        public int getItemCount() {
            return userList.size();
        }
    }
    private class Customlist extends BaseAdapter
    {



        public Customlist()
        {
            Log.d("size",""+userList.size());
        }
        @Override
        public int getCount() {
            return userList.size();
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
                convertView = getActivity().getLayoutInflater().inflate(R.layout.userprofilerow, parent, false);
            return convertView;
        }
    }
    /**
     * Product lists for the three pagers. onPreExecute swaps in new empty lists and doInBackground
     * fills them, while adapters already attached keep references to the previous lists until
     * onPostExecute attaches new ones.
     */
    ArrayList<productpojo> offerarray;
    ArrayList<productpojo> freegift;
    ArrayList<productpojo> freedelivery;
    int[] imarray1 = {R.drawable.general,R.drawable.mobile,R.drawable.homeapp,R.drawable.electronics,
            R.drawable.men,R.drawable.women,R.drawable.kids,R.drawable.kitchen,R.drawable.beg,R.drawable.toy,R.drawable.furni,
            R.drawable.homedecore,R.drawable.stationary,R.drawable.jwellery,R.drawable.medicare,R.drawable.giftshop,R.drawable.machines,
            R.drawable.readytoeat,R.drawable.vehicles,R.drawable.weddin,R.drawable.kidsace,R.drawable.mensace,R.drawable.wemenace,R.drawable.sweetnfrasa};
    /**
     * Loads the whole dashboard in one request. onPreExecute shows a blocking dialog and prepares
     * fresh lists and the request parameters, doInBackground fetches and parses the reply, and
     * onPostExecute updates prefs, the visitor count and every adapter on the main thread.
     */
    private class getfirstpagedata extends AsyncTask<Void,Void,Void>
    {

        String result;
        ProgressDialog pd;
        String url;
        HashMap<String ,String> map;
        String visitors,bussid;
        /**
         * Set to "yes" only when the reply reports a business; bussid is read at the same point.
         */
        String hasbuss="";
        // The users of this load. They replace userList only in onPostExecute, together with the
        // adapter that shows them.
        ArrayList<userlistpojo> users= new ArrayList<>();
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Non-cancelable progress dialog that stays up until onPostExecute, so the screen
            // cannot be used while the load runs.
            pd= new ProgressDialog(getActivity());
            pd.setMessage("Please wait.....");
            pd.setIndeterminate(true);
            pd.setCancelable(false);
            pd.show();
            offerarray= new ArrayList<>();
            freegift= new ArrayList<>();
            freedelivery = new ArrayList<>();
            // Endpoint is the base URL string resource followed by getfirstpagedata.php.
            url=getResources().getString(R.string.url)+"getfirstpagedata.php";
            map= new HashMap<>();
            // The only parameter is the user id from the "pref" preferences, or an empty string if
            // none is stored.
            map.put("userid",getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE).getString("id",""));
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Runs on a background thread. The reply is read as one JSON object holding "visitor",
            // the arrays "offers", "freegift", "freedelivery" and "userlist", and "hasbus" with
            // "busid".
            result= new ServiceHandler().getData(url,map);
            Log.d("result",result);
            try {
                JSONObject jsonObject= new JSONObject(result);
                // visitor is read first and outside the per-array guards, so if it is missing or
                // the reply is not JSON the outer catch skips all parsing and every list stays
                // empty.
                visitors=  jsonObject.getString("visitor");
                // Each array has its own try block, so a missing or malformed section only cuts
                // that section short; for example, if the third offer lacks "city", the first two
                // offers are kept and parsing moves on to freegift.
                try {
                    JSONArray jsonArray= jsonObject.getJSONArray("offers");
                    for(int i=0;i< jsonArray.length();i++)
                    {
                        JSONObject object = jsonArray.getJSONObject(i);
                        productpojo product = new productpojo();
                        product.setId(object.getString("id"));
                        product.setBusid(object.getString("busid"));
                        product.setName(object.getString("name"));
                        product.setProductcode(object.getString("productcode"));
                        product.setDiscription(object.getString("discription"));
                        product.setCurrency(object.getString("currency"));
                        product.setMrp(object.getString("mrp"));
                        product.setType(object.getString("type"));
                        product.setWhatsapp(object.getString("whatsapp"));
                        product.setFreedelivery(object.getString("freedelivery"));
                        product.setArea(object.getString("area"));
                        product.setFreegift(object.getString("freegift"));
                        product.setGiftdetails(object.getString("giftdetails"));
                        product.setImage(object.getString("image"));
                        product.setBusinessname(object.getString("busname"));
                        product.setLocation(object.getString("location"));
                        product.setOff(object.getString("off"));
                        product.setCity(object.getString("city"));
                        product.setSubscribed(object.getString("issubscribed"));
                        offerarray.add(product);
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                try {
                    JSONArray jsonArray= jsonObject.getJSONArray("freegift");
                    for(int i=0;i< jsonArray.length();i++)
                    {
                        JSONObject object = jsonArray.getJSONObject(i);
                        productpojo product = new productpojo();
                        product.setId(object.getString("id"));
                        product.setBusid(object.getString("busid"));
                        product.setName(object.getString("name"));
                        product.setProductcode(object.getString("productcode"));
                        product.setDiscription(object.getString("discription"));
                        product.setCurrency(object.getString("currency"));
                        product.setMrp(object.getString("mrp"));
                        product.setType(object.getString("type"));
                        product.setFreedelivery(object.getString("freedelivery"));
                        product.setArea(object.getString("area"));
                        product.setWhatsapp(object.getString("whatsapp"));
                        product.setFreegift(object.getString("freegift"));
                        product.setGiftdetails(object.getString("giftdetails"));
                        product.setImage(object.getString("image"));
                        product.setBusinessname(object.getString("busname"));
                        product.setLocation(object.getString("location"));
                        product.setOff(object.getString("off"));
                        product.setCity(object.getString("city"));
                        product.setSubscribed(object.getString("issubscribed"));
                        freegift.add(product);
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

                try {
                    JSONArray jsonArray= jsonObject.getJSONArray("freedelivery");
                    for(int i=0;i< jsonArray.length();i++)
                    {
                        JSONObject object = jsonArray.getJSONObject(i);
                        productpojo product = new productpojo();
                        product.setId(object.getString("id"));
                        product.setBusid(object.getString("busid"));
                        product.setName(object.getString("name"));
                        product.setProductcode(object.getString("productcode"));
                        product.setDiscription(object.getString("discription"));
                        product.setCurrency(object.getString("currency"));
                        product.setMrp(object.getString("mrp"));
                        product.setType(object.getString("type"));
                        product.setFreedelivery(object.getString("freedelivery"));
                        product.setArea(object.getString("area"));
                        product.setWhatsapp(object.getString("whatsapp"));
                        product.setFreegift(object.getString("freegift"));
                        product.setGiftdetails(object.getString("giftdetails"));
                        product.setImage(object.getString("image"));
                        product.setBusinessname(object.getString("busname"));
                        product.setLocation(object.getString("location"));
                        product.setOff(object.getString("off"));
                        product.setCity(object.getString("city"));
                        product.setSubscribed(object.getString("issubscribed"));
                        freedelivery.add(product);
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                try {
                    // Users go into this task's own list. Their field names differ from products:
                    // "username" maps to name, "subs" to the subscription flag and "id" to the
                    // user id.
                    JSONArray jsonArray= jsonObject.getJSONArray("userlist");
                    for(int i=0;i< jsonArray.length();i++)
                    {
                        JSONObject object = jsonArray.getJSONObject(i);
                        userlistpojo p= new userlistpojo();
                        p.setName(object.getString("username"));
                        p.setSubsribe(object.getString("subs"));
                        p.setUserid(object.getString("id"));
                        p.setImage(object.getString("image"));
                        users.add(p);
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

                // Read after all arrays, so a missing "hasbus" key still leaves the parsed lists
                // in place; hasbuss and bussid just stay unset.
                if(jsonObject.getString("hasbus").equals("yes"))
                {
                    hasbuss="yes";
                    bussid=jsonObject.getString("busid");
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
            ((Dashboard)getActivity()).Loadsearch();
             // The business id is saved only when none is stored yet, so an existing "businessid"
             // is never overwritten by a later load.
             if(!sp.contains("businessid"))
             {
                 if(hasbuss.equals("yes"))
                 {
                     sp.edit().putString("businessid",bussid).apply();
                 }

             }

            ((Dashboard)getActivity()).Loadsearch();
            // visitors stays null only when the reply failed or could not be read.
            if(visitors==null)
            {
                Toast.makeText(getActivity(),"Please try again",Toast.LENGTH_SHORT).show();
            }
            // Updates the drawer header count; after the toast, visitors is null and setText(null)
            // leaves the label empty.
            total.setText(visitors);
            sc.scrollTo(0,sc.getTop());
            // The new user list and a new Recycleuser are installed together, so the adapter never
            // reads a list that is still being filled.
            userList= users;
            Recycleuser rc = new Recycleuser();
            myList.setAdapter(rc);
            // Each pager gets a new adapter over the lists this run filled; a reload started from
            // a product bell passes through here again and rebuilds all three strips.
            mPager.setAdapter(new SlidingImage_Adapter(getActivity(),offerarray));
            mPager1.setAdapter(new SlidingImage_Adapter(getActivity(),freegift));
            mPager2.setAdapter(new SlidingImage_Adapter(getActivity(),freedelivery));
        }
    }
    /**
     * Pager adapter for one product strip. Each page is a row_product layout for one product in
     * IMAGES, with a WhatsApp inquiry link, image zoom, a link to the product view and a subscribe
     * toggle.
     */
    public class SlidingImage_Adapter extends PagerAdapter {


        private ArrayList<productpojo> IMAGES;
        private LayoutInflater inflater;
        private Context context;


        public SlidingImage_Adapter(Context context,ArrayList<productpojo> IMAGES) {
            this.context = context;
            this.IMAGES=IMAGES;
            inflater = LayoutInflater.from(context);



        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The object is the page view returned by instantiateItem, so it can be removed from
            // the container directly.
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return IMAGES.size();
        }

        @Override
        public Object instantiateItem(ViewGroup view, int position) {
            // Inflated with attachToRoot false and added by hand below at index 0; the layout
            // itself is returned as the page key that isViewFromObject compares against.
            View imageLayout = inflater.inflate(R.layout.row_product, view, false);
            final ImageView imageView = (ImageView) imageLayout.findViewById(R.id.imageView19);
            final ImageView bell = (ImageView) imageLayout.findViewById(R.id.bell);
            final productpojo p=IMAGES.get(position);
            TextView name= (TextView) imageLayout.findViewById(R.id.name);
            TextView shopname= (TextView) imageLayout.findViewById(R.id.shopname);
            TextView address= (TextView) imageLayout.findViewById(R.id.address);
            TextView mrp= (TextView) imageLayout.findViewById(R.id.mrp);
            TextView offerprice= (TextView) imageLayout.findViewById(R.id.offerprice);
            TextView off=(TextView)imageLayout.findViewById(R.id.off);
            TextView view1=(TextView)imageLayout.findViewById(R.id.viewmore);
            imageLayout.findViewById(R.id.inquiryby).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Inquiry hands the product's WhatsApp number, business name, product name and
                    // product code to commanutil.
                    commanutil.InquiryByWhatsapp(getActivity(),p.getWhatsapp(),p.getBusinessname(),p.getName(),p.getProductcode());
                }
            });

            view.addView(imageLayout, 0);

            name.setText(p.getName());
            shopname.setText(p.getBusinessname());
            address.setText(p.getCity());
            TextView cur= (TextView) imageLayout.findViewById(R.id.cur);
            cur.setText(p.getCurrency());
            // The currency follows the amount; for example, mrp "200" with currency "INR" shows
            // "MRP 200 INR", and off "25" below shows "25 % OFF".
            mrp.setText("MRP "+p.getMrp()+" "+p.getCurrency());
            off.setText(p.getOff()+" % OFF");
            if(p.getFreegift().equals("yes"))
            {
                view.findViewById(R.id.freeeeeee).setVisibility(View.VISIBLE);
                ((TextView)view.findViewById(R.id.textView19)).setText(p.getGiftdetails());

            }
            // Any type other than exactly "New" makes the textView20 label visible.
            if(!p.getType().equals("New"))
            {
                imageLayout.findViewById(R.id.textView20).setVisibility(View.VISIBLE);
            }
            // The MRP is struck through only when a discount is set, that is when off is not the
            // string "0".
            if(!p.getOff().equals("0"))
            {
                mrp.setPaintFlags(mrp.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            }
            else {
                view.findViewById(R.id.offffff).setVisibility(View.INVISIBLE);
            }
            try {
                // Offer price is mrp minus off percent of mrp: mrp "200" and off "25" give 200 -
                // 200*25/100 = 150.0, shown as "150.0". A non-numeric mrp or off throws, is
                // swallowed, and the price keeps its layout text.
                double got=Double.parseDouble(p.getMrp())-((Double.parseDouble(p.getMrp())*Double.parseDouble(p.getOff()))/100);
                offerprice.setText(""+got);
            }
            catch (Exception e)
            {

            }

            String nameimage="";
            try {
                // image may list several names separated by commas, and only the first is shown;
                // for example, "a.jpg,b.jpg" gives "a.jpg".
                nameimage=p.getImage().split(",")[0];
            }
            catch (Exception e)
            {

            }
           // Products encode subscription as "true", unlike users, which use "yes"; anything else
           // shows belltwo.
           if(p.getSubscribed().equals("true"))
            {
                bell.setImageDrawable(getResources().getDrawable(R.drawable.bell));
            }
            else {
               bell.setImageDrawable(getResources().getDrawable(R.drawable.belltwo));
           }
           imageLayout.findViewById(R.id.bell).setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                   Toast.makeText(getActivity(),"clicked",Toast.LENGTH_SHORT).show();
                   if(!p.getSubscribed().equals("true"))
                   {
                    // Subscribing goes by the product's business id, and on success the whole
                    // first page is fetched again so every strip and bell reflects the new state,
                    // instead of patching this page.
                    new subscribe(p.getBusid(), getActivity(), new subscribe.AsyncResponsesub() {
                        @Override
                        public void processFinish(String output) {

                            // Nothing to reload once the page has left its activity.
                            if(getActivity()==null) return;
                            new getfirstpagedata().execute();

                        }
                    }).execute();
                   }
                   else {
                       new unsubscribe(p.getBusid(), getActivity(), new unsubscribe.AsyncResponse() {
                           @Override
                           public void processFinish(String output) {

                               if(getActivity()==null) return;
                               new getfirstpagedata().execute();
                           }
                       }).execute();
                   }

               }
           });
            Log.d("picurl", getResources().getString(R.string.url)+"images/"+nameimage);
            // The first image name is loaded into the page, and the same URL is handed to
            // Resultdialog.imagezoom when the image is tapped.
            Picasso.get().load(getResources().getString(R.string.url)+"images/"+nameimage).into(imageView);
            final String finalNameimage = nameimage;
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Resultdialog.imagezoom(getResources().getString(R.string.url)+"images/"+ finalNameimage,getActivity());
                }
            });
            view1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Productview productview= new Productview();
                    Bundle bundle= new Bundle();
                    bundle.putString("productid",p.getId());
                    productview.setArguments(bundle);
                    // Opens Productview with the product id under "productid".
                    getFragmentManager().beginTransaction().addToBackStack(null).replace(R.id.container,productview).addToBackStack(null).commit();
                }
            });
            return imageLayout;
        }



        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            return null;
        }
    }
    private int currentPage2;
    private int currentPage;

    private int currentPage1;

    /**
     * Holder for a user row. Its constructor also fixes the row width, so each holder needs the
     * activity for display metrics.
     */
    private class MyrViewHolder extends RecyclerView.ViewHolder
    {
        ImageView image;
        TextView name,invite;
        ImageView bell;
        public MyrViewHolder(View v)
        {
            super(v);
            image= (ImageView) v.findViewById(R.id.image);
            name= (TextView) v.findViewById(R.id.name);
            invite= (TextView) v.findViewById(R.id.invite);
            bell= (ImageView) v.findViewById(R.id.bell);
            // each user row takes a third of the screen width
            DisplayMetrics displayMetrics = new DisplayMetrics();
             getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            int width = displayMetrics.widthPixels;
            // Worked width: on a 1080-pixel-wide display each row gets 1080 / 3 = 360 pixels, so
            // three users fit across; integer division drops any remainder.
            RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams((width / 3), ViewGroup.LayoutParams.WRAP_CONTENT);itemView.setLayoutParams(layoutParams);
        }
    }

}
