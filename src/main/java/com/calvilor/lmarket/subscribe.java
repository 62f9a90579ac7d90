/*
 * Posts the stored user id and a given business id to subscribe.php off the UI thread, behind a
 * progress dialog that cannot be cancelled. onPostExecute first passes the server reply to the
 * delegate and then shows it in a toast.
 */
package com.calvilor.lmarket;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import java.util.HashMap;

public class subscribe extends AsyncTask<Void,Void,Void>{
    HashMap<String,String> map=new HashMap<String,String>();
    String result;
    private ProgressDialog pd;
    String businessid;
    public subscribe.AsyncResponsesub delegate = null;

    public interface AsyncResponsesub {
        void processFinish(String output);
    }

    private Context context;

    /**
     * The context must be able to host a dialog, and delegate must not be null, because
     * onPostExecute calls it without a check.
     */
    public subscribe(String id, Context context, subscribe.AsyncResponsesub delegate) {
        businessid=id;
        this.context=context;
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
        SharedPreferences sp=context.getSharedPreferences("pref",Context.MODE_PRIVATE);
        // A missing stored id sends an empty userid.
        map.put("userid",sp.getString("id",""));
        map.put("businessid",businessid);
    }

    @Override
    protected Void doInBackground(Void... voids) {
        ServiceHandler serviceHandler=new ServiceHandler();
        result=serviceHandler.getData(context.getResources().getString(R.string.url)+"subscribe.php",map);

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        if(pd.isShowing()){
            pd.dismiss();
        }
        delegate.processFinish(result);
        Toast.makeText(context, result, Toast.LENGTH_SHORT).show();
        Log.d("result",result);
    }
}
