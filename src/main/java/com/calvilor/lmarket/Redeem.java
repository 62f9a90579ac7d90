/*
 * Shows a redeem screen: a banner ad above a list whose first row is a fixed points-transfer
 * entry, followed by packages loaded from the server. getpackages fills the shared packages list
 * and the active package id, then attaches a Customlistview that numbers the rows and highlights
 * the active one. Tapping row 0 opens show, whose dialog runs a transfer task. Tapping a later row
 * opens buyshow, whose dialog runs a buypack task. Every task posts through ServiceHandler only
 * after a network check and reports the server's reply through Resultdialog.
 */
package com.calvilor.lmarket;

import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calvilor.lmarket.pojo.packagesrow;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Redeem extends Fragment{
    /**
     * Row data shared by getpackages and the adapter. Index 0 is always the local Transfer row.
     */
    ArrayList<packagesrow> packages;
ListView list;
    /**
     * Id of the user's active package as sent by the server. It stays "" until getpackages reads
     * it, and each row's id is compared with it to highlight it.
     */
    String mycoins,active="";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View rootview=inflater.inflate(R.layout.redeem,container,false);
        list=(ListView)rootview.findViewById(R.id.list);
        AdView mAdView;
        mAdView = rootview.findViewById(R.id.adView);
        // Builds the banner request with one registered test device, so that device receives test
        // ads.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("BEB1B1C7EC23C29930EF283A3A38ED27")

               .build();
        mAdView.loadAd(adRequest);

        // Without a network only a toast is shown, and the list never gets an adapter.
        if(Resultdialog.isNetworkAvailable(getActivity()))
        {
            getpackages getpackages=new getpackages();
            getpackages.execute();
        }
        else
        {
            Toast.makeText(getActivity(),"No Internet",Toast.LENGTH_SHORT).show();
        }
        return rootview;
    }
    /**
     * Loads packages in three steps. onPreExecute, on the main thread, shows a blocking progress
     * dialog, seeds the list and prepares the request. doInBackground posts the user id and parses
     * the reply. onPostExecute, back on the main thread, closes the dialog and attaches the
     * adapter.
     */
    private class getpackages extends AsyncTask<Void,Void,Void> {
        private  String url,result;
        HashMap<String,String> map;
        ProgressDialog pd;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(getActivity());
            pd.setMessage("Please wait.....");
            pd.setIndeterminate(true);
            pd.setCancelable(false);
            pd.show();
            // The Transfer row with id "0" is added first, so server packages start at position 1.
            // The adapter's position-0 checks depend on this order.
            packages=new ArrayList<>();
            packagesrow item=new packagesrow();
            item.setDetails("Minimum 500 Points Required.");
            item.setTitle("Transfer");
            item.setNote("Transfer Now");
            item.setId("0");
            packages.add(item);
            url=getResources().getString(R.string.url)+"getpackages.php";
            map=new HashMap<>();
            SharedPreferences sh=getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
            String id=sh.getString("id","");
            map.put("id",id);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            ServiceHandler sh=new ServiceHandler();
             // Runs off the main thread. The reply must be a JSON object with an "active" string
             // and a "data" array. A JSONException leaves only the rows added before the failure.
             result=sh.getData(url,map);
            try {
                JSONObject jo=new JSONObject(result);
                JSONArray ja=jo.getJSONArray("data");
                // "active" is read before the loop, so if it is missing no server package is added
                // at all.
                active=jo.getString("active");

                for (int i=0;i<ja.length();i++)
                {
                    JSONObject jsonObject=ja.getJSONObject(i);
                    packagesrow packagesrow=new packagesrow();
                    packagesrow.setId(jsonObject.getString("id"));
                    // Server rows always show "Buy Now". The package amount is kept in details and
                    // later shown with " Points".
                    packagesrow.setNote("Buy Now");
                    packagesrow.setTitle(jsonObject.getString("packagename"));
                    packagesrow.setDetails(jsonObject.getString("amount"));
                    packages.add(packagesrow);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Closes the progress dialog and attaches the adapter on the main thread, after
            // doInBackground has finished changing packages.
            if (pd.isShowing())
            {
                pd.dismiss();
            }

            Customlistview customlistview=new Customlistview(packages);
            list.setAdapter(customlistview);
        }
    }
    /**
     * Renders packagesrow items through the list passed to its constructor. getItem and getItemId
     * are not used by the rendering.
     */
    private class Customlistview extends BaseAdapter {
        ArrayList<packagesrow> packages;
        Context context;
        private LayoutInflater inflater=null;

        public Customlistview(ArrayList<packagesrow> packages) {
            super();
            this.packages = packages;
        }

        @Override
        public int getCount() {
            return packages.size();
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
        public View getView(final int position, View convertView, ViewGroup parent) {


            final ViewHolder holder;

            final packagesrow item= packages.get(position);
            // Inflates a row and stores its ViewHolder as the tag only when no recycled view is
            // given. Otherwise the stored holder is reused.
            if (convertView == null) {


                convertView = getActivity().getLayoutInflater().inflate(R.layout.packagesrow,
                        parent, false);
                holder = new ViewHolder( );

                holder.numberText = convertView.findViewById(R.id.number);

                holder.titleText = convertView.findViewById(R.id.title);
                holder.detailsText = convertView.findViewById(R.id.details);
                holder.noteText = convertView.findViewById(R.id.note);
                holder.view1 = convertView.findViewById(R.id.view1);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Row numbers are 1-based, so position 0 shows "1".
            holder.numberText.setText((position + 1) + "");
            holder.titleText.setText(item.getTitle());
            // Only the Transfer row shows its details text unchanged. Package rows append "
            // Points", so an amount of "500" shows "500 Points".
            if (position==0)
            {
                holder.detailsText.setText(item.getDetails());
            }
            else {
                holder.detailsText.setText(item.getDetails()+" Points");
            }
            holder.noteText.setText(item.getNote());

            // Both branches set a color because a recycled row would otherwise keep the previous
            // row's highlight.
            if (item.getId().equals(active)) {
                Log.d(item.getTitle(), active+" in "+item.getId());
                holder.view1.setBackgroundColor(getResources().getColor(R.color.bg));
            }
           else
            {
                holder.view1.setBackgroundColor(getResources().getColor(R.color.bg2));
            }
            // The listener is set again on every bind, so a recycled view acts on its current
            // position and item.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {


                        // Position 0 opens the transfer dialog. Position 1 always reports "Already
                        // Active" without checking active. Later positions report the same only
                        // when their id equals active, and otherwise open the buy dialog with the
                        // package's id, amount and title.
                        if (position==0)
                        {
                            show();

                        }
                        else if (position==1){
                            Toast.makeText(getActivity(),"It is Already Active",Toast.LENGTH_SHORT).show();
                        }
                        else
                        {
                            if (item.getId().equals(active))
                            {
                                Toast.makeText(getActivity(),"It is Already Active",Toast.LENGTH_SHORT).show();
                            }
                            else {
                                buyshow(item.getId(),item.getDetails(),item.getTitle());
                                Toast.makeText(getActivity(),"Buy",Toast.LENGTH_SHORT).show();
                            }
                        }


                }
            });





            return convertView;
        }


    }
    /**
     * Holds one row's views and is kept as the row view's tag.
     */
    static class ViewHolder {

        private TextView numberText, titleText,
                detailsText,noteText;
        LinearLayout view1;

        private ImageView imageView;
    }
    /**
     * Shows a dialog that asks for a refer code and a points amount. Its button closes the dialog
     * and, if a network is available, starts a transfer with the typed text as is.
     */
    public  void show()
    {
        final Dialog dialog=new Dialog(getActivity());
        dialog.setContentView(R.layout.alerttransfer);
        dialog.setCancelable(true);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        final EditText refer=(EditText)dialog.findViewById(R.id.editText2);
        final EditText points=(EditText)dialog.findViewById(R.id.points);

        dialog.findViewById(R.id.button4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dialog.dismiss();
                if(Resultdialog.isNetworkAvailable(getActivity())) {
                    transfer transfer=new transfer(refer.getText().toString(),points.getText().toString());
                    transfer.execute();
                }
                else
                {
                    Toast.makeText(getActivity(),"No Internet",Toast.LENGTH_SHORT).show();
                }
            }
        });
        dialog.show();
    }
    /**
     * Shows a confirmation dialog with the package title and its amount followed by " Points". Its
     * button closes the dialog and, if a network is available, starts buypack with the package id.
     */
    public  void buyshow(final String id, String points, String title)
    {
        final Dialog dialog=new Dialog(getActivity());
        dialog.setContentView(R.layout.alertbuy);
        dialog.setCancelable(true);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView product=(TextView)dialog.findViewById(R.id.selectedp);
        product.setText(title);
        final TextView textView=(TextView)dialog.findViewById(R.id.points);
        textView.setText(points+" Points");

        dialog.findViewById(R.id.button4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dialog.dismiss();
                if(Resultdialog.isNetworkAvailable(getActivity())) {
                    buypack buypack=new buypack(id);
                    buypack.execute();
                }
                else
                {
                    Toast.makeText(getActivity(),"No Internet",Toast.LENGTH_SHORT).show();
                }
            }
        });
        dialog.show();
    }

    /**
     * Posts the refer code, the stored user id and name, and the points to transfermoney.php. It
     * then shows the raw reply both in a Resultdialog and as a toast.
     */
    private class transfer extends AsyncTask<Void,Void,Void>
    {
        private String url,pkgid,result;
        HashMap<String,String> map;
        ProgressDialog pd;
        String refercode,points;

        public transfer(String refercode, String points) {
            this.refercode = refercode;
            this.points = points;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(getActivity());
            pd.setMessage("Please wait.....");
            pd.setIndeterminate(true);
            pd.setCancelable(false);
            pd.show();
            packages=new ArrayList<>();
            url=getResources().getString(R.string.url)+"transfermoney.php";
            map=new HashMap<>();
            map.put("refercode",refercode);
            SharedPreferences sh=getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
            String id=sh.getString("id","");
            String name=sh.getString("username","");

            map.put("userid",id);
            map.put("points",points);
            map.put("name",name);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            ServiceHandler sh=new ServiceHandler();
            // No parsing happens here. The raw reply is passed to the main-thread handling in
            // onPostExecute.
            result=sh.getData(url,map);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (pd.isShowing())
            {
                pd.dismiss();
            }
            Resultdialog.showdialog(result,getActivity());
            Toast.makeText(getActivity(),result,Toast.LENGTH_SHORT).show();

        }
    }
    /**
     * Posts the package id and the stored user id to buypackage.php and shows the reply through
     * Resultdialog. The list is not reloaded, so the active highlight changes only when
     * getpackages runs again.
     */
    private class buypack extends AsyncTask<Void,Void,Void>
    {
        private String url,pkgid,result;
        HashMap<String,String> map;
        ProgressDialog pd;


        public buypack(String pkgid) {
            this.pkgid = pkgid;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(getActivity());
            pd.setMessage("Please wait.....");
            pd.setIndeterminate(true);
            pd.setCancelable(false);
            pd.show();
            packages=new ArrayList<>();
            url=getResources().getString(R.string.url)+"buypackage.php";
            map=new HashMap<>();
            map.put("pkgid",pkgid);
            SharedPreferences sh=getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
            String id=sh.getString("id","");
            map.put("id",id);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            ServiceHandler sh=new ServiceHandler();
            result=sh.getData(url,map);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (pd.isShowing())
            {
                pd.dismiss();
            }
            Resultdialog.showdialog(result,getActivity());
        }
    }
}
