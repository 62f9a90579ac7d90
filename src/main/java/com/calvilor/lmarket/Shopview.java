/*
 * Shows one business's page. onCreateView inflates the layout and reads the business id from the
 * arguments. If the network check passes, it starts fetchshopdetails, which fills the views, the
 * shoppojo p and the contact and link fields that the click listeners read later. The like and
 * dislike buttons are wired only after that fetch parses. They update a local dbHelper record and
 * the on-screen counts at once, then tell the server through the like or dislike task. After a
 * subscribe or unsubscribe request reports back, a fresh Shopview for the same business replaces
 * this one. Other buttons open Businesscard, ShopProducts, Brochure or the owner chat, or hand
 * stored values to dial, email, share and browser intents.
 */
package com.calvilor.lmarket;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calvilor.lmarket.pojo.productlikepojo;
import com.calvilor.lmarket.pojo.shoppojo;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.squareup.picasso.Picasso;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Shopview extends Fragment {
    CardView email;
    boolean hassubscribed = false;
    CardView location;
    CardView website;
    CardView download;
    CardView bell;
    TextView visitor, totalusers, subscribestring;
    /**
     * number, emailtext and websitetext start as "", so a click before the fetch finishes builds
     * its intent from an empty string. adresstext and likedislike have no initial value and stay
     * null until fetchshopdetails assigns them.
     */
    String businessid, number="", emailtext="", adresstext, websitetext="", likedislike;
    /**
     * Filled field by field in fetchshopdetails.onPostExecute and handed whole to Businesscard by
     * the share button. Until then it is a freshly constructed shoppojo.
     */
    shoppojo p;
    private InterstitialAd mInterstitialAd;
    /**
     * Created only in fetchshopdetails.onPostExecute, in the same method that attaches the like
     * and dislike listeners that use it.
     */
    dbHelper d;
    ImageView shopeimage, buslike, busdislike,imageView16;
    CardView call;
    TextView likes, dislikes;
    TextView shopname;
    TextView address;
    TextView city;
    ImageView subscribe;
    /**
     * An empty string means the business has no link of that kind. The matching button then shows
     * a toast instead of opening a browser.
     */
    String whatsurl="", faceurl="", instaurl="", skypeurl="", twitterurl="", playstoreurl="",ownerid;
    /**
     * liked and disliked record which vote button is active and gate their listeners. issubscribed
     * decides whether the bell sends an unsubscribe or a subscribe request and stays false until
     * the fetch sets it.
     */
    boolean liked = false, disliked = false,issubscribed;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.activity_shopview, container, false);
        // The fragment needs an arguments Bundle holding "busid", as the bell callbacks below
        // supply. businessid is then sent with every server request this class makes.
        businessid = getArguments().getString("busid");
        p = new shoppojo();
        email = (CardView) v.findViewById(R.id.email);
        location = (CardView) v.findViewById(R.id.location);
        website = (CardView) v.findViewById(R.id.website);
        download = (CardView) v.findViewById(R.id.download);
        bell = (CardView) v.findViewById(R.id.bell);

        // The response's "visitor" value is shown in R.id.textView10.
        visitor = (TextView) v.findViewById(R.id.textView10);
        totalusers = (TextView) v.findViewById(R.id.totalusers);
        subscribestring= (TextView) v.findViewById(R.id.subscribestring);
        // imageView16 and subscribe both show the bell icon that matches the subscription state
        // from the fetch.
        imageView16 = (ImageView) v.findViewById(R.id.imageView16);
        subscribe = (ImageView) v.findViewById(R.id.subscribe);
        shopeimage = (ImageView) v.findViewById(R.id.imageView8);
        buslike = (ImageView) v.findViewById(R.id.buslike);
        busdislike = (ImageView) v.findViewById(R.id.busdislike);
        call = (CardView) v.findViewById(R.id.call);
        likes = (TextView) v.findViewById(R.id.likes);
        dislikes = (TextView) v.findViewById(R.id.dislikes);
        shopname = (TextView) v.findViewById(R.id.shopname);
        address = (TextView) v.findViewById(R.id.address);
        city = (TextView) v.findViewById(R.id.city);
        // With no network nothing is fetched, so number, emailtext, websitetext and the social
        // links stay empty.
        if (Resultdialog.isNetworkAvailable(getActivity())) {
            new fetchshopdetails().execute();
        } else {
            Toast.makeText(getActivity(), "No Internet", Toast.LENGTH_SHORT).show();
        }

        v.findViewById(R.id.chat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ownerid comes from the response's "userid" field, which is the owner's id rather
                // than businessid. It is only set after the fetch completes.
                startActivity(new Intent(getActivity(), Chatwithowner.class).putExtra("businessid", ownerid).putExtra("name",shopname.getText().toString()));
            }
        });
        // The banner ad loads on every view creation, whether or not the details fetch runs.
        AdView mAdView = (AdView) v.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("BEB1B1C7EC23C29930EF283A3A38ED27").build();
        mAdView.loadAd(adRequest);
        v.findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes p as a Parcelable. If the fetch has not finished or failed to parse,
                // Businesscard gets a shoppojo with none of the details set.
                Businesscard fragment = new Businesscard();
                //Use bundle to pass data
                Bundle args = new Bundle();
                args.putParcelable("data", p);
                fragment.setArguments(args);
                // Replaces the container's fragment and records the transaction on the back stack,
                // so Back returns to this shop page.
                FragmentTransaction transaction = getFragmentManager().beginTransaction().addToBackStack(null);
                transaction.addToBackStack(null); //if written, this transaction will be added to backstack
                transaction.replace(R.id.container, fragment);
                transaction.commit();
            }
        });

        v.findViewById(R.id.viewshop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShopProducts fragment = new ShopProducts();
                //Use bundle to pass data
                Bundle args = new Bundle();
                // ShopProducts reads the id under the key "businessid", not the "busid" key this
                // fragment reads.
                args.putString("businessid", businessid);
                fragment.setArguments(args);
                FragmentTransaction transaction = getFragmentManager().beginTransaction().addToBackStack(null);
                transaction.addToBackStack(null); //if written, this transaction will be added to backstack
                transaction.replace(R.id.container, fragment);
                transaction.commit();
            }
        });
        call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_DIAL only opens the dialer with the number filled in; the user still has
                // to place the call.
                Intent dialIntent = new Intent(Intent.ACTION_DIAL,
                        Uri.fromParts("tel", number, null));
                startActivity(dialIntent);
            }
        });
        email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A mailto ACTION_SENDTO limits the choices to email apps, and the chooser lets
                // the user pick one each time.
                Intent Email = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                        "mailto", emailtext, null));
                startActivity(Intent.createChooser(Email, "Send email..."));

            }
        });
        location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shares the address as plain text. adresstext holds only the "location" field,
                // unlike p's address, which joins location and city with a newline.
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_SUBJECT,"Subject Here");
                i.putExtra(Intent.EXTRA_TEXT, adresstext);
                startActivity(Intent.createChooser(i, ""));
            }
        });
        website.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if((!websitetext.contains("http://") && !websitetext.contains("https://")))
                {
                    websitetext="http://"+websitetext;
                }
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(websitetext));
                startActivity(i);
            }
        });
        bell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The branch follows issubscribed as the last fetch set it. The bell CardView
                // stays clickable in both states.
                if(issubscribed){
                    new unsubscribe(businessid, getActivity(), new unsubscribe.AsyncResponse() {

                        @Override
                        public void processFinish(String output) {
                            // Replaces this page with a new Shopview for the same business, which
                            // fetches again and shows the updated subscription state. Each round
                            // adds one back-stack entry.
                            Bundle args = new Bundle();
                            args.putString("busid", businessid);
                            Shopview fragment = new Shopview();
                            fragment.setArguments(args);
                            FragmentTransaction transaction = getFragmentManager().beginTransaction().addToBackStack(null);
                            transaction.replace(R.id.container, fragment);
                            transaction.commit();
                        }
                    }).execute();
                }else{
                new subscribe(businessid, getActivity(), new subscribe.AsyncResponsesub() {

                    @Override
                    public void processFinish(String output) {
                        Bundle args = new Bundle();
                        args.putString("busid", businessid);
                        Shopview fragment = new Shopview();
                        fragment.setArguments(args);
                        FragmentTransaction transaction = getFragmentManager().beginTransaction().addToBackStack(null);
                        transaction.replace(R.id.container, fragment);
                        transaction.commit();
                    }
                }).execute();
                }
            }
        });
        download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Brochure fragment = new Brochure();
                //Use bundle to pass data
                Bundle args = new Bundle();
                args.putString("businessid", businessid);
                // Before the fetch fills it, shopname still holds whatever text the layout gave
                // it.
                args.putString("shopname",shopname.getText().toString());
                fragment.setArguments(args);
                FragmentTransaction transaction = getFragmentManager().beginTransaction().addToBackStack(null);
                transaction.addToBackStack(null); //if written, this transaction will be added to backstack
                transaction.replace(R.id.container, fragment);
                transaction.commit();
            }
        });
        v.findViewById(R.id.whatsapp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String url=whatsurl;
                if(url.equals("")){
                    Toast.makeText(getActivity(),"Haven't Added ",Toast.LENGTH_SHORT).show();
                }else {
                    if (!url.startsWith("https://") && !url.startsWith("http://")) {
                        url = "http://" + url;
                    }
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(browserIntent);
                }
            }
        });
        v.findViewById(R.id.facebook).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String url=faceurl;
                if(url.equals("")){
                    Toast.makeText(getActivity(),"Haven't Added ",Toast.LENGTH_SHORT).show();
                }else {
                    if (!url.startsWith("https://") && !url.startsWith("http://")) {
                        url = "http://" + url;
                    }
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(browserIntent);
                }
            }
        });
        v.findViewById(R.id.insta).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String url=instaurl;
                if(url.equals("")){
                    Toast.makeText(getActivity(),"Haven't Added ",Toast.LENGTH_SHORT).show();
                }else {
                    if (!url.startsWith("https://") && !url.startsWith("http://")) {
                        url = "http://" + url;
                    }
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(browserIntent);
                }
            }
        });
        v.findViewById(R.id.skype).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String url=skypeurl;
                if(url.equals("")){
                    Toast.makeText(getActivity(),"Haven't Added ",Toast.LENGTH_SHORT).show();
                }else {
                    if (!url.startsWith("https://") && !url.startsWith("http://")) {
                        url = "http://" + url;
                    }
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(browserIntent);
                }
            }
        });
        v.findViewById(R.id.twitter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String url=twitterurl;
                if(url.equals("")){
                    Toast.makeText(getActivity(),"Haven't Added ",Toast.LENGTH_SHORT).show();
                }else {
                    if (!url.startsWith("https://") && !url.startsWith("http://")) {
                        url = "http://" + url;
                    }
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(browserIntent);
                }
            }
        });
        v.findViewById(R.id.playstore).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String url=playstoreurl;
                if(url.equals("")){
                    Toast.makeText(getActivity(),"Haven't Added ",Toast.LENGTH_SHORT).show();
                }else {
                    if (!url.startsWith("https://") && !url.startsWith("http://")) {
                        url = "http://" + url;
                    }
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(browserIntent);
                }
            }
        });
        return v;
    }

    /**
     * Runs once per onCreateView when the network check passes. It fills every field that depends
     * on the server response.
     */
    private class fetchshopdetails extends AsyncTask<Void, Void, Void> {
        ProgressDialog pd;
        String url;
        HashMap<String, String> map;
        String result;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(getActivity());
            pd.setMessage("Please wait.....");
            pd.setIndeterminate(true);
            // The dialog cannot be dismissed by the user, which keeps the page blocked until
            // onPostExecute closes it.
            pd.setCancelable(false);
            pd.show();
            url = getResources().getString(R.string.url) + "getbusinesspagedetails.php";
            map = new HashMap<>();
            map.put("id", businessid);
            // The user id comes from the "pref" preferences under "id", or "" if absent. It is
            // sent with the business id, and the response's "issubscribed" field is read further
            // down.
            SharedPreferences sp = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
            String userid = sp.getString("id", "");
            map.put("userid", userid);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Runs off the main thread and only stores the response text. All parsing and view
            // changes wait for onPostExecute on the main thread.
            ServiceHandler sh = new ServiceHandler();
            result = sh.getData(url, map);
            Log.d("result", result);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (pd.isShowing()) {
                pd.dismiss();
            }
            try {
                // Expects an object with a "business" array and uses only its first element. A
                // missing key or an empty array throws JSONException, which leads to the "Error
                // with Server" toast. Fields already set before the throw keep their values, but
                // anything after it, including the vote listeners and the subscription state, is
                // not set.
                JSONObject rootobj = new JSONObject(result);
                JSONArray businessarray = rootobj.getJSONArray("business");
                JSONObject c = businessarray.getJSONObject(0);
                Log.d("image", getResources().getString(R.string.url) + "images/" + c.getString("image"));
                // The image is loaded from the configured base url plus "images/" and the file
                // name from the response.
                Picasso.get().load(getResources().getString(R.string.url) + "images/" + c.getString("image")).into(shopeimage);
                p.setOwnername(c.getString("name"));
                p.setDesignation(c.getString("designation"));
                p.setLogo(c.getString("image"));
                p.setBusname(c.getString("businessname"));
                // Location and city are joined for the business card, while the page shows them in
                // separate views.
                p.setAddress(c.getString("location") + "\n" + c.getString("city"));
                p.setEmail(c.getString("email"));
                p.setWebsite(c.getString("website"));
                p.setCcnumber(c.getString("number"));
                shopname.setText(c.getString("businessname"));
                address.setText(c.getString("location"));
                city.setText(c.getString("city"));
                number = c.getString("number");
                emailtext = c.getString("email");
                adresstext = c.getString("location");
                websitetext = c.getString("website");
                likes.setText(c.getString("likes"));
                visitor.setText(c.getString("visitor"));
                totalusers.setText(c.getString("totalusers"));
                getActivity().setTitle(c.getString("businessname"));
                dislikes.setText(c.getString("dislikes"));
                d = new dbHelper(getActivity());
                // The stored vote for this business is compared below with "like", "dislike" and
                // "no".
                likedislike = d.getLikeType(businessid);
                Log.d("likestatus", likedislike);
                whatsurl=c.getString("whatsapp");
                faceurl=c.getString("facebook");
                instaurl=c.getString("instagram");
                skypeurl=c.getString("skype");
                twitterurl=c.getString("twitter");
                playstoreurl=c.getString("playstore");
                // "like" highlights buslike and "dislike" highlights busdislike. Any other value
                // leaves both flags false and keeps the layout's icons.
                if (likedislike.equals("like")) {
                    liked = true;
                    buslike.setImageDrawable(getResources().getDrawable(R.drawable.liketwo));
                } else if (likedislike.equals("dislike")) {
                    disliked = true;
                    busdislike.setImageDrawable(getResources().getDrawable(R.drawable.likeone));
                }
                buslike.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Acts only when the like is not already active, so repeated taps do
                        // nothing and a like cannot be taken back here.
                        if (!liked) {
                            // "no" marks a first vote: add a like row and send va "no". Any other
                            // value is treated as a vote being switched from dislike. The old row
                            // is deleted, a like row added, "yes" sent and the dislike count
                            // lowered by one. For example, with likes 4 and dislikes 2 and a
                            // stored dislike, one tap shows likes 5 and dislikes 1.
                            if (likedislike.equals("no")) {
                                productlikepojo p = new productlikepojo();
                                p.setType("like");
                                p.setProductid(businessid);
                                d.insertdata(p);
                                if (Resultdialog.isNetworkAvailable(getActivity())) {
                                    new like(businessid, "no").execute();
                                } else {
                                    Toast.makeText(getActivity(), "No Internet", Toast.LENGTH_SHORT).show();
                                }
                            } else {

                                // deletedata takes an int, so businessid must parse as a decimal
                                // integer here.
                                d.deletedata(Integer.parseInt(businessid));
                                productlikepojo p = new productlikepojo();
                                p.setType("like");
                                p.setProductid(businessid);
                                d.insertdata(p);
                                if (Resultdialog.isNetworkAvailable(getActivity())) {
                                    new like(businessid, "yes").execute();
                                } else {
                                    Toast.makeText(getActivity(), "No Internet", Toast.LENGTH_SHORT).show();
                                }
                                // Counts are read back from the TextViews, so they must hold
                                // integer text as the server sent it.
                                dislikes.setText("" + (Integer.parseInt(dislikes.getText().toString()) - 1));
                            }

                            // The local row, the counts and the icons change even when offline. In
                            // that case only the toast appears and the server is not told.
                            likes.setText("" + (Integer.parseInt(likes.getText().toString()) + 1));
                            liked = true;
                            disliked = false;
                            likedislike = "like";
                            buslike.setImageDrawable(getResources().getDrawable(R.drawable.liketwo));
                            busdislike.setImageDrawable(getResources().getDrawable(R.drawable.likethree));

                        }
                    }
                });
                busdislike.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Mirrors the like listener. For example, with likes 5 and dislikes 1 and
                        // a stored like, one tap shows likes 4 and dislikes 2 and sends va "yes".
                        // A first vote only raises dislikes and sends "no".
                        if (!disliked) {
                            if (likedislike.equals("no")) {
                                productlikepojo p = new productlikepojo();
                                p.setType("dislike");
                                p.setProductid(businessid);
                                d.insertdata(p);
                                dislikes.setText("" + (Integer.parseInt(dislikes.getText().toString()) + 1));
                                if (Resultdialog.isNetworkAvailable(getActivity())) {
                                    new dislike(businessid, "no").execute();
                                } else {
                                    Toast.makeText(getActivity(), "No Internet", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                d.deletedata(Integer.parseInt(businessid));
                                productlikepojo p = new productlikepojo();
                                p.setType("dislike");
                                p.setProductid(businessid);
                                d.insertdata(p);
                                likes.setText("" + (Integer.parseInt(likes.getText().toString()) - 1));
                                dislikes.setText("" + (Integer.parseInt(dislikes.getText().toString()) + 1));
                                if (Resultdialog.isNetworkAvailable(getActivity())) {
                                    new dislike(businessid, "yes").execute();
                                } else {
                                    Toast.makeText(getActivity(), "No Internet", Toast.LENGTH_SHORT).show();
                                }
                            }
                            disliked = true;
                            liked = false;
                            likedislike = "dislike";
                            buslike.setImageDrawable(getResources().getDrawable(R.drawable.likefour));
                            busdislike.setImageDrawable(getResources().getDrawable(R.drawable.likeone));
                        }
                    }
                });
                // ownerid is set only at this point, so a chat tap before the fetch completes
                // sends a null extra.
                ownerid=c.getString("userid");
                // Only the exact string "true" counts as subscribed.
                if (c.getString("issubscribed").equals("true")) {
                    issubscribed = true;
                } else {
                    issubscribed = false;
                }
                if(issubscribed) {
                    subscribe.setImageDrawable(getResources().getDrawable(R.drawable.bell));
                    // When subscribed, the subscribe image is disabled and the caption reads
                    // "Subscribed". When not, the caption keeps its layout text.
                    subscribe.setEnabled(false);
                    imageView16.setImageDrawable(getResources().getDrawable(R.drawable.bell));
                    subscribestring.setText("Subscribed");
                }else{
                    subscribe.setImageDrawable(getResources().getDrawable(R.drawable.belltwo));
                    imageView16.setImageDrawable(getResources().getDrawable(R.drawable.belltwo));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(getActivity(), "Error with Server", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Sends one like vote to likebusiness.php with the business id and va. The listener passes
     * "yes" when the vote replaces an earlier stored vote and "no" for a first vote.
     */
    private class like extends AsyncTask<Void, Void, Void> {
        String businessid, va;
        HashMap<String, String> map = new HashMap<>();
        private ProgressDialog pd;
        String result;

        public like(String businessid, String va) {
            this.va = va;
            this.businessid = businessid;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(getActivity());
            pd.setMessage("Please wait.....");
            pd.setIndeterminate(true);
            pd.setCancelable(false);
            pd.show();
            // The map is filled on the main thread in onPreExecute, before doInBackground sends
            // it.
            map.put("businessid", businessid);
            map.put("va", va);
        }

        @Override
        protected Void doInBackground(Void... params) {
            ServiceHandler sh = new ServiceHandler();
            result = sh.getData(getResources().getString(R.string.url) + "likebusiness.php", map);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (pd.isShowing()) {
                pd.dismiss();
            }
            // Shows the server's response text to the user unchanged.
            Toast.makeText(getActivity(), result, Toast.LENGTH_SHORT).show();
            Log.d("result", result);
        }
    }

    /**
     * Same flow as like, but it posts to dislikebusiness.php; va carries the same "yes"/"no"
     * meaning.
     */
    private class dislike extends AsyncTask<Void, Void, Void> {
        String businessid, va;
        HashMap<String, String> map = new HashMap<>();
        private ProgressDialog pd;
        String result;

        public dislike(String businessid, String va) {
            this.va = va;
            this.businessid = businessid;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(getActivity());
            pd.setMessage("Please wait.....");
            pd.setIndeterminate(true);
            pd.setCancelable(false);
            pd.show();
            map.put("businessid", businessid);
            map.put("va", va);

        }

        @Override
        protected Void doInBackground(Void... params) {
            ServiceHandler sh = new ServiceHandler();
            result = sh.getData(getResources().getString(R.string.url) + "dislikebusiness.php", map);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (pd.isShowing()) {
                pd.dismiss();
            }
            Toast.makeText(getActivity(), result, Toast.LENGTH_SHORT).show();
            Log.d("result", result);
        }
    }

}
