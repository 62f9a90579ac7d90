/*
 * Robolectric tests of the browsing screens inside Dashboard. Each test first creates users,
 * businesses and products through the in-process server's endpoints. It then starts a Dashboard,
 * waits until the fragment in R.id.container has loaded and settled, and drives its views,
 * checking the texts they show. The helpers cooperate as follows: current() reads the shown
 * fragment, settled() looks at the latest dialog, list() waits for enough rows and row() renders a
 * single adapter row. Because the server lives for the whole JVM and keeps earlier tests' data,
 * names are made unique with word() so that assertions can find their own rows.
 */
package com.calvilor.lmarket;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BrowseTest extends AppTest {
    /**
     * Gives "b" followed by the next SEQ value, for example b12346, which is unique within the JVM
     * run.
     */
    private static String word() {
        return "b" + SEQ.incrementAndGet();
    }

    private static Fragment current(Activity d) {
        return d.getFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * Only the latest dialog is checked here, unlike settle(), which scans every shown progress
     * dialog. With no dialog shown at all, the screen counts as settled.
     */
    private static boolean settled() {
        return ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing();
    }

    /** Logs in as the user and registers a business for him; returns its id. */
    private static String ownShop(String owner) throws Exception {
        // Logging in first puts the owner's id into pref("id"), which addbusiness.php then
        // receives as userid.
        loginAs(owner);
        return new JSONObject(post("addbusiness.php", "userid", pref("id"), "businessname", "Shop " + owner, "city", "Pune"))
                .getString("businessid");
    }

    /** A started Dashboard whose home page has loaded; returns the home view. */
    private static View home(Dashboard d) throws Exception {
        // All three must hold: the home layout is shown, its offers pager has an adapter, and no
        // dialog is still open. Checking the fragment type alone would pass before the page's data
        // is bound.
        waitUntil(() -> current(d) instanceof LMarketDashboardLayout && ((ViewPager) current(d).getView().findViewById(R.id.pager)).getAdapter() != null && settled());
        return current(d).getView();
    }

    /** The users strip's "View More" (the product cards above it use the same id). */
    private static View usersViewMore(View home) {
        // The users strip's header is the sibling just before the recycler view. Searching from
        // that sibling avoids picking up a product card's viewmore, which shares the id and comes
        // earlier in the tree.
        View strip = home.findViewById(R.id.my_recycler_view);
        ViewGroup p = (ViewGroup) strip.getParent();
        return p.getChildAt(p.indexOfChild(strip) - 1).findViewById(R.id.viewmore);
    }

    private static Dashboard dashboard() {
        return Robolectric.buildActivity(Dashboard.class).setup().get();
    }

    /** The list of the fragment now shown, once it holds at least n rows. */
    private static AbsListView list(Activity d, int n) throws Exception {
        waitUntil(() -> {
            View v = current(d).getView();
            AbsListView l = v == null ? null : (AbsListView) v.findViewById(R.id.list);
            if (l == null || l.getAdapter() == null) return false;
            // Selecting the last row on every pass, as toEnd() does, lets a list that loads more
            // at its end keep loading until it holds n rows.
            l.setSelection(l.getCount() - 1);
            return l.getAdapter().getCount() >= n && settled();
        });
        return current(d).getView().findViewById(R.id.list);
    }

    private static String row(AbsListView l, int i) {
        // A null convertView makes the adapter build a fresh row, so the text does not depend on
        // which rows happen to be laid out.
        return texts(l.getAdapter().getView(i, null, l));
    }

    @Test
    public void homeShowsSlidersVisitorsAndUsersOfMyCity() throws Exception {
        String owner = newUser();
        String bid = ownShop(owner);
        String older = word(), newer = word();
        newProduct(bid, older, "freegift", "yes", "freegiftdetails", "Mug", "freedelivery", "yes");
        newProduct(bid, newer, "freegift", "yes", "freegiftdetails", "Mug", "freedelivery", "yes");
        String visitor = newUser();
        post("getbusinesspagedetails.php", "id", bid, "userid", idOf(visitor));
        Dashboard d = dashboard();
        View home = home(d);
        // The getbusinesspagedetails.php call made with the visitor's id is expected to show as a
        // total of 1 in the navigation header.
        assertEquals("1", ((TextView) ((NavigationView) d.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.total)).getText().toString());
        for (int id : new int[]{R.id.pager, R.id.pager2, R.id.pager3})
            assertTrue(texts(home.findViewById(id)).contains(newer + "\nShop " + owner + "\nPune\nMRP 200 INR\n170.0"));
        ViewPager offers = home.findViewById(R.id.pager);
        // Next and then prev must move the offers pager from page 0 to 1 and back to 0.
        home.findViewById(R.id.next).performClick();
        assertEquals(1, offers.getCurrentItem());
        home.findViewById(R.id.prev).performClick();
        assertEquals(0, offers.getCurrentItem());
        // The visitor, the latest user created, is expected first in the strip, followed by its
        // Invite label.
        assertTrue(texts(home.findViewById(R.id.my_recycler_view)).startsWith(visitor + "\nInvite"));
        assertTrue(texts(home.findViewById(R.id.grid)).startsWith("Mobiles\nKitchen\n"));
        // Loading the home page stores the owner's business id in the prefs.
        assertEquals(bid, pref("businessid"));
    }

    @Test
    public void homeProductBellReloadSwapsTheUsersOnlyWithTheirAdapter() throws Exception {
        newProduct(newBusiness("businessname", "Bell " + word()), word());
        loginAs(newUser());
        String visitor = newUser();
        Dashboard d = dashboard();
        View home = home(d);
        LMarketDashboardLayout page = (LMarketDashboardLayout) current(d);
        RecyclerView strip = home.findViewById(R.id.my_recycler_view);
        RecyclerView.Adapter<?> shown = strip.getAdapter();
        Object users = page.userList;
        ((ViewPager) home.findViewById(R.id.pager)).getChildAt(0).findViewById(R.id.bell).performClick();
        // task by task: the users' list changes only together with the adapter that shows it
        for (long end = System.currentTimeMillis() + 10000; strip.getAdapter() == shown && System.currentTimeMillis() < end; Thread.sleep(1)) {
            shadowOf(Looper.getMainLooper()).runOneTask();
            assertTrue(page.userList == users || strip.getAdapter() != shown);
        }
        assertNotSame(shown, strip.getAdapter());
        waitUntil(() -> settled() && strip.getChildCount() > 0);
        assertTrue(texts(strip).startsWith(visitor + "\nInvite"));
    }

    @Test
    public void homeBellsAnsweredAfterTheScreenTurns() throws Exception {
        newProduct(newBusiness("businessname", "Bell " + word()), word());
        ownShop(newUser());
        newUser();
        ActivityController<Dashboard> c = Robolectric.buildActivity(Dashboard.class).setup();
        View home = home(c.get());
        ((ViewPager) home.findViewById(R.id.pager)).getChildAt(0).findViewById(R.id.bell).performClick();
        ((RecyclerView) home.findViewById(R.id.my_recycler_view)).getChildAt(0).findViewById(R.id.bell).performClick();
        // The screen is recreated while both bell requests may still be pending. The test's only
        // check is that the new activity's home page still loads and settles.
        c.recreate();
        home(c.get());
    }

    @Test
    public void homeViewMoreNeedsABusinessAndKeepsTheStoredOne() throws Exception {
        loginAs(newUser());
        Dashboard d = dashboard();
        // A user without a business is sent to Addbusiness by View More, and no businessid is
        // stored.
        usersViewMore(home(d)).performClick();
        assertEquals(Addbusiness.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());
        assertNull(pref("businessid"));
        ownShop(newUser());
        // Overwriting businessid with "kept" shows that View More opens Allusers without replacing
        // an id that is already stored.
        ctx().getSharedPreferences("pref", Context.MODE_PRIVATE).edit().putString("businessid", "kept").commit();
        Dashboard owner = dashboard();
        usersViewMore(home(owner)).performClick();
        waitUntil(() -> current(owner) instanceof Allusers);
        assertEquals("kept", pref("businessid"));
    }

    @Test
    public void categoryTileListsThatCategorysProducts() throws Exception {
        String name = word();
        String bid = newBusiness("businessname", "Pots " + name, "city", "Pune");
        newProduct(bid, name, "category", "Kitchen");
        newProduct(bid, "Phone " + name, "category", "Mobiles");
        loginAs(newUser());
        Dashboard d = dashboard();
        GridView grid = home(d).findViewById(R.id.grid);
        String[] categories = d.getResources().getStringArray(R.array.categoriesn);
        // The tile is found by its index in the categoriesn array, which relies on the grid
        // listing its children in that array's order.
        grid.getChildAt(Arrays.asList(categories).indexOf("Kitchen")).performClick();
        waitUntil(() -> current(d) instanceof Categorywise);
        AbsListView l = list(d, 1);
        assertEquals("Kitchen", d.getTitle().toString());
        assertTrue(row(l, 0).contains(name + "\nPots " + name + "\nPune\n"));
        // Every row is checked, because the same shop's Mobiles product must appear in none of
        // them.
        for (int i = 0; i < l.getAdapter().getCount(); i++) assertFalse(row(l, i).contains("Phone " + name));
    }

    @Test
    public void categorySearchListsOnlyMatchingProductsOfThatCategory() throws Exception {
        String w = word();
        String bid = newBusiness("businessname", "Shop " + w);
        newProduct(bid, "Pan " + w, "category", "Kitchen");
        newProduct(bid, "Pot " + w, "category", "Kitchen");
        // This product matches the search text but belongs to Mobiles, so exactly one row is
        // expected.
        newProduct(bid, "Pan " + w + " case", "category", "Mobiles");
        loginAs(newUser());
        Dashboard d = show(new Categorywise(), "category", "Kitchen");
        list(d, 2);
        ((EditText) current(d).getView().findViewById(R.id.filter)).setText("Pan " + w);
        current(d).getView().findViewById(R.id.button).performClick();
        waitUntil(() -> current(d) instanceof searchcategory);
        AbsListView l = list(d, 1);
        assertEquals(1, l.getAdapter().getCount());
        assertTrue(row(l, 0).contains("Pan " + w + "\nShop " + w));
        assertEquals("Kitchen", d.getTitle().toString());
    }

    @Test
    public void categoryListAppendsTheNextPageAndTheDoneKeySearches() throws Exception {
        String w = word();
        String bid = newBusiness("businessname", "Toy shop " + w);
        for (int i = 0; i < 12; i++) newProduct(bid, w + "toy" + i, "category", "Toys");
        loginAs(newUser());
        Dashboard d = show(new Categorywise(), "category", "Toys");
        AbsListView l = list(d, 12);
        Set<String> rows = new HashSet<>();
        // HashSet.add returns false for a repeated row, so any page appended at the list's end
        // must not repeat rows already shown.
        for (int i = 0; i < l.getAdapter().getCount(); i++) assertTrue(rows.add(row(l, i)));
        for (int i = 0; i < 12; i++) assertTrue(rows.toString().contains(w + "toy" + i + "\n"));
        EditText filter = current(d).getView().findViewById(R.id.filter);
        filter.setText(w + "toy1");
        filter.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitUntil(() -> current(d) instanceof searchcategory);
        // The text w + "toy1" matches toy1, toy10 and toy11, which makes three rows.
        assertEquals(3, list(d, 3).getAdapter().getCount());
    }
}
