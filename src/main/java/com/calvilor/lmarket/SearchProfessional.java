/*
 * Shows a growing list of professional service offers that match the filter and type passed in the
 * fragment arguments. onCreateView sets up the list and starts the first fetch. A scroll listener
 * asks for the next batch, with the offset moved up by 10, when a drag reaches the last loaded
 * row. fetchprofessionalservices posts the offset, filter, type and stored user id, then appends
 * each returned offer to offerarray, the list that Recyada reads. Each row offers dialing, email,
 * a web link, chat, the business page and a bell that subscribes or unsubscribes through
 * background tasks.
 */
package com.calvilor.lmarket;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calvilor.lmarket.pojo.productpojo;
import com.google.android.gms.ads.InterstitialAd;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchProfessional extends Fragment {

    /**
     * Holds every offer loaded so far, across all fetched batches; it is only appended to, and the
     * adapter reads it directly, so its size is the row count.
     */
    ArrayList<productpojo> offerarray;
    RecyclerView list;
    ProgressDialog pd;
    Recyada adapter;
    String filter, type, userid;
    private InterstitialAd mInterstitialAd;
    /**
     * offset is the start index sent to the server; it starts at 0, grows by 10 per end-of-list
     * load and drops by 10 when that load gets no JSON object reply.
     */
    int preLast = 0, offset = 0;
    /**
     * Set when the user starts a drag and cleared as soon as a load is triggered, so one drag
     * fires at most one request.
     */
    Boolean isScrolling = false;
    /**
     * Recomputed on every scroll callback from the layout manager to test whether the last loaded
     * row is on screen.
     */
    int currentItems, totalItems, scrollOutItems;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.activity_search_professional, container, false);
        pd = new ProgressDialog(getActivity());
        pd.setMessage("Please wait.");
        pd.show();
        offerarray = new ArrayList<>();
        list = v.findViewById(R.id.list);
        // getArguments() must be set with these keys; without a Bundle this line throws before
        // anything is shown.
        filter = getArguments().getString("filter");
        type = getArguments().getString("type");
        userid = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE).getString("id", "");
        // With no network the dialog shown above is closed here and no request is made, leaving
        // the list empty.
        if (Resultdialog.isNetworkAvailable(getActivity())) {
            fetchprofessionalservices();
        } else {
            pd.dismiss();
            Toast.makeText(getActivity(), "No Internet", Toast.LENGTH_SHORT).show();
        }
        // Declared final because the scroll listener below reads it to measure visible rows.
        final LinearLayoutManager lp = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        list.setLayoutManager(lp);
        adapter = new Recyada();
        list.setAdapter(adapter);
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING)
                    isScrolling = true;
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                currentItems = lp.getChildCount();
                totalItems = lp.getItemCount();
                scrollOutItems = lp.findFirstVisibleItemPosition();
                // Fires when the visible rows reach the end; for example with 10 rows loaded, the
                // first visible at position 4 and 6 children on screen, 6 + 4 equals 10 and the
                // next batch is requested.
                if (isScrolling && (currentItems + scrollOutItems == totalItems)) {
                    // Cleared before the request so further onScrolled calls during the same drag
                    // do not send duplicate requests.
                    isScrolling = false;
                    if (Resultdialog.isNetworkAvailable(getActivity())) {
                        offset = offset + 10;
                        fetchprofessionalservices();
                    } else {
                        Toast.makeText(getActivity(), "No Internet", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        return v;
    }

    private void fetchprofessionalservices() {
        // Shown again for each later batch as well, and closed in onFinish.
        pd.show();
        RequestParams rp = new RequestParams();
        rp.put("offset", "" + offset);
        rp.put("filter", filter);
        rp.put("type", type);
        rp.put("userid", getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE).getString("id", ""));
        AsyncHttpClient client = new AsyncHttpClient();
        client.post(getResources().getString(R.string.url) + "getprofesstionalsearchresults.php", rp, new JsonHttpResponseHandler() {
            // Each request gets its own handler, so this flag tells onFinish whether this
            // particular call reached onSuccess with a JSON object.
            boolean replied;

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                replied = true;
                // If a field is missing, parsing stops at that offer; offers already added stay in
                // the list and replied stays true.
                try {
                    JSONArray array = response.getJSONArray("offers");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject offer = array.getJSONObject(i);
                        productpojo pp = new productpojo();
                        pp.setId(offer.getString("id"));
                        pp.setBusid(offer.getString("busid"));
                        pp.setName(offer.getString("title"));
                        pp.setSubtitle(offer.getString("subtitle"));
                        pp.setDiscription(offer.getString("details"));
                        pp.setImage(offer.getString("image"));
                        pp.setBusinessname(offer.getString("busname"));
                        pp.setLocation(offer.getString("location"));
                        pp.setCity(offer.getString("city"));
                        pp.setSubscribed(offer.getString("issubscribed"));
                        pp.setCall(offer.getString("busnumber"));
                        pp.setWhatsapp(offer.getString("whatsapp"));
                        pp.setEmail(offer.getString("busemail"));
                        pp.setImage(offer.getString("image"));
                        pp.setBusimage(offer.getString("busimage"));
                        offerarray.add(pp);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs even after a parse error so that any offers already appended are displayed.
                adapter.notifyDataSetChanged();
                super.onSuccess(statusCode, headers, response);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // onFinish runs after success or failure, so the dialog is closed in both cases.
                if (pd.isShowing()) {
                    pd.dismiss();
                }
                // A later page that failed puts offset back, so that the next drag to the end asks
                // for it again.
                if (!replied && offset > 0) {
                    offset = offset - 10;
                }
            }
        });
    }

    /**
     * Binds one offerarray item per row and wires every action button to that item.
     */
    private class Recyada extends RecyclerView.Adapter<ProfessionalViewHolder> {

        @NonNull
        @Override
        public ProfessionalViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = getActivity().getLayoutInflater().inflate(R.layout.professionalrow, parent, false);
            return new ProfessionalViewHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull ProfessionalViewHolder holder, int position) {
            // p is final so the click listeners below act on this row's offer; listeners are set
            // anew on each bind, which replaces those from a recycled row.
            final productpojo p = offerarray.get(position);
            holder.storetitle.setText(p.getBusinessname());
            holder.city.setText(p.getCity());
            holder.details.setText(p.getDiscription());
            holder.title.setText(p.getName());
            holder.subtitle.setText(p.getSubtitle());
            Picasso.get().load(getResources().getString(R.string.url) + "images/" + p.getBusimage()).into(holder.storeimage);
            Picasso.get().load(getResources().getString(R.string.url) + "images/" + p.getImage()).into(holder.productimge);
            holder.whatsapp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String url = p.getWhatsapp();
                    if (url.equals("")) {
                        Toast.makeText(getActivity(), "Haven't Added ", Toast.LENGTH_SHORT).show();
                    } else {
                        if (!url.startsWith("https://") && !url.startsWith("http://")) {
                            url = "http://" + url;
                        }
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(i);
                    }
                }
            });
            // Only the exact string "true" counts as subscribed; any other value shows the second
            // bell icon.
            if (p.getSubscribed().equals("true")) {
                holder.bell.setImageDrawable(getResources().getDrawable(R.drawable.bell));
            } else {
                holder.bell.setImageDrawable(getResources().getDrawable(R.drawable.belltwo));
            }
            holder.bell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Toast.makeText(getActivity(), "clicked", Toast.LENGTH_SHORT).show();
                    // The callbacks set the flag to the new state without reading output, then
                    // rebind all rows so the bell icon updates.
                    if (!p.getSubscribed().equals("true")) {
                        new subscribe(p.getBusid(), getActivity(), new subscribe.AsyncResponsesub() {
                            @Override
                            public void processFinish(String output) {
                                p.setSubscribed("true");
                                notifyDataSetChanged();
                            }
                        }).execute();
                    } else {
                        new unsubscribe(p.getBusid(), getActivity(), new unsubscribe.AsyncResponse() {
                            @Override
                            public void processFinish(String output) {
                                p.setSubscribed("false");
                                notifyDataSetChanged();
                            }
                        }).execute();
                    }
                }
            });
            holder.call.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // ACTION_DIAL opens the dialer with the number filled in; it does not place
                    // the call.
                    Intent i = new Intent(Intent.ACTION_DIAL,
                            Uri.fromParts("tel", p.getCall(), null));
                    startActivity(i);
                }
            });
            holder.email.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // SENDTO with a mailto address limits the choice to apps that handle email.
                    Intent i = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                            "mailto", p.getEmail(), null));
                    startActivity(Intent.createChooser(i, "Send email..."));
                }
            });
            holder.businessinfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Empties the container, then replaces it with Shopview carrying the business
                    // id and name; the back stack entry lets Back return to this list.
                    ConstraintLayout cl = getActivity().findViewById(R.id.container);
                    cl.removeAllViews();
                    Bundle bundle = new Bundle();
                    bundle.putString("busid", p.getBusid());
                    bundle.putString("busname", p.getBusinessname());
                    Shopview fragment = new Shopview();
                    fragment.setArguments(bundle);
                    FragmentTransaction ft = getFragmentManager().beginTransaction().addToBackStack(null);
                    ft.replace(R.id.container, fragment);
                    ft.commit();
                }
            });
            holder.chat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the chat screen for this business, passing its id and name as extras.
                    startActivity(new Intent(getActivity(), Chatwithowner.class).putExtra("businessid", p.getBusid()).putExtra("name", p.getBusinessname()));
                }
            });
        }

        @Override
        public int getItemCount() {
            return offerarray.size();
        }
    }

    private class ProfessionalViewHolder extends RecyclerView.ViewHolder {
        ImageView storeimage, whatsapp, call, email, bell, productimge;
        TextView storetitle, city, details, chat, businessinfo, subtitle, title;

        /**
         * Looks up each row view once per inflated row so binding only sets text, images and
         * listeners.
         */
        public ProfessionalViewHolder(View itemView) {
            super(itemView);
            storeimage = itemView.findViewById(R.id.storeimage);
            productimge = itemView.findViewById(R.id.productimage);
            whatsapp = itemView.findViewById(R.id.whatsapp);
            call = itemView.findViewById(R.id.call);
            email = itemView.findViewById(R.id.email);
            bell = itemView.findViewById(R.id.bell);
            storetitle = itemView.findViewById(R.id.storetitle);
            city = itemView.findViewById(R.id.city);
            details = itemView.findViewById(R.id.details);
            chat = itemView.findViewById(R.id.chat);
            businessinfo = itemView.findViewById(R.id.businfo);
            subtitle = itemView.findViewById(R.id.subtitle);
            title = itemView.findViewById(R.id.title);
        }
    }
}
