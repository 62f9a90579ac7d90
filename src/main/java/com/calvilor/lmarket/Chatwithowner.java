package com.calvilor.lmarket;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Chat between the current user (pref "id") and the party in extra "businessid". The list is
 * reloaded on resume and whenever MyFirebaseMessagingService broadcasts "your_action".
 */
public class Chatwithowner extends AppCompatActivity {

    ListView list;
    EditText messagebox;
    String userid, otherid;
    ArrayList<HashMap<String, String>> messages = new ArrayList<>();
    Chatadapter adapter;

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadmessages();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        otherid = getIntent().getStringExtra("businessid");
        // Shopview sends a null id when tapped before its data has loaded.
        if (otherid == null || otherid.equals("")) {
            Toast.makeText(this, "Chat not available", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        setContentView(R.layout.activity_chatwithowner);
        setTitle(getIntent().getStringExtra("name"));
        userid = getSharedPreferences("pref", MODE_PRIVATE).getString("id", "");

        list = findViewById(R.id.list);
        messagebox = findViewById(R.id.messagebox);
        adapter = new Chatadapter();
        list.setAdapter(adapter);

        findViewById(R.id.send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (messagebox.getText().toString().equals("")) {
                    messagebox.setError("Required");
                    return;
                }
                if (Resultdialog.isNetworkAvailable(Chatwithowner.this)) {
                    new sendmessage(messagebox.getText().toString()).execute();
                } else {
                    Toast.makeText(Chatwithowner.this, "No Internet", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("your_action"));
        loadmessages();
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }

    void loadmessages() {
        if (Resultdialog.isNetworkAvailable(this)) {
            new getmessages().execute();
        } else {
            Toast.makeText(this, "No Internet", Toast.LENGTH_SHORT).show();
        }
    }

    private class getmessages extends AsyncTask<Void, Void, Void> {
        HashMap<String, String> map = new HashMap<>();
        ArrayList<HashMap<String, String>> arr = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            map.put("userid", userid);
            map.put("otherid", otherid);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            String result = new ServiceHandler().getData(getResources().getString(R.string.url) + "getmessages.php", map);
            try {
                JSONArray array = new JSONObject(result).getJSONArray("data");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jo = array.getJSONObject(i);
                    HashMap<String, String> m = new HashMap<>();
                    m.put("fromid", jo.getString("fromid"));
                    m.put("message", jo.getString("message"));
                    m.put("time", jo.getString("time"));
                    arr.add(m);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            messages = arr;
            adapter.notifyDataSetChanged();
            list.setSelection(messages.size() - 1);
        }
    }

    private class sendmessage extends AsyncTask<Void, Void, Void> {
        ProgressDialog pd;
        HashMap<String, String> map = new HashMap<>();
        String result;

        sendmessage(String message) {
            map.put("message", message);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(Chatwithowner.this);
            pd.setMessage("Please wait");
            pd.setCancelable(false);
            pd.show();
            map.put("userid", userid);
            map.put("otherid", otherid);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            result = new ServiceHandler().getData(getResources().getString(R.string.url) + "sendmessage.php", map);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (pd.isShowing()) {
                pd.dismiss();
            }
            if (result.equals("sent")) {
                messagebox.setText("");
                loadmessages();
            } else {
                Toast.makeText(Chatwithowner.this, result, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private class Chatadapter extends BaseAdapter {

        @Override
        public int getCount() {
            return messages.size();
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
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.chatrow, viewGroup, false);
            }
            HashMap<String, String> m = messages.get(i);
            ((TextView) view.findViewById(R.id.chattext)).setText(m.get("message"));
            ((TextView) view.findViewById(R.id.chattime)).setText(m.get("time"));
            // Own messages on the right, the other party's on the left.
            ((LinearLayout) view).setGravity(userid.equals(m.get("fromid")) ? Gravity.END : Gravity.START);
            return view;
        }
    }
}
