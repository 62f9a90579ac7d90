/*
 * Shows a list of professional service offers fetched from the server for the stored user, and
 * lets the user start a search or act on each offer. onCreateView wires the filter box and search
 * button, sets up the RecyclerView, then calls fetchprofessionalservices. That method posts the
 * user id, fills the shared services list from the response's "offers" array, and only then
 * attaches a Recyada adapter. Recyada binds each productpojo to a ProfessionalRowHolder and gives
 * every row its actions: WhatsApp link, dial, email, subscription toggle, shop view and chat. The
 * adapter reads services directly, so it is created only after the fetch has filled that list.
 */
package com.calvilor.lmarket;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calvilor.lmarket.pojo.productpojo;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Professional extends Fragment {

    /**
     * Receives its adapter only when the server reply arrives, so it shows nothing until then.
     */
    RecyclerView list;
/**
 * Created in onCreateView; fetchprofessionalservices uses it, so that method must run after this
 * assignment.
 */
AsyncHttpClient client;
    /**
     * Rows for the adapter, rebuilt on every fetch and read by Recyada by position.
     */
    ArrayList<productpojo> services;

private EditText filter;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.professional, container,false);
        list=(RecyclerView)rootView.findViewById(R.id.list);
        client=new AsyncHttpClient();

        filter=(EditText)rootView.findViewById(R.id.filter);

        // Pressing the keyboard's Done action runs the same search as tapping the button by
        // calling performClick, so both paths share one handler. Any other action returns false
        // and is left to the system.
        filter.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                switch (actionId) {
                    case EditorInfo.IME_ACTION_DONE:
                        rootView.findViewById(R.id.button).performClick();
                        return true;

                    default:
                        break;
                }
                return false;
            }
        });

        rootView.findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v != null) {
                    // Hides the soft keyboard through the clicked button's window token before
                    // this fragment is replaced.
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }

                // The typed text and a fixed type of "All" go to SearchProfessional as arguments.
                // It replaces whatever is in R.id.container, and addToBackStack(null) lets Back
                // return to this list. The transaction's steps apply together on commit, so
                // calling addToBackStack before replace still records the replacement.
                Bundle bundle=new Bundle();
                bundle.putString("filter",filter.getText().toString());
                bundle.putString("type","All");
                SearchProfessional searchshops=new SearchProfessional();
                searchshops.setArguments(bundle);
                FragmentTransaction fragmentTransaction=
                        getFragmentManager().beginTransaction().addToBackStack(null);
                fragmentTransaction.replace(R.id.container,searchshops);
                fragmentTransaction.commit();


                  }
        });

        // A vertical, non-reversed layout is set before the fetch starts, so the list can render
        // as soon as the adapter is attached.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(),LinearLayoutManager.VERTICAL, false);
        list.setLayoutManager(linearLayoutManager);
        fetchprofessionalservices();

        return rootView;
    }

    /**
     * Posts the stored user id to getprofessionalservice.php and turns each entry of the JSON
     * "offers" array into a productpojo in services. It then attaches a new Recyada to show them.
     */
    private void fetchprofessionalservices()
    {
        // A fresh list on each call keeps a repeated fetch from appending duplicate rows.
        services=new ArrayList<>();

        RequestParams postparams=new RequestParams();

        // The user id is read from the "pref" preferences under "id". If it is absent, an empty
        // string is still sent as userid.
        SharedPreferences sh=getActivity().getSharedPreferences("pref",Context.MODE_PRIVATE);
        String userid=sh.getString("id","");
        postparams.put("userid",userid);

        // The endpoint is the base address from the url string resource followed by the script
        // name.
        String url=getResources().getString(R.string.url)+"getprofessionalservice.php";


        client.post(url, postparams, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                // Every key read below must be present. getString throws JSONException on a
                // missing key, which ends the loop at that entry and keeps only the rows already
                // added.
                try {
                    JSONArray jsonArray = response.getJSONArray("offers");

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        productpojo row = new productpojo();
                        row.setId(jsonObject.getString("id"));
                        row.setBusid(jsonObject.getString("busid"));
                        row.setName(jsonObject.getString("title"));
                        row.setSubtitle(jsonObject.getString("subtitle"));
                        row.setDiscription(jsonObject.getString("details"));
                        row.setImage(jsonObject.getString("image"));
                        row.setBusinessname(jsonObject.getString("busname"));
                        row.setLocation(jsonObject.getString("location"));
                        row.setCity(jsonObject.getString("city"));
                        row.setSubscribed(jsonObject.getString("issubscribed"));
                        row.setCall(jsonObject.getString("busnumber"));
                        row.setWhatsapp(jsonObject.getString("whatsapp"));
                        row.setEmail(jsonObject.getString("busemail"));
                        row.setImage(jsonObject.getString("image"));
                        row.setBusimage(jsonObject.getString("busimage"));
                        services.add(row);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The adapter is attached even after a parse error, so the list shows whatever
                // rows were parsed, possibly none. Only the JSONObject success callback is
                // overridden, so a failed request never attaches an adapter.
                Recyada recyada = new Recyada();
                list.setAdapter(recyada);
                super.onSuccess(statusCode, headers, response);
            }
        });

    }



    /**
     * Caches the row's views once per inflated row so binding does not search the layout again.
     */
    private class ProfessionalRowHolder extends RecyclerView.ViewHolder{

        TextView title,city,storetitle;
        TextView subtitle,details,businessinfo,chat;
        ImageView storeimage,productimge;
        ImageView whatsapp,call,email,bell;

        public ProfessionalRowHolder(View itemView) {
            super(itemView);

            storeimage=(ImageView)itemView.findViewById(R.id.storeimage);
            productimge=(ImageView)itemView.findViewById(R.id.productimage);
            whatsapp=(ImageView)itemView.findViewById(R.id.whatsapp);
            call=(ImageView)itemView.findViewById(R.id.call);
            email=(ImageView)itemView.findViewById(R.id.email);
            bell=(ImageView)itemView.findViewById(R.id.bell);
            storetitle=(TextView)itemView.findViewById(R.id.storetitle);
            city=(TextView)itemView.findViewById(R.id.city);
            details=(TextView)itemView.findViewById(R.id.details);


            chat=(TextView) itemView.findViewById(R.id.chat);
            businessinfo=(TextView)itemView.findViewById(R.id.businfo);
            subtitle=(TextView)itemView.findViewById(R.id.subtitle);
            title=(TextView)itemView.findViewById(R.id.title);

        }
    }

    /**
     * Adapts the fragment's services list. Row count and content come straight from that field, so
     * the list must be filled before this adapter is set.
     */
    private class Recyada extends RecyclerView.Adapter<ProfessionalRowHolder>{


        @NonNull
        @Override
        public ProfessionalRowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = getActivity().getLayoutInflater().inflate(R.layout.professionalrow, parent, false);
            return new ProfessionalRowHolder(view);
        }


        @Override
        public void onBindViewHolder(@NonNull final ProfessionalRowHolder holder, int position) {

             // Declared final so the click listeners below capture the item bound to this row.
             final productpojo product = services.get(position);
            holder.storetitle.setText(product.getBusinessname());
            holder.city.setText(product.getCity());

            holder.details.setText(product.getDiscription());
            holder.title.setText(product.getName());
            holder.subtitle.setText(product.getSubtitle());

            // Image addresses are the base url plus "images/" plus the stored file name. For
            // example, a busimage of "a.jpg" loads <url>images/a.jpg.
            Picasso.get()
                    .load(getResources().getString(R.string.url) +"images/"+ product.getBusimage())
                    .into(holder.storeimage);

            Picasso.get()
                    .load(getResources().getString(R.string.url) +"images/"+ product.getImage())
                    .into(holder.productimge);

            holder.whatsapp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    String url = product.getWhatsapp();
                    if (url.equals("")){
                        Toast.makeText(getActivity(),"Haven't Added ",Toast.LENGTH_SHORT).show();
                    }
                    else if (url.startsWith("https://") || url.startsWith("http://"))
                    {  Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                            Uri.parse(url));
                        startActivity(intent);}
                    else{
                        // links without a scheme are opened over http
                        String temp="http://"+url;
                        Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                                Uri.parse(temp));
                        startActivity(intent);
                    }
                }

            });

            // The subscription flag is a string, and only an exact "true" shows the bell drawable.
            // Any other value, such as "1" or "", shows belltwo.
            if(product.getSubscribed().equals("true")){

                holder.bell.setImageDrawable(getResources().getDrawable(R.drawable.bell));

            }else{
                holder.bell.setImageDrawable(getResources().getDrawable(R.drawable.belltwo));
            }
            holder.bell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Toast.makeText(getActivity(),"clicked", Toast.LENGTH_SHORT).show();
                    // Chooses subscribe when the flag is not "true" and unsubscribe otherwise.
                    // When the task calls processFinish, the item's flag is flipped and
                    // notifyDataSetChanged rebinds the rows, so the bell icon and the next tap's
                    // branch follow the new state. The result string passed to processFinish is
                    // not inspected.
                    if(!product.getSubscribed().equals("true")){
                        subscribe subscribeTask=new subscribe(product.getBusid(), getActivity(), new subscribe.AsyncResponsesub() {
                            @Override
                            public void processFinish(String result) {

                                product.setSubscribed("true");
                                notifyDataSetChanged();

                            }
                        });
                        subscribeTask.execute();
                    }
                    else {

                        unsubscribe unsubscribeTask = new unsubscribe(product.getBusid(), getActivity(), new unsubscribe.AsyncResponse() {
                            @Override
                            public void processFinish(String result) {

                                product.setSubscribed("false");
                                notifyDataSetChanged();

                            }
                        });
                        unsubscribeTask.execute();
                    }

                }
            });

            holder.call.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ACTION_DIAL opens the dialer with the number filled in and leaves placing
                    // the call to the user. Uri.fromParts builds the tel: URI from the raw number.
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", product.getCall(), null));
                    startActivity(intent);

                }
            });

            holder.email.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ACTION_SENDTO with a mailto URI limits the chooser to apps that handle
                    // email.
                    Intent Email = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                            "mailto",product.getEmail(), null));
                    startActivity(Intent.createChooser(Email, "Send email..."));
                }
            });

            holder.businessinfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Clears every view inside the activity's container before replacing it with
                    // Shopview, which receives the business id and name as arguments.
                    // addToBackStack lets Back return here.
                    ConstraintLayout container=(ConstraintLayout) getActivity().findViewById(R.id.container);
                    container.removeAllViews();

                    Bundle bundle=new Bundle();
                    bundle.putString("busid",product.getBusid());
                    bundle.putString("busname",product.getBusinessname());
                    Shopview shopview=new Shopview();
                    shopview.setArguments(bundle);
                    FragmentTransaction fragmentTransaction=
                            getFragmentManager().beginTransaction().addToBackStack(null);
                    fragmentTransaction.replace(R.id.container,shopview );
                    fragmentTransaction.commit();

                }
            });
            holder.chat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Opens Chatwithowner as a separate activity, passing the business id as
                    // "businessid" and its name as "name".
                    startActivity(new Intent(getActivity(),
                            Chatwithowner.class).putExtra("businessid",product.getBusid()).putExtra("name",product.getBusinessname()));


                }
            });


        }

        @Override
        public int getItemCount() {
            // Follows services, so the list is empty until the fetch has added rows.
            return services.size();
        }
    }
}
