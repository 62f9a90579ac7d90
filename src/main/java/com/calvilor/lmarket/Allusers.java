/*
 * Shows a paged grid of users from getcityusers.php under a banner ad, and lets the viewer toggle
 * an invite for each one. onCreateView creates the client, list and dialog, loads the first page
 * at offset 0, then adds a scroll listener that asks for the next page when the grid's end is
 * reached. getdata posts the stored user id and offset, appends the rows to arrayList and sets or
 * refreshes the Customlist adapter. offset and preLast are shared by the listener and the request
 * callbacks. The callbacks roll both back when a later page gets no reply. Tapping a row's bell
 * runs subscribebyuser or unsubscribebyuser and flips that row's state.
 */
package com.calvilor.lmarket;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calvilor.lmarket.pojo.userlistpojo;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Allusers extends Fragment {
    GridView list;
    ArrayList<userlistpojo> arrayList;
    AsyncHttpClient client;
    ProgressDialog pd;
    /**
     * offset is the index of the first row to request, and grows by 10 per page. preLast is the
     * lastItem value at which the last page request was sent, and 0 until a scroll load happens.
     */
    int preLast = 0, offset = 0;
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.allusers, container, false);
        list = (GridView) view.findViewById(R.id.list);
        client = new AsyncHttpClient();
        arrayList = new ArrayList<>();
        AdView mAdView = (AdView) view.findViewById(R.id.adView);
        // Builds the ad request with one device registered as a test device.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("BEB1B1C7EC23C29930EF283A3A38ED27").build();
        mAdView.loadAd(adRequest);
        // The dialog must exist before getdata, which shows it at once.
        pd = new ProgressDialog(getActivity());
        pd.setMessage("Please wait");
        // The first page is requested before the listener is attached, with offset still 0.
        getdata();
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            private int mLastFirstVisibleItem;

            // loads the next page of 10 users when the end of the grid is reached
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                mLastFirstVisibleItem = firstVisibleItem;

                // lastItem is one past the last visible position. With 10 rows loaded and rows 4
                // to 9 on screen, 4 + 6 = 10 equals totalItemCount, which is over 9, so page two
                // is requested unless preLast is already 10. A first page of fewer than 10 rows
                // never triggers another load.
                int lastItem = firstVisibleItem + visibleItemCount;
                if (lastItem == totalItemCount && totalItemCount > 9 && preLast != lastItem) {

                    // offset and preLast advance only when the request is sent. preLast then blocks
                    // a repeat at the same position.
                    if (Resultdialog.isNetworkAvailable(getActivity())) {
                        preLast = lastItem;
                        // offset runs 0, 10, 20 and so on, one step per page sent.
                        offset = offset + 10;
                        getdata();

                    } else {
                        Toast.makeText(getActivity(), "No Internet", Toast.LENGTH_SHORT).show();
                    }

                }
            }
        });
        return view;
    }

    /**
     * Appends one page to arrayList, then sets the adapter the first time and notifies it after
     * later pages. The dialog is dismissed in onFinish, after success and failure alike.
     */
    private void getdata() {
        pd.show();
        RequestParams params = new RequestParams();
        params.put("id", getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE).getString("id", ""));
        // offset is sent as a number, together with the stored user id.
        params.put("offset", offset);
        client.post(getResources().getString(R.string.url) + "getcityusers.php", params, new JsonHttpResponseHandler() {
            // Only onSuccess sets replied. onFinish runs after both success and failure and reads
            // this flag to tell the two apart.
            boolean replied;

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                replied = true;
                try {
                    JSONArray array = response.getJSONArray("data");
                    // Rows are appended, not replaced, so arrayList holds every page loaded so
                    // far. A JSON error stops the loop, but rows already added stay and the
                    // adapter is still set or notified.
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jobj = array.getJSONObject(i);
                        userlistpojo pp = new userlistpojo();
                        pp.setName(jobj.getString("username"));
                        pp.setSubsribe(jobj.getString("subs"));
                        pp.setUserid(jobj.getString("id"));
                        pp.setImage(jobj.getString("image"));

                        arrayList.add(pp);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The dialog is dismissed before the grid is updated. onFinish checks isShowing,
                // so the second dismiss is skipped.
                if (pd.isShowing()) {
                    pd.dismiss();
                }
                // Later pages only notify the adapter, so the grid keeps its place.
                if (list.getAdapter() == null) {
                    Customlist customlist = new Customlist();
                    list.setAdapter(customlist);
                } else {
                    ((Customlist) list.getAdapter()).notifyDataSetChanged();
                }

            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (pd.isShowing()) {
                    pd.dismiss();
                }
                // A later page that failed puts offset and preLast back, so that the next scroll
                // to the end asks for it again.
                if (!replied && offset > 0) {
                    offset = offset - 10;
                    preLast = 0;
                }
            }
        });
    }

    /**
     * Reads the fragment's arrayList directly, so appended pages appear after
     * notifyDataSetChanged. getItem returns null and getItemId returns 0 for every row.
     */
    private class Customlist extends BaseAdapter {

        @Override
        public int getCount() {
            return arrayList.size();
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
        public View getView(final int i, View view, ViewGroup viewGroup) {

            // Each call inflates a new row and ignores the recycled view, so a row carries no
            // state over from another position.
            view = getActivity().getLayoutInflater().inflate(R.layout.userprofilerow, viewGroup, false);
            ImageView profile_image = (ImageView) view.findViewById(R.id.image);
            TextView name = (TextView) view.findViewById(R.id.name);
            final TextView invite = (TextView) view.findViewById(R.id.invite);

            final ImageView bell = (ImageView) view.findViewById(R.id.bell);

            final userlistpojo p = arrayList.get(i);
            Picasso.get().load(getResources().getString(R.string.url) + "images/" + p.getImage()).placeholder(R.drawable.appicone)
                    .into(profile_image);

            name.setText(p.getName());
            // Only the exact text yes counts as invited. Any other value shows the invite label
            // and the belltwo icon.
            if (p.getSubsribe().equals("yes")) {
                invite.setText("invited");
                bell.setImageDrawable(getResources().getDrawable(R.drawable.bell));
            } else {
                invite.setText("invite");
                bell.setImageDrawable(getResources().getDrawable(R.drawable.belltwo));
            }
            bell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The branch is picked from p at tap time. After a toggle has finished, the
                    // next tap takes the other branch.
                    if (!p.getSubsribe().equals("yes")) {
                        new subscribebyuser(p.getUserid(), getActivity(), new subscribebyuser.AsyncResponsesub() {
                            @Override
                            public void processFinish(String output) {
                                // Nothing to update once the screen has left its activity.
                                if (getActivity() == null) return;
                                // The tapped row's views are updated directly. p is then changed
                                // and the adapter refreshed, so rows drawn later read the new
                                // state.
                                invite.setText("invited");
                                bell.setImageDrawable(getResources().getDrawable(R.drawable.bell));
                                p.setSubsribe("yes");
                                arrayList.set(i, p);
                                Customlist.this.notifyDataSetChanged();
                            }
                        }).execute();

                    } else {
                        new unsubscribebyuser(p.getUserid(), getActivity(), new unsubscribebyuser.AsyncResponse() {
                            @Override
                            public void processFinish(String output) {

                                // Mirrors the subscribe path: the label goes back to invite, the
                                // icon to belltwo and the state to no.
                                if (getActivity() == null) return;
                                invite.setText("invite");
                                bell.setImageDrawable(getResources().getDrawable(R.drawable.belltwo));
                                p.setSubsribe("no");
                                arrayList.set(i, p);
                                Customlist.this.notifyDataSetChanged();

                            }
                        }).execute();

                    }
                }
            });


            return view;
        }
    }
}
