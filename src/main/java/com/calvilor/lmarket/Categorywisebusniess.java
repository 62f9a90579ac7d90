/*
 * Lists the businesses of one category in a grid. The "social" argument chooses what tapping a
 * cell does. getcategorywisebusiness pages through category results as the grid scrolls, using
 * offset and preLast shared with the scroll listener, while getsearchbusiness sends the typed
 * filter and replaces the list. The flag field ties the two together: once a search runs,
 * scrolling stops requesting category pages. Both tasks hand results to CustomGrid through the
 * businesses field. CustomGrid either opens Shopview or opens the business's link in another app.
 */
package com.calvilor.lmarket;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.calvilor.lmarket.pojo.categorybusiness;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the businesses of one category in a grid, up to one page per request with offsets stepping
 * by 50. Each page is appended to the grid's contents; a search replaces them.
 */
public class Categorywisebusniess extends Fragment {
    /**
     * Appended to by category pages and replaced by search results.
     */
    ArrayList<categorybusiness> businesses;
    /**
     * The lastItem value at which the latest category page was requested. It is reset to 0 after a
     * failed page so that scrolling can retry.
     */
    int preLast=0;
    /**
     * Offset of the most recently requested category page, stepping by 50.
     */
    int offset=0;
    GridView grid;
    private String category;
    /**
     * Either "all" or the name of the JSON field that holds each business's link for this view.
     */
    private String social;
    /**
     * True until the first search. Nothing shown sets it back to true.
     */
    boolean flag=true;
    EditText filter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_categorywisebusniess, container, false);

        category=getArguments().getString("category");
        getActivity().setTitle(category);
        grid=(GridView)view.findViewById(R.id.grid);
        filter=(EditText)view.findViewById(R.id.filter);
        social=getArguments().getString("social");
        businesses=new ArrayList<>();
        // Unlike scrolling, this first request is sent without a network check.
        new getcategorywisebusiness().execute();
        view.findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // After a search, scrolling to the end no longer loads category pages.
                flag=false;
                new getsearchbusiness().execute();
            }
        });
        grid.setOnScrollListener(new AbsListView.OnScrollListener() {
            private int mLastFirstVisibleItem;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                mLastFirstVisibleItem = firstVisibleItem;
                // One past the last visible cell. It equals totalItemCount when the final cell is
                // on screen, for example cells 40 to 49 of 50.
                final int lastItem = firstVisibleItem + visibleItemCount;
                if(lastItem == totalItemCount) {
                    if(totalItemCount>9) {
                        if (preLast != lastItem) { //to avoid multiple calls for last item
                            if (Resultdialog.isNetworkAvailable(getActivity())) {
                                // While flag is false, neither preLast nor offset changes and no
                                // request is sent.
                                if (flag) {
                                    // Both advance only when a request is sent.
                                    preLast = lastItem;
                                    offset = offset + 50;
                                    new getcategorywisebusiness().execute();
                                }
                        }
                            else
                            {
                                Toast.makeText(getActivity(),"No Internet",Toast.LENGTH_SHORT).show();
                            }
                    }
                    }
                }
            }});
        return view;
    }
    /**
     * Fetches one page of businesses matching the filter text within this category and social
     * type, and replaces the grid's contents with it.
     */
    private class getsearchbusiness extends AsyncTask<Void,Void,Void> {
        ArrayList<categorybusiness> page=new ArrayList<>();
        /**
         * Set on any JSON error, including one inside a row. Rows parsed before the error stay in
         * page.
         */
        boolean failed;
        private ProgressDialog pd;
        String result;
        String url;
        HashMap<String,String> map;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(getActivity());
            pd.setMessage("Please wait.....");
            pd.setIndeterminate(true);
            pd.setCancelable(false);
            pd.show();
            url=getResources().getString(R.string.url)+"getsearchresultsbusiness.php";
            map=new HashMap<>();
            // A search starts from the first page, whatever offset scrolling has reached.
            map.put("offset","0");
            // The filter text is read when the task starts, so edits made during the request are
            // ignored.
            map.put("filter",filter.getText().toString());
            map.put("category",category);
            map.put("type",social);
            SharedPreferences prefs = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);

            map.put("userid",prefs.getString("id",""));

        }

        @Override
        protected Void doInBackground(Void... voids) {
            ServiceHandler serviceHandler=new ServiceHandler();
            result=serviceHandler.getData(url,map);
            try {
                JSONObject jsonObject=new JSONObject(result);
                JSONArray jsonArray=jsonObject.getJSONArray("data");
                for(int i=0;i<jsonArray.length();i++)
                {
                    categorybusiness cat=new categorybusiness();
                    jsonObject=jsonArray.getJSONObject(i);

                    cat.setImage(jsonObject.getString("image"));
                    cat.setBusinessname(jsonObject.getString("businessname"));
                    cat.setBusinessid(jsonObject.getString("businessid"));
                    // With a social type, the link is the value of the field named by social. With
                    // "all", the marker "no" makes a tap open Shopview instead.
                    if(!social.equals("all")) {
                        cat.setLink(jsonObject.getString(social));
                    }
                    else
                    {
                        cat.setLink("no");
                    }
                    cat.setName(jsonObject.getString("businessname"));
                    page.add(cat);
                }
            } catch (JSONException e) {
                failed=true;
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if(pd.isShowing())
            {
                pd.dismiss();
            }
            if(failed)
            {
                Toast.makeText(getActivity(),"Please try again",Toast.LENGTH_SHORT).show();
            }
            // The results replace the list even after a failure, so a failed search shows only the
            // rows parsed before the error, possibly none.
            businesses=page;
            // A new adapter is needed because CustomGrid reads the businesses field, which now
            // refers to a new list.
            CustomGrid customGrid=new CustomGrid();
            grid.setAdapter(customGrid);
        }
    }

/**
 * Requests one page of the category's businesses for this social type and the stored user city,
 * then appends it to businesses.
 */
private class getcategorywisebusiness extends AsyncTask<Void,Void,Void> {
    ArrayList<categorybusiness> page=new ArrayList<>();
    boolean failed;
    private ProgressDialog pd;
    String id;
    private String result;
    HashMap<String,String> map=new HashMap<>();
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        pd=new ProgressDialog(getActivity());
        pd.setMessage("Please wait.....");
        pd.setIndeterminate(true);
        pd.setCancelable(false);
        pd.show();
        map.put("category",category);
        map.put("type",social);
        // The offset is captured here, so later scrolling does not change what this request asks
        // for.
        map.put("offset",""+offset);
        SharedPreferences prefs = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
        // The city comes from the "pref" preferences and is an empty string when none is stored.
        map.put("usercity",prefs.getString("city",""));
    }

    @Override
    protected Void doInBackground(Void... voids) {
        ServiceHandler serviceHandler=new ServiceHandler();
        result=serviceHandler.getData(getResources().getString(R.string.url)+"getbusinessbysocialmedia.php",map);
        try {
            JSONObject jsonObject=new JSONObject(result);
            JSONArray jsonArray=jsonObject.getJSONArray("data");
            for(int i=0;i<jsonArray.length();i++)
            {
                categorybusiness cat=new categorybusiness();
                jsonObject=jsonArray.getJSONObject(i);

                cat.setImage(jsonObject.getString("image"));
                cat.setBusinessname(jsonObject.getString("businessname"));
                cat.setBusinessid(jsonObject.getString("businessid"));
                // The same link rule as in search: the field named by social, or "no" for "all".
                if(!social.equals("all")) {
                    cat.setLink(jsonObject.getString(social));
                }
                else
                {
                    cat.setLink("no");
                }
                cat.setName(jsonObject.getString("businessname"));
                page.add(cat);
            }
        } catch (JSONException e) {
            failed=true;
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        if(pd.isShowing())
        {
            pd.dismiss();
        }
        if(failed)
        {
            Toast.makeText(getActivity(),"Please try again",Toast.LENGTH_SHORT).show();
            // A page of which nothing loaded is asked for again at the next scroll to the end;
            // the grid is left as it is.
            if(page.isEmpty() && offset>0)
            {
                // The request is rewound by one page. If offset 100 failed with no rows, it
                // becomes 50 and preLast becomes 0, so the next scroll to the end asks for 100
                // again. If some rows parsed before the error, they are appended and offset is
                // kept.
                offset=offset-50;
                preLast=0;
                return;
            }
        }
        businesses.addAll(page);
        CustomGrid customGrid=new CustomGrid();
        grid.setAdapter(customGrid);
        // This selects the first cell of the new page when every earlier page held 50 rows. For
        // example, offset 50 selects cell 50.
        grid.setSelection(offset);
    }
}
    /**
     * Reads businesses directly, so it must be rebuilt after businesses is replaced. Each task sets
     * a new instance when it finishes.
     */
    private class CustomGrid extends BaseAdapter {
        @Override
        public int getCount() {
            // The count follows whichever list businesses refers to when the grid asks.
            return businesses.size();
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
        public View getView(int i, View view, final ViewGroup viewGroup) {
            // A new cell is inflated on every call; the recycled view passed in is not used.
            view=getActivity().getLayoutInflater().inflate(R.layout.socialrow,viewGroup,false);
            final categorybusiness cat=businesses.get(i);
            TextView name=(TextView)view.findViewById(R.id.name);
            final SquareImageView img=(SquareImageView)view.findViewById(R.id.squareImageView);
            name.setText(cat.getName());
            try {
                // Exceptions from starting the image load are caught, so a bad image name leaves
                // the cell without a picture.
                Picasso.get().load(getResources().getString(R.string.url)+"images/"+cat.getImage()).into(img);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String link=cat.getLink();
                    // The "no" marker (social "all") opens the shop screen with its id and name,
                    // keeping the grid on the back stack.
                    if(cat.getLink().equals("no"))
                    {
                        Bundle bundle=new Bundle();
                        bundle.putString("busid",cat.getBusinessid());
                        bundle.putString("busname",cat.getBusinessname());
                        Fragment fragment = new Shopview();
                        fragment.setArguments(bundle);
                        FragmentManager fragmentManager = getFragmentManager();
                        FragmentTransaction fragmentTransaction = fragmentManager
                                .beginTransaction().addToBackStack(null);
                        fragmentTransaction.replace(R.id.container, fragment);
                        fragmentTransaction.commit();
                    }
                    else if(link.equals("")){
                        Toast.makeText(getActivity(),"Haven't Added ",Toast.LENGTH_SHORT).show();
                    }
                    else {
                        if (!link.startsWith("https://") && !link.startsWith("http://")){
                            link = "http://" + link;
                        }
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                        startActivity(i);
                    }
                }
            });
            return view;
        }
    }

}
