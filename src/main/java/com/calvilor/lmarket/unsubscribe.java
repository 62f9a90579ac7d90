/*
 * Runs an unsubscribe request off the main thread. onPreExecute shows a progress dialog that
 * cannot be cancelled and fills the request map. doInBackground posts the map to the unsubscribe
 * endpoint. onPostExecute closes the dialog, hands the server reply to the caller's delegate and
 * then shows the reply as a toast. The business id comes from the constructor and the user id from
 * the "pref" preferences.
 */
package com.calvilor.lmarket;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import java.util.HashMap;

public class unsubscribe extends AsyncTask<Void, Void, Void> {
    /**
     * Request parameters, filled on the UI thread in onPreExecute before doInBackground reads
     * them.
     */
    HashMap<String, String> map = new HashMap<>();
    public interface AsyncResponse {
        void processFinish(String result);
    }
    String businessid;
    Context context;
    /**
     * Server reply, written in doInBackground and read in onPostExecute.
     */
    String result;
    public AsyncResponse delegate = null;
    private ProgressDialog pd;

    public unsubscribe(String businessid, Context context, AsyncResponse delegate) {
        this.businessid = businessid;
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
        // If no "id" is stored, an empty user id is sent.
        map.put("userid",preferences.getString("id",""));
        map.put("businessid", businessid);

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
        // The delegate is called without a null check, so callers must pass one.
        delegate.processFinish(result);
        Toast.makeText(context, result, Toast.LENGTH_SHORT).show();
        Log.d("result", result);
    }


}
