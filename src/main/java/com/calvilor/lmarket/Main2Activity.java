/*
 * Shows the businesses listed for one social-media type, given as the "social" argument, with a
 * horizontal strip of categories above a paged grid. The strip uses MoviesAdapter over the
 * categories string array and the imarray icons, and a tap opens Categorywisebusniess for that
 * category and type. The grid is filled by getcategorywisebusiness in pages of 50: the scroll
 * listener raises offset and starts a task, the task parses the page in the background and appends
 * it to businesses on the UI thread, and CustomGrid draws that list. offset, preLast and
 * businesses are the state shared by the listener, the task and the adapter.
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
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.calvilor.lmarket.pojo.categorybusiness;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Main2Activity extends Fragment {
    GridView list, grid;
    private ExpandableHeightGridView mAppsGrid;
    Spinner spinner2;

    String social, categories[];
    int preLast = 0;
    int offset = 0;
    private ArrayList<categorybusiness> businesses;

    private RecyclerView recyclerView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.activity_main2, container, false);
        businesses = new ArrayList<>();
        categories = getActivity().getResources().getStringArray(R.array.categoriesn2);

        // The fragment needs a "social" argument; it becomes the title, the request's type and,
        // unless it is "all", the JSON key read for each business link.
        social = getArguments().getString("social");
        grid = v.findViewById(R.id.grid);

        getActivity().setTitle(social.toUpperCase());
        recyclerView = v.findViewById(R.id.rview);
        MoviesAdapter mAdapter = new MoviesAdapter();
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);

        // First page, with offset still 0.
        new getcategorywisebusiness().execute();
        // Loads the next page of 50 businesses once the end of the grid is reached
        grid.setOnScrollListener(new AbsListView.OnScrollListener() {

            private int mLastFirstVisibleItem;

            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
            }

            @Override
            public void onScroll(AbsListView view,int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                mLastFirstVisibleItem = firstVisibleItem;
                // Example: first visible 40 with 10 visible and 50 in total gives lastInScreen 50,
                // the end of the list; since 50 is above 9 and preLast is not yet 50, preLast
                // becomes 50, offset goes from 0 to 50 and the next page is requested. Later
                // callbacks at the same end see preLast equal to 50 and do nothing. The check for
                // more than 9 items keeps an empty or short grid, where lastInScreen equals the
                // total at once, from requesting.
                int lastInScreen = mLastFirstVisibleItem + visibleItemCount;
                if (lastInScreen == totalItemCount) {
                    if (totalItemCount > 9 && preLast != lastInScreen) {
                        if (Resultdialog.isNetworkAvailable(getActivity())) {
                            // preLast is set before the task starts so that repeated onScroll
                            // calls at the same end do not send duplicate requests.
                            preLast = lastInScreen;
                            offset = offset + 50;
                            new getcategorywisebusiness().execute();
                        } else
                            Toast.makeText(getActivity(), "No Internet", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        return v;
    }


    private class getcategorywisebusiness extends AsyncTask<Void, Void, Void> {
        private ProgressDialog pd;
        HashMap<String, String> map = new HashMap<>();
        private String result;
        String id;
        // The rows of this page; onPostExecute adds them to businesses on the UI thread.
        ArrayList<categorybusiness> page = new ArrayList<>();
        /**
         * Becomes true once the reply parses and has a "data" array, before any row is read, so a
         * failure part way through the rows keeps it true with a partial page.
         */
        boolean replied;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(getActivity());
            pd.setMessage("Please wait.....");
            pd.setIndeterminate(true);
            pd.setCancelable(false);
            pd.show();
            map.put("type", social);
            map.put("offset", offset + "");
            SharedPreferences sp = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
            // The user's stored city is sent as usercity, or an empty string when none is stored.
            map.put("usercity", sp.getString("city", ""));
        }

        @Override
        protected Void doInBackground(Void... voids) {
            result = new ServiceHandler().getData(getResources().getString(R.string.url)+"getbusinessbysocialmediaall.php", map);
            // Any exception while parsing is caught below; if it happens before the "data" array
            // is found, replied stays false.
            try {
                JSONObject object = new JSONObject(result);
                JSONArray array = object.getJSONArray("data");
                replied = true;
                categorybusiness categorybusiness;
                for (int x = 0; x < array.length(); x++) {
                    categorybusiness = new categorybusiness();

                    JSONObject ob = array.getJSONObject(x);
                    categorybusiness.setImage(ob.getString("image"));
                    categorybusiness.setBusinessname(ob.getString("businessname"));
                    categorybusiness.setBusinessid(ob.getString("businessid"));
                    // For "all" the link is set to the marker "no", which the row's click handler
                    // takes as the signal to open the shop page instead of a URL.
                    if (!social.equals("all"))
                        categorybusiness.setLink(ob.getString(social));
                    else
                        categorybusiness.setLink("no");
                    // Name and businessname both come from "businessname"; the grid shows the
                    // name.
                    categorybusiness.setName(ob.getString("businessname"));
                    page.add(categorybusiness);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (pd.isShowing())
                pd.dismiss();
            if (!replied)
                Toast.makeText(getActivity(), "Please try again", Toast.LENGTH_SHORT).show();
            // A later page that failed puts offset and preLast back, so that the next scroll to
            // the end asks for it again.
            if (!replied && offset > 0) {
                offset = offset - 50;
                preLast = 0;
                return;
            }
            // A failed first page (offset 0) does not return above, so it still reaches this point
            // with whatever rows were parsed and the adapter still gets created.
            businesses.addAll(page);
            // The adapter is set once; later pages only notify it, so the grid keeps its place.
            if (grid.getAdapter() == null) {
                CustomGrid adapter = new CustomGrid();
                grid.setAdapter(adapter);
            } else
                ((CustomGrid) grid.getAdapter()).notifyDataSetChanged();
        }
    }

    /**
     * Reads businesses directly, so its count follows every addAll in onPostExecute once it is
     * notified.
     */
    private class CustomGrid extends BaseAdapter {

        @Override
        public int getCount() {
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
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A fresh row is inflated on every call; the passed-in view is not reused.
            view = getActivity().getLayoutInflater().inflate(R.layout.socialrow, viewGroup, false);
            TextView nametext = view.findViewById(R.id.name);
            SquareImageView imageView = view.findViewById(R.id.squareImageView);

            final categorybusiness business = businesses.get(i);

            nametext.setText(business.getName());
            try {
                // The image URL is the server base url plus "images/" plus the stored file name;
                // an exception here is caught so the row still shows its name.
                Picasso.get().load(getResources().getString(R.string.url) + "images/" + business.getImage()).into(imageView);
            } catch (Exception e) {
                e.printStackTrace();
            }
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String link = business.getLink();
                    // The marker "no" puts the shop page in place of this fragment, passing busid
                    // and busname, and adds the swap to the back stack so Back returns here.
                    if (business.getLink().equals("no")) {
                        Bundle bundle = new Bundle();
                        bundle.putString("busid", business.getBusinessid());
                        bundle.putString("busname", business.getBusinessname());
                        Shopview shopview=new Shopview();
                        shopview.setArguments(bundle);
                        FragmentTransaction t = getFragmentManager().beginTransaction().addToBackStack(null);
                        t.replace(R.id.container, shopview);
                        t.commit();
                    } else {
                        // An empty link opens nothing and only shows a toast.
                        if (link.equals("")) {
                            Toast.makeText(getActivity(), "Haven't Added ", Toast.LENGTH_SHORT).show();
                        } else {
                            if (!(link.startsWith("https://") || link.startsWith("http://"))) {
                                link = "http://" + link;
                            }
                            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                            startActivity(i);
                        }

                    }
                }
            });
            return view;
        }

    }

    /**
     * One item per entry of categories; a position indexes both categories and imarray.
     */
    public class MoviesAdapter extends RecyclerView.Adapter<MoviesAdapter.MyViewHolder> {
        public TextView name, year, genre;
        ImageView imageView4;

        public MoviesAdapter() {
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.rccategoryrow, parent, false);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The clicked row's layout position picks the category passed on, together
                    // with the current social type.
                    int position = recyclerView.getChildLayoutPosition(v);
                    Fragment fragment = new Categorywisebusniess();
                    Bundle bundle = new Bundle();
                    bundle.putString("category", categories[position]);
                    bundle.putString("social", social);
                    fragment.setArguments(bundle);
                    FragmentTransaction t = getFragmentManager().beginTransaction().addToBackStack(null);
                    t.replace(R.id.container, fragment);
                    t.commit();
                }
            });
            // Each row is at least a sixth of the strip's measured width.
            view.setMinimumWidth(parent.getMeasuredWidth() / 6);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            holder.name.setText(categories[position]);
            try {
                // Icons come from imarray by the same index; it has 25 entries, and a position
                // beyond them throws and is caught, leaving that row without an icon.
                holder.imageView4.setImageDrawable(getResources().getDrawable(imarray[position]));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            return categories.length;
        }

        @Override
        public int getItemViewType(int position) {
            // Returning the position makes every position its own view type, so a holder is reused
            // only for the same position.
            return position;
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            TextView name;
            ImageView imageView4;

            public MyViewHolder(View view) {
                super(view);
                name = (TextView) view.findViewById(R.id.textView29);
                imageView4 = view.findViewById(R.id.imageView4);
            }
        }
    }

/**
 * Category icons in the same order as the categoriesn2 string array that supplies the names.
 */
int[] imarray = {

        R.drawable.mobile,
        R.drawable.kitchen,
        R.drawable.homeapp,
        R.drawable.homedecore,

        R.drawable.electronics,
        R.drawable.men,
        R.drawable.women,
        R.drawable.kids,
        R.drawable.toy,
        R.drawable.kidsace,
        R.drawable.mensace,
        R.drawable.wemenace,
        R.drawable.weddin,
        R.drawable.furni,
        R.drawable.stationary,
        R.drawable.general,
        R.drawable.beg,
        R.drawable.jwellery,
        R.drawable.medicare,
        R.drawable.giftshop,
        R.drawable.readytoeat,
        R.drawable.sweetnfrasa,
        R.drawable.machines,

        R.drawable.vehicles,
        R.drawable.prof,

    };


}
