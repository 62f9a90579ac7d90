/*
 * Sends an unsubscribe request for a given user off the main thread. onPreExecute shows a progress
 * dialog that cannot be cancelled and builds the request map. doInBackground sends the map to the
 * same unsubscribe endpoint. onPostExecute dismisses the dialog, passes the reply to the delegate
 * and shows it as a toast. Here the user id is passed in and the business id is read from
 * preferences, which is the reverse of the task that takes a business id.
 */
package com.calvilor.lmarket;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import java.util.HashMap;

public class unsubscribebyuser extends AsyncTask<Void, Void, Void> {
    /**
     * Filled in onPreExecute, which runs before doInBackground reads it.
     */
    HashMap<String, String> map = new HashMap<>();
    public interface AsyncResponse {
        void processFinish(String result);
    }
    String userid;
    Context context;
    /**
     * Raw reply set in doInBackground and read in onPostExecute.
     */
    String result;
    public unsubscribebyuser.AsyncResponse delegate = null;
    private ProgressDialog pd;

    public unsubscribebyuser(String userid, Context context, unsubscribebyuser.AsyncResponse delegate) {
        this.userid = userid;
        this.context = context;
        this.delegate = delegate;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        pd=new ProgressDialog(context);
        pd.setMessage("Please wait.....");
        pd.setIndeterminate(true);
        pd.setCancelable(false);
        pd.show();
        SharedPreferences preferences = context.getSharedPreferences("pref", Context.MODE_PRIVATE);
        // The passed-in id is the user; the business comes from the stored preferences
        map.put("userid", userid);
        // An empty business id is sent when none is stored.
        map.put("businessid",preferences.getString("businessid",""));

    }

    @Override
    protected Void doInBackground(Void... voids) {
        ServiceHandler serviceHandler = new ServiceHandler();
        String url = context.getResources().getString(R.string.url) + "unsubscribe.php";
        result = serviceHandler.getData(url, map);
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);


        if(pd.isShowing())
        {
            pd.dismiss();
        }
        // The delegate is used without a null check, so one must be given in the constructor.
        delegate.processFinish(result);
        Toast.makeText(context, result, Toast.LENGTH_SHORT).show();
        Log.d("result", result);
    }


}
