/*
 * Sends a subscribe.php request the same way subscribe does, but the sources of the two ids are
 * swapped. The user id comes from the caller, and the business id comes from the stored
 * "businessid" preference. A progress dialog covers the request, and the reply goes to the
 * delegate and then to a toast.
 */
package com.calvilor.lmarket;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import java.util.HashMap;

public class subscribebyuser extends AsyncTask<Void,Void,Void>{


    HashMap<String,String> map=new HashMap<String,String>();
    String result;
    private ProgressDialog pd;
    String userid;
    public subscribebyuser.AsyncResponsesub delegate = null;

    public interface AsyncResponsesub {
        void processFinish(String output);
    }

    private Context context;

    /**
     * delegate must not be null, because onPostExecute calls it without a check; context supplies
     * the dialog, the preferences and the base URL.
     */
    public subscribebyuser(String userid, Context context, subscribebyuser.AsyncResponsesub delegate) {
        this.userid=userid;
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

        map.put("userid",userid);
        SharedPreferences sp=context.getSharedPreferences("pref",Context.MODE_PRIVATE);
        // A missing stored value sends an empty businessid.
        map.put("businessid",sp.getString("businessid",""));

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
