/*
 * Lists the rows that getbellusers.php returns for the stored user id, under a banner ad. Each row
 * has a chat button, and a button sends a request to sendnotifications.php. onCreateView starts
 * ShopProductsdata when the network is up. That task fetches in the background, parses the rows
 * and a wait time, then shows the top bar, starts a countdown on the button and sets the
 * customlist adapter. The button runs sendnotifications and hands its raw reply to
 * Resultdialog.showdialog. Both tasks replace the shared arr in onPreExecute. timer keeps the
 * countdown so that onDestroyView can cancel it.
 */
package com.calvilor.lmarket;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calvilor.lmarket.pojo.belluserpojo;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BellUserList extends Fragment {
    ListView list;
    TextView button;
    /**
     * Rebuilt by each task's onPreExecute. ShopProductsdata fills it and hands it to customlist.
     */
    ArrayList<belluserpojo> arr;
    LinearLayout topbar;
    /**
     * The countdown started by the last ShopProductsdata, and null until one has finished.
     */
    CountDownTimer timer;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
       View view=inflater.inflate(R.layout.activity_bell_user_list,container,false);
         list=(ListView)view.findViewById(R.id.list);
         button=(TextView)view.findViewById(R.id.button5);
        AdView mAdView =(AdView)view.findViewById(R.id.adView);
        // Builds the ad request with one device registered as a test device.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("BEB1B1C7EC23C29930EF283A3A38ED27").build();
        mAdView.loadAd(adRequest);
        getActivity().setTitle("Offer users");
        topbar=(LinearLayout)view.findViewById(R.id.topbar);
        // Without a network the list is not fetched. The top bar then keeps its layout state and
        // no countdown starts.
        if (Resultdialog.isNetworkAvailable(getActivity())) {

            new ShopProductsdata().execute();
        } else {
            Toast.makeText(getActivity(), "No Internet", Toast.LENGTH_SHORT).show();
        }
        // The listener does not check the countdown. A request is sent whenever the button accepts
        // a click.
        view.findViewById(R.id.button5).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new sendnotifications().execute();
            }
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The countdown belongs to this view; a new view fetches the wait and starts it again.
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * Posts the user id and ids off the main thread behind a dialog that cannot be cancelled, then
     * passes the raw reply to Resultdialog.showdialog on the main thread.
     */
    private class sendnotifications extends AsyncTask<Void,Void,Void>{
        ProgressDialog pd;
        String url,result;
        HashMap<String,String> map;
        String ids="";
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(getActivity());
            pd.setMessage("Please wait.....");
            pd.setIndeterminate(true);
            pd.setCancelable(false);
            pd.show();
            // Replacing arr here leaves the rows on screen unchanged, because customlist keeps its
            // own reference to the list it was given.
            arr=new ArrayList<>();
            url = getResources().getString(R.string.url) + "sendnotifications.php";
            map=new HashMap<>();
            map.put("id",getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE).getString("id",""));
            map.put("ids",ids);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // The request runs on the background thread. result is read back on the main thread in
            // onPostExecute.
            result = new ServiceHandler().getData(url,map);
            Log.d("result", result);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (pd.isShowing()) {
                pd.dismiss();
            }
            Resultdialog.showdialog(result,getActivity());
        }
    }
    /**
     * Fetches the rows and the wait before the next send. timeinsec starts at 0, so a reply with
     * cansend yes gives a zero-length countdown.
     */
    private class ShopProductsdata extends AsyncTask<Void,Void,Void>{
        ProgressDialog pd;
        String url,result;
        String timeinsec="0";
        boolean canSend=true;
        HashMap<String,String> map;
        String offeruser;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(getActivity());
            pd.setMessage("Please wait.....");
            pd.setIndeterminate(true);
            pd.setCancelable(false);
            pd.show();
            arr=new ArrayList<>();
            url = getResources().getString(R.string.url) + "getbellusers.php";
            map=new HashMap<>();
            map.put("id",getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE).getString("id",""));
        }

        @Override
        protected Void doInBackground(Void... voids) {
            result = new ServiceHandler().getData(url,map);
            Log.d("result", result);
            try {
                JSONObject jobj = new JSONObject(result);
                // Any cansend value other than yes is treated as a wait and reads timeinsec, a
                // count of seconds used below.
                if (jobj.getString("cansend").equals("yes")) {
                    canSend=true;
                }else{
                    canSend=false;
                    timeinsec=jobj.getString("timeinsec");
                }
                // Rows are parsed in their own try block. A bad row ends the loop but keeps the
                // earlier rows, and the cansend result already read stays.
                JSONArray array=jobj.getJSONArray("data");
                try {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        belluserpojo p = new belluserpojo();
                        p.setCity(object.getString("city"));
                        p.setUserid(object.getString("userid"));
                        p.setUsercount(object.getString("usercount"));
                        p.setVisit(object.getString("visit"));
                        try {
                            // Only the first comma-separated name is kept: a.jpg,b.jpg gives
                            // a.jpg. A failure here leaves the image unset, but the row is still
                            // added.
                            p.setImage(object.getString("image").split(",")[0]);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        p.setName(object.getString("name"));
                        arr.add(p);


                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } catch (JSONException e) {
                // A reply that is not JSON, or has no cansend, leaves arr empty and timeinsec at
                // 0. If data is missing, the wait already read stays.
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
            // The bar turns grey while the countdown runs. onFinish turns it red.
            topbar.setVisibility(View.VISIBLE);
            topbar.setBackgroundColor(getResources().getColor(R.color.grey));
            // timeinsec seconds become milliseconds, with a one-second tick. For example, 3725
            // gives 3725000 ms. A value of 0 makes a zero-length timer that goes straight to
            // onFinish.
            timer=new CountDownTimer((Integer.parseInt(timeinsec))*1000, 1 * 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Splits the remaining time into parts. For 3725000 ms: 1 hour; 62 minutes
                    // minus 60 gives 2; 3725 seconds minus 3720 gives 5. The result is shown as
                    // 01:02:05.
                    String hms = String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(millisUntilFinished) ,
                            TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)),
                            TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)));
                    button.setText("NOTIFY USERS TO VISIT YOUR STORE AFTER : " + hms);//set text
                }

                @Override
                public void onFinish() {

                    button.setText("NOTIFY USERS TO VISIT YOUR STORE");//set text
                    button.setEnabled(true);
                    topbar.setBackgroundColor(getResources().getColor(R.color.red));
                }
            }.start();
            // The adapter is set after the timer starts, with arr as doInBackground left it.
            customlist customlist=new customlist(arr);
            list.setAdapter(customlist);
            Log.d("datatata",""+arr.size());

        }
    }
    /**
     * Draws from the list passed to its constructor. Its own arr field hides the fragment's arr.
     */
    public class customlist extends BaseAdapter {
        ArrayList<belluserpojo> arr;
        public customlist(ArrayList<belluserpojo> ar) {
            arr=ar;
        }

        @Override
        public int getCount() {
            return arr.size();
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
            // Each call inflates a new row and ignores the recycled view.
            view=getActivity().getLayoutInflater().inflate(R.layout.belluserrow,viewGroup,false);
            final TextView name=(TextView)view.findViewById(R.id.username);
            TextView city=(TextView)view.findViewById(R.id.city);
            ImageView profile_image=(ImageView) view.findViewById(R.id.profile_image2);
            // The offerusers section is hidden by default in the row layout or not, but here it is
            // always made visible before usercount is written into ousers.
            view.findViewById(R.id.offerusers).setVisibility(View.VISIBLE);
           TextView ousers=(TextView)view.findViewById(R.id.ousers);
            final belluserpojo p=arr.get(i);
            name.setText(p.getName());
            city.setText(p.getCity());
            ousers.setText(p.getUsercount());
            Log.d("usercount", p.getUsercount());

            Picasso.get().load(getResources().getString(R.string.url)+"images/"+p.getImage()).placeholder(R.drawable.appicone).into(profile_image);
            Log.d("imagege", getResources().getString(R.string.url) + "images/" + p.getImage());
            view.findViewById(R.id.chat).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the chat screen for this row, passing its user id as businessid and
                    // its name.
                    startActivity(new Intent(getActivity(),Chatwithowner.class).putExtra("businessid",p.getUserid()).putExtra("name",p.getName()));
                }
            });
            return view;
        }
    }
}
