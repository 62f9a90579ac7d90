/*
 * Tests the Dashboard hub: its navigation drawer, the intent extras that choose its first
 * fragment, its search field, and the signup button of SelectionActivity. Each drawer tap is
 * checked by what it produced, which is either a started activity or a fragment placed in
 * R.id.container. fragment() flushes pending transactions before it reads the container, and
 * dashboard() builds a Dashboard with at most one string extra.
 */
package com.calvilor.lmarket;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.view.Menu;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HubTest extends AppTest {
    static Fragment fragment(Activity d) {
        // Commits are asynchronous, so without flushing them the container would still hold the
        // previous fragment.
        d.getFragmentManager().executePendingTransactions();
        return d.getFragmentManager().findFragmentById(R.id.container);
    }

    static Dashboard dashboard(String key, String value) {
        Intent i = new Intent(ctx(), Dashboard.class);
        // A null key builds a plain Dashboard with no extra.
        if (key != null) i.putExtra(key, value);
        return Robolectric.buildActivity(Dashboard.class, i).setup().get();
    }

    @Test
    public void drawerItemsOpenTheirScreens() throws Exception {
        loginAs(newUser());
        Dashboard d = dashboard(null, null);
        Menu menu = ((NavigationView) d.findViewById(R.id.nav_view)).getMenu();
        // items and screens are parallel arrays: the item at index i must show the class at the
        // same index.
        int[] items = {R.id.nav_home, R.id.nav_search, R.id.nav_wallet, R.id.nav_products, R.id.nav_offerusers,
                R.id.nav_referusers, R.id.nav_addproduct, R.id.nav_addprofessional, R.id.nav_myads,
                R.id.nav_shareoffers, R.id.nav_getapp, R.id.nav_aboutus};
        Class<?>[] screens = {LMarketDashboardLayout.class, SearchMore.class, Wallet.class, MyProducts.class,
                BellUserList.class, Referusers.class, AddProduct.class, Addprofesstional.class, MyAds.class,
                ShareofferList.class, GetAppDetail.class, Aboutus.class};
        for (int i = 0; i < items.length; i++) {
            menu.performIdentifierAction(items[i], 0);
            Intent started = shadowOf(d).getNextStartedActivity();
            // When an item starts no activity it has swapped the container fragment, so the
            // fragment's class is compared instead.
            String shown = started != null ? started.getComponent().getClassName() : fragment(d).getClass().getName();
            assertEquals(screens[i].getName(), shown);
        }
        settle();
    }

    @Test
    public void extrasOpenMyProductsOrTheNotifiedBusiness() throws Exception {
        String name = "Hub shop " + SEQ.incrementAndGet(), bus = newBusiness("businessname", name);
        loginAs(newUser());
        // The extra value is used as it stands; this pair makes the Dashboard open MyProducts.
        assertTrue(fragment(dashboard("moveto", "prodcuts")) instanceof MyProducts);
        Dashboard d = dashboard("busid", bus);
        assertTrue(fragment(d) instanceof Shopview);
        waitUntil(() -> screen(d).contains(name));
        settle();
    }

    @Test
    public void searchFieldOpensGetDataWithTheTypedText() throws Exception {
        String product = "Hubitem" + SEQ.incrementAndGet();
        newProduct(newBusiness("businessname", "Hub store"), product);
        loginAs(newUser());
        Dashboard d = dashboard(null, null);
        EditText search = d.findViewById(R.id.dashsearch);
        search.setText(product);
        search.onEditorAction(EditorInfo.IME_ACTION_DONE);
        Fragment f = fragment(d);
        // The typed text reaches the GetData fragment as its filter argument.
        assertEquals(product, f.getArguments().getString("filter"));
        ListView list = f.getView().findViewById(R.id.list);
        waitUntil(() -> list.getAdapter() != null);
        // The product name carries a sequence number, so exactly one row can match it.
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(texts(list.getAdapter().getView(0, null, list)).contains(product));
        settle();
    }

    @Test
    public void selectionSignupAsksForTheCountryFirst() {
        SelectionActivity s = Robolectric.buildActivity(SelectionActivity.class).setup().get();
        s.findViewById(R.id.signup).performClick();
        assertEquals(Countryselectspinner.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
    }
}
