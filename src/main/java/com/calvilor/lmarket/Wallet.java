/*
 * Builds the wallet view, empties the activity's container and starts one walletdetails request
 * with the stored user id. The reply fills the amount and coin views on the UI thread and stores
 * the business flag and id in the "pref" preferences. Until that reply arrives, buymore and
 * addoffer have no click handlers. The coin count passed to RedeemOfferPoints is whatever mycoins
 * shows at click time.
 */
package com.calvilor.lmarket;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.InterstitialAd;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the wallet: credited and debited amounts, coin credits, and credited minus debited.
 * Business owners get buy and add-offer actions; other users get a path to register a business.
 */
public class Wallet extends Fragment{
    TextView textviewcredited;
    TextView textviewdebited;
    TextView total;
    /**
     * Opens Addbusiness, but only once the reply says the user has no business.
     */
    LinearLayout addofferrrlayout;
    /**
     * Coin credits from the reply; its current text is sent as the "mycoins" extra to
     * RedeemOfferPoints.
     */
    TextView mycoins;
    /**
     * Both get click handlers only when the reply says the user has a business.
     */
    TextView buymore,addoffer;
    private InterstitialAd mInterstitialAd;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view=inflater.inflate(R.layout.newwallet,container,false);

        textviewcredited=view.findViewById(R.id.textView22);
        textviewdebited=view.findViewById(R.id.textView221);
        total=view.findViewById(R.id.total);
        addofferrrlayout=view.findViewById(R.id.addofferrrlayout);
        mycoins=view.findViewById(R.id.mycoins);
        getActivity().setTitle("Wallet");
        // Removes any views left in the activity's container before this fragment's view is placed
        // into it.
        ConstraintLayout containerLayout=getActivity().findViewById(R.id.container);
        containerLayout.removeAllViews();

        // The wallet data is requested once per created view; without a network only a toast shows
        // and the views keep their layout text.
        if (Resultdialog.isNetworkAvailable(getActivity())) {
            new walletdetails().execute();
        }else {
            Toast.makeText(getActivity(), "No Internet", Toast.LENGTH_SHORT).show();
        }

        view.findViewById(R.id.transactionreport).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                startActivity(new Intent(getActivity(),TransactionAds.class));
            }
        });
        view.findViewById(R.id.wallettrasn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WalletTransaction walletTransaction=new WalletTransaction();
                // Replaces this screen with WalletTransaction in the container and keeps it on the
                // back stack, so Back returns here.
                getFragmentManager().beginTransaction().addToBackStack(null).replace(R.id.container,walletTransaction).commit();

            }
        });
        view.findViewById(R.id.redeem).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Fragment redeem=new Redeem();

                getFragmentManager().beginTransaction().addToBackStack(null).replace(R.id.container,redeem).commit();
            }
        });
        view.findViewById(R.id.redeeemcoins).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If the reply has not arrived yet, the layout's text for mycoins is what gets
                // passed.
                startActivity(new Intent(getActivity(),RedeemOfferPoints.class).putExtra("mycoins",mycoins.getText().toString()));
            }
        });
        buymore=view.findViewById(R.id.buymore);
        addoffer=view.findViewById(R.id.addoffer);

        return view;
    }

    /**
     * Fetches getwalletdata.php for the stored user id in the background, then parses it and
     * updates the views on the UI thread.
     */
    private class walletdetails extends AsyncTask<Void, Void, Void> {
        String result;
        String url;
        HashMap<String ,String> map;
        ProgressDialog pd;
        String credited,debited;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(getActivity());
            pd.setMessage("Please wait.....");
            pd.setIndeterminate(true);
            pd.setCancelable(false);
            pd.show();
            url=getResources().getString(R.string.url)+"getwalletdata.php";
            map=new HashMap<>();
            // Sent under "id", the user id from the "pref" preferences, or an empty string when
            // none is stored.
            map.put("id",getActivity().getSharedPreferences("pref",Context.MODE_PRIVATE).getString("id",""));
        }
        @Override
        protected Void doInBackground(Void... voids) {
            ServiceHandler servicehandler = new ServiceHandler();
             result = servicehandler.getData(url, map);

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            Log.d("kelresult",result);
            try {
                JSONObject jsonObject = new JSONObject(result);


                    JSONArray balance=jsonObject.getJSONArray("data");
                    // Only the first element of "data" is read. Both amounts are kept as strings
                    // for the total below.
                    credited=balance.getJSONObject(0).getString("credited");
                    debited=balance.getJSONObject(0).getString("debited");
                    textviewcredited.setText(credited);
                    // A JSON null read with getString comes back as the text "null", so in that
                    // case the debited view keeps its layout text.
                    if (!debited.equals("null")) {
                        textviewdebited.setText(debited);
                    }
                // If any key read here is missing, the JSONException skips the rest of the block,
                // including the total; the progress dialog is still dismissed after the catch.
                String hasbussiness=jsonObject.getString("hasbusiness");
                if (hasbussiness.equals("yes")){
                    // Saves "hasbusiness" as "yes" and the reply's business id in "pref"; apply
                    // writes them asynchronously.
                    getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE).edit().putString("hasbusiness", "yes").putString("businessid",jsonObject.getString("businessid")).apply();

                    mycoins.setText(jsonObject.getString("credits"));
                    buymore.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            startActivity(new Intent(getActivity(),BuyOfferPoints.class));
                        }
                    });
                    addoffer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            startActivity(new Intent(getActivity(),Addoffer.class));
                        }
                    });
                }else {
                    // Coin credits are shown in this branch too, and only the add-offer area is
                    // made clickable.
                    mycoins.setText(jsonObject.getString("credits"));
                    addofferrrlayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            startActivity(new Intent(getActivity(),Addbusiness.class));
                        }
                    });
                }


                // The total is shown only when both values parse, e.g. 500 and 120 give "380.0". A
                // "null" debit counts as 0.
                try{
                    // Example: a credited value that is not numeric throws here, and the catch
                    // leaves the total with its layout text.
                    Double credit=Double.parseDouble(credited);
                    Double debit=debited.equals("null")?0.0:Double.parseDouble(debited);
                    total.setText((credit-debit)+"");
                }catch (Exception e){

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }


            // Dismiss the progress dialog
            if (pd.isShowing())
                pd.dismiss();

        }
    }
}
