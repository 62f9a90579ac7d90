package com.calvilor.lmarket;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

/**
 * The hub after login. Every fragment is placed in R.id.container; the drawer opens the screens
 * nothing else starts. The search row sits above the container, since several fragments empty it.
 */
public class Dashboard extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    DrawerLayout drawer;
    ActionBarDrawerToggle toggle;
    View searchbar;
    EditText search;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);

        drawer = findViewById(R.id.drawer_layout);
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.inflateMenu(R.menu.drawer);
        // The header must exist before the home fragment looks up R.id.total in it.
        navigationView.inflateHeaderView(R.layout.nav_header);
        navigationView.setNavigationItemSelectedListener(this);

        toggle = new ActionBarDrawerToggle(this, drawer, R.string.drawer_open, R.string.drawer_close);
        drawer.addDrawerListener(toggle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toggle.syncState();

        searchbar = findViewById(R.id.searchbar);
        search = findViewById(R.id.dashsearch);
        search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    findViewById(R.id.dashsearchbutton).performClick();
                    return true;
                }
                return false;
            }
        });
        findViewById(R.id.dashsearchbutton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                Bundle bundle = new Bundle();
                bundle.putString("filter", search.getText().toString());
                bundle.putString("type", "All");
                GetData getData = new GetData();
                getData.setArguments(bundle);
                getFragmentManager().beginTransaction().addToBackStack(null).replace(R.id.container, getData).commit();
            }
        });

        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().replace(R.id.container, new LMarketDashboardLayout()).commit();

            // EditProduct sends "prodcuts" (sic) after an edit.
            if ("prodcuts".equals(getIntent().getStringExtra("moveto"))) {
                getFragmentManager().beginTransaction().addToBackStack(null).replace(R.id.container, new MyProducts()).commit();
            } else if (getIntent().getStringExtra("busid") != null) {
                // A product notification opens the business it came from.
                Bundle args = new Bundle();
                args.putString("busid", getIntent().getStringExtra("busid"));
                Shopview shopview = new Shopview();
                shopview.setArguments(args);
                getFragmentManager().beginTransaction().addToBackStack(null).replace(R.id.container, shopview).commit();
            }
        }
    }

    public void Loadsearch() {
        searchbar.setVisibility(View.VISIBLE);
    }

    public void hidesearch() {
        searchbar.setVisibility(View.GONE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (toggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        Fragment fragment = null;

        if (id == R.id.nav_home) {
            fragment = new LMarketDashboardLayout();
        } else if (id == R.id.nav_search) {
            fragment = new SearchMore();
        } else if (id == R.id.nav_wallet) {
            fragment = new Wallet();
        } else if (id == R.id.nav_products) {
            fragment = new MyProducts();
        } else if (id == R.id.nav_offerusers) {
            fragment = new BellUserList();
        } else if (id == R.id.nav_referusers) {
            fragment = new Referusers();
        } else if (id == R.id.nav_addproduct) {
            startActivity(new Intent(Dashboard.this, AddProduct.class));
        } else if (id == R.id.nav_addprofessional) {
            startActivity(new Intent(Dashboard.this, Addprofesstional.class));
        } else if (id == R.id.nav_myads) {
            startActivity(new Intent(Dashboard.this, MyAds.class));
        } else if (id == R.id.nav_shareoffers) {
            startActivity(new Intent(Dashboard.this, ShareofferList.class));
        } else if (id == R.id.nav_getapp) {
            startActivity(new Intent(Dashboard.this, GetAppDetail.class));
        } else if (id == R.id.nav_aboutus) {
            startActivity(new Intent(Dashboard.this, Aboutus.class));
        }

        if (fragment != null) {
            FragmentTransaction transaction = getFragmentManager().beginTransaction().addToBackStack(null);
            transaction.replace(R.id.container, fragment);
            transaction.commit();
        }

        drawer.closeDrawer(GravityCompat.START);
        return true;
    }
}
