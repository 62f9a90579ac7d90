/*
 * Shows the users referred by a given user and lets the viewer drill down into each one's
 * referrals. The user id defaults to the logged-in id from preferences, but the
 * "useridForReferData" argument overrides it, and "count" records the nesting depth. walletdetails
 * fetches the list from getreferusers.php and hands it to Customlistview. Each row's see-more link
 * pushes a new Referusers with that row's id and the depth plus one. At the top level, a footer
 * lets the user share an invite image and referral code.
 */
package com.calvilor.lmarket;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calvilor.lmarket.pojo.userrow;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Referusers extends Fragment {

    ListView list;

    String userid;

    private SharedPreferences sp;

    /**
     * Depth of this screen in the drill-down: 0 at the top level, plus one for each see-more. Rows
     * hide see-more at depth 2, so at most three levels can be reached.
     */
    int count = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.referralusers,container,false);

        getActivity().setTitle("Refered Users");

        AdView mAdView = view.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID").build();
        mAdView.loadAd(adRequest);

        sp = getActivity().getSharedPreferences("pref",Context.MODE_PRIVATE);

        list = view.findViewById(R.id.list);

        userid = getActivity().getSharedPreferences("pref",Context.MODE_PRIVATE).getString("id","");


        Bundle b = getArguments();
        if(b != null){
            if(b.containsKey("useridForReferData")){
                userid = b.getString("useridForReferData");
            }

            if(b.containsKey("count")){
              count = b.getInt("count");
            }

        }

        // The invite footer is added only to the top-level list, and before walletdetails sets the
        // adapter.
        if(count == 0){
            LayoutInflater li = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View v = li.inflate(R.layout.inviterow,null,false);

            v.findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.shareimage);
                    // The image is written once to a fixed name in the public Pictures folder and
                    // reused on later shares. An existing file is never overwritten, so a changed
                    // drawable would not replace it.
                    String file_path = Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_PICTURES) + "/" + "LatestShare" + 1 + ".jpg";
                    File file = new File(file_path);

                    if (!file.exists()) {

                        try {

                            // A write failure is only logged; the share intent is still built from
                            // the same path.
                            OutputStream fOut = new FileOutputStream(file);
                            bm.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
                            fOut.flush();
                            fOut.close();


                        } catch (Exception e) {

                            e.printStackTrace();
                        }
                    }

                    Intent share = new Intent();

                    share = new Intent(Intent.ACTION_SEND);

                    share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    // The URI comes from a FileProvider whose authority is the package name plus
                    // ".provider", which must match the provider declared for this app.
                    share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(getActivity(), getActivity().getApplicationContext()
                            .getPackageName() + ".provider", file.getAbsoluteFile()));

                    share.setType("image/jpg");

                    // The text combines the stored business name, a Play Store link for this
                    // package and the user's own refer code.
                    share.putExtra(Intent.EXTRA_TEXT, sp.getString("busname","") +"\n"+ "https://play.google.com/store/apps/details?id=" + getActivity().getPackageName() + " "
                            + "\nDownload Our App to Get\n" + "More Offer of our Store, Use "  + "\n" + "Our Refer Code : " + sp.getString("refercode",""));
                    startActivity(Intent.createChooser(share, "Share with"));
                }
            });


            list.addFooterView(v);
        }

        if(Resultdialog.isNetworkAvailable(getActivity())){
            new walletdetails().execute();
        }else {
            Toast.makeText(getActivity(),"No Internet",Toast.LENGTH_SHORT).show();
        }

        return view;
    }

    /**
     * Adapter over the parsed rows. getItem and getItemId return placeholders, so rows are
     * identified by position alone.
     */
    private class Customlistview extends BaseAdapter {

        LayoutInflater la;

        ArrayList<userrow> ar;

        Context context;

        public Customlistview(ArrayList<userrow> ar){

            this.ar = ar;
        }

        @Override
        public int getCount() {

            return ar.size();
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

            ViewHolder view;
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater()

                        .inflate(R.layout.referrow, parent, false);

                view = new ViewHolder();


                view.tv1 = convertView.findViewById(R.id.name);
                view.tv2 = convertView.findViewById(R.id.no);
                view.tv4 = convertView.findViewById(R.id.refercoide);
                view.seemore = convertView.findViewById(R.id.seemore);



                convertView.setTag(view);

            } else

            {

                view = (ViewHolder) convertView.getTag();

            }

            // w is final so that the click listener made for this row captures that row's user.
            final userrow w = ar.get(position);

            view.tv1.setText(w.getUsername());
            // Rows are numbered by 1-based list position; position 0 shows "1".
            view.tv2.setText(""+(position+1));
            view.tv4.setText(w.getRefercode());

            if(count == 2 ){
               view.seemore.setVisibility(View.GONE);
            }else {
                view.seemore.setVisibility(View.VISIBLE);
            }

            // A new listener is set on every bind, so a recycled view points to the row it now
            // shows.
            view.seemore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle b = new Bundle();
                    b.putString("useridForReferData",w.getId());
                    // Opening a row on the top list gives the child count 1; rows there pass 2,
                    // where see-more is hidden.
                    b.putInt("count",count + 1);

                    Fragment refer= new Referusers();
                    refer.setArguments(b);
                    // Added to the back stack so Back returns to the parent level.
                    getFragmentManager().beginTransaction().addToBackStack(null).replace(R.id.container, refer).commit();
                }
            });


            return convertView;
        }

    }

    /**
     * Holds the row views found once at inflation and kept in the view tag, so recycled rows skip
     * the lookups.
     */
    static class ViewHolder {

        private TextView tv1, tv2, tv3;

        public TextView tv4;

        TextView seemore;

        private ImageView iv;

    }

    /**
     * Fetches the referred users for userid. The request map and empty list are built in
     * onPreExecute on the UI thread, parsing happens in doInBackground, and the adapter is
     * attached in onPostExecute.
     */
    private class walletdetails extends AsyncTask<Void,Void,Void> {

        ProgressDialog pd;

        String result,debited,credited;

        String url;

        ArrayList<userrow> wb;

        HashMap<String,String> map;


        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pd = new ProgressDialog(getActivity());
            pd.setMessage("Please wait.....");
            pd.setIndeterminate(true);
            pd.setCancelable(false);
            pd.show();

            wb = new ArrayList<>();

            url = getResources().getString(R.string.url) + "getreferusers.php";

            map = new HashMap<>();

            map.put("id",userid);

        }


        @Override
        protected Void doInBackground(Void... voids) {


            ServiceHandler s = new ServiceHandler();
            result = s.getData(url,map);

            // The reply must be an object with a "data" array whose entries hold username, id and
            // refercode. A JSONException stops parsing and leaves whatever rows were added before
            // it, possibly none.
            try {

                JSONObject jo = new JSONObject(result);
                JSONArray ja = jo.getJSONArray("data");

                for (int i=0;i<ja.length();i++){
                    JSONObject j = ja.getJSONObject(i);
                    userrow r = new userrow();

                    r.setUsername(j.getString("username"));
                    r.setId(j.getString("id"));
                    r.setRefercode(j.getString("refercode"));
                    wb.add(r);
                }

            }
            catch (JSONException e){
                e.printStackTrace();
            }


            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            Log.d("kelresult",result);

            if (pd.isShowing()){
                pd.dismiss();
            }

            // Each time the task completes, a new adapter replaces any earlier one.
            Customlistview c = new Customlistview(wb);

            list.setAdapter(c);

        }
    }
}
