/*
 * Shows the wallet statement for the user id stored in preferences as a list, with a banner ad
 * above it. onCreateView empties the host activity's container, loads the ad and, when the network
 * is up, starts walletdetails. That task posts the stored id to getwalletstatement.php off the UI
 * thread and parses the "data" array into walletstatement rows. Back on the UI thread it binds
 * those rows through Customlistview, whose ViewHolder caches each row's views so recycled rows can
 * be reused.
 */
package com.calvilor.lmarket;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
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

import com.calvilor.lmarket.pojo.walletstatement;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WalletTransaction extends Fragment {
    ListView list;
    private InterstitialAd mInterstitialAd;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wallet_transaction, container, false);
        list=(ListView)view.findViewById(R.id.list);


        AdView mAdView = (AdView) view.findViewById(R.id.adView);
        // The builder marks one device id as a test device; requests from any other device are
        // normal ad requests.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("BEB1B1C7EC23C29930EF283A3A38ED27").build();
        mAdView.loadAd(adRequest);
        // The container is looked up through the activity, not this fragment's view, and all views
        // already in it are removed.
        ConstraintLayout mainlayout=(ConstraintLayout)getActivity().findViewById(R.id.container);
        mainlayout.removeAllViews();

        // Without a connection only a toast is shown and the list never gets an adapter, so it
        // stays empty.
        if(Resultdialog.isNetworkAvailable(getActivity())){
            new walletdetails().execute();}
        else{
            Toast.makeText(getActivity(), "No Internet", Toast.LENGTH_SHORT).show();

        }
        return view;
    }

    /**
     * Fetches the statement in one request. Its fields are filled in onPreExecute on the UI
     * thread, read in doInBackground, and wb is handed to the adapter in onPostExecute.
     */
    private class walletdetails extends AsyncTask<Void,Void,Void>{
        HashMap<String,String> map;
        String result,url;
        ArrayList<walletstatement> wb;
        ProgressDialog pd;
        String debited;
        String credited;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd=new ProgressDialog(getActivity());
            pd.setMessage("Please wait.....");
            pd.setIndeterminate(true);
            pd.setCancelable(false);
            pd.show();
            wb=new ArrayList<walletstatement>();
            url=getResources().getString(R.string.url)+"getwalletstatement.php";
            map=new HashMap<String,String>();

            SharedPreferences sp=getActivity().getSharedPreferences("pref",Context.MODE_PRIVATE);
            // A missing stored id sends an empty string.
            map.put("id",sp.getString("id",""));


        }

        @Override
        protected Void doInBackground(Void... params) {
            ServiceHandler serviceHandler=new ServiceHandler();
            result=serviceHandler.getData(url,map);
            try {
                JSONObject jso=new JSONObject(result);
                JSONArray ja=jso.getJSONArray("data");
                // A row missing any of the four keys throws JSONException and ends the loop; rows
                // added before it stay in wb and are shown. A result that is not JSON adds no
                // rows, which gives an empty list.
                for (int i=0;i<ja.length();i++){
                    JSONObject jo=ja.getJSONObject(i);
                    walletstatement w=new walletstatement();
                    w.setAmount(jo.getString("amount"));
                    w.setNote(jo.getString("note"));
                    w.setTimes(jo.getString("times"));
                    w.setType(jo.getString("type"));
                    wb.add(w);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            Log.d("kelresult",result);
            if(pd.isShowing()){
                pd.dismiss();
            }
            // The adapter keeps wb itself rather than a copy, so it shows exactly the rows parsed.
            Customlistview cl=new Customlistview(wb);
            list.setAdapter(cl);
        }
    }

    /**
     * Backs the ListView with the statement list passed in; getCount is that list's size and
     * getView binds one entry per position.
     */
    private class Customlistview extends BaseAdapter{
        LayoutInflater la;
        ArrayList<walletstatement> ar;
        Context context;



        public Customlistview(ArrayList<walletstatement> wb) {
            ar=wb;
        }

        @Override
        public int getCount() {
            return ar.size();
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
            ViewHolder viewHolder=null;

            // A null view means there is no recycled row, so one is inflated and its views are
            // cached in a ViewHolder stored as the tag. Otherwise the holder is reused, so every
            // field below must be set on each call to overwrite the previous entry's values.
            if (view==null){
                view=getActivity().getLayoutInflater().inflate(R.layout.transactionrow,viewGroup,false);
                viewHolder=new ViewHolder();
                viewHolder.note=(TextView)view.findViewById(R.id.note);
                viewHolder.amount=(TextView)view.findViewById(R.id.amount);
                viewHolder.time=(TextView)view.findViewById(R.id.time);
                viewHolder.arrow=(ImageView) view.findViewById(R.id.imageView6);

                view.setTag(viewHolder);
            }else {
                viewHolder=(ViewHolder)view.getTag();
            }

            walletstatement w=ar.get(i);

            viewHolder.note.setText(w.getNote());
            viewHolder.amount.setText(w.getAmount());
            viewHolder.time.setText(w.getTimes());

            // "c" marks a credit entry
            if (w.getType().equals("c")) {

                // Only the exact string "c" gets the down arrow; any other type gets the up arrow.
                // Both branches set an image, so a recycled row never keeps the arrow of an
                // earlier entry.
                viewHolder.arrow.setImageDrawable(getResources().getDrawable(R.drawable.
                        ic_keyboard_arrow_down_black_24dp));

            }else {
                viewHolder.arrow.setImageDrawable(getResources().getDrawable(R.drawable.
                        ic_keyboard_arrow_up_black_24dp));
            }




            return view;
        }
    }



    /**
     * Holds one row's four views, stored as the row's tag, so a recycled row skips findViewById.
     */
    static class ViewHolder{
       private TextView note,amount,time;
        private ImageView arrow;
    }
}
