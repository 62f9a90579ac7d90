/*
 * Tests the product, business and professional lists shown inside a Dashboard: their rows, bell
 * subscriptions, search, and paging when the list is scrolled to its end. loaded() waits until the
 * current container fragment has a list or grid with rows and no progress dialog showing. hold()
 * and runHeld() take over the AsyncTask executor, so a test can count how many page requests were
 * made and can run them with requests failing. nextPageAfterOfflineAndFailure() combines these to
 * check that a page missed while offline, or lost to a failed request, is asked for again and only
 * reaches the adapter in onPostExecute.
 */
package com.calvilor.lmarket;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.net.ProxySelector;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ListsTest extends AppTest {
    private static String word() {
        return "w" + SEQ.incrementAndGet();
    }

    private static Fragment current(Activity d) {
        return d.getFragmentManager().findFragmentById(R.id.container);
    }

    /** The list or grid of the fragment now shown, once its adapter holds rows. */
    private static AbsListView loaded(Activity d) throws Exception {
        waitUntil(() -> {
            View v = current(d).getView();
            // A fragment that has a grid is read through the grid, and any other through its list.
            AbsListView l = v == null ? null : (AbsListView) v.findViewById(v.findViewById(R.id.grid) != null ? R.id.grid : R.id.list);
            // Requiring no showing dialog keeps callers from reading rows while a load is still
            // under way.
            return l != null && l.getAdapter() != null && l.getAdapter().getCount() > 0 && settled();
        });
        View v = current(d).getView();
        return v.findViewById(v.findViewById(R.id.grid) != null ? R.id.grid : R.id.list);
    }

    /** No progress dialog is showing. */
    private static boolean settled() {
        // A dialog that was never shown counts as settled as well.
        return ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing();
    }

    private static View row(AbsListView l, int i) {
        return l.getAdapter().getView(i, null, l);
    }

    private static void search(Activity d, String text) {
        ((EditText) current(d).getView().findViewById(R.id.filter)).setText(text);
        current(d).getView().findViewById(R.id.button).performClick();
    }

    /** AsyncTasks started from now on wait in the returned list (until runHeld). */
    private static List<Runnable> hold() {
        List<Runnable> held = new ArrayList<>();
        // Each AsyncTask's work is added to the list instead of being run, so its size counts the
        // requests made.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        return held;
    }

    /** Runs the held AsyncTask work on a worker thread (its onPostExecute waits for the main looper); failing: no request connects. */
    private static void runHeld(List<Runnable> held, boolean failing) throws Exception {
        // failRequests returns the selector to restore, so the finally block puts the normal one
        // back even when a task throws.
        ProxySelector normal = failing ? failRequests() : ProxySelector.getDefault();
        try {
            while (!held.isEmpty()) {
                // Each held task runs on its own thread and is joined before the next, so the
                // tasks run one at a time and in order.
                Thread t = new Thread(held.remove(0));
                t.start();
                t.join();
            }
        } finally {
            ProxySelector.setDefault(normal);
        }
    }

    /**
     * Scrolls to the end offline, then online with a request that fails, then again; the next page must be
     * asked for each time it was not loaded, and reach the shown rows only in onPostExecute.
     */
    private static void nextPageAfterOfflineAndFailure(AbsListView l) throws Exception {
        int rows = l.getAdapter().getCount();
        List<Runnable> held = hold();
        // Offline, reaching the end must only toast and must not queue a request.
        online(false);
        ShadowToast.reset();
        toEnd(l);
        assertEquals("No Internet", ShadowToast.getTextOfLatestToast());
        online(true);
        toEnd(l);
        // Exactly one queued task means the scroll asked once, with no duplicate request.
        assertEquals("asked for once online", 1, held.size());
        // Running it with requests failing leaves the page unloaded, so the next scroll must ask
        // again.
        runHeld(held, true);
        waitUntil(() -> settled());
        toEnd(l);
        assertEquals("asked for again after the failure", 1, held.size());
        runHeld(held, false);
        // The worker thread has finished, but the rows must not change until onPostExecute runs on
        // the main looper.
        assertEquals("rows shown before onPostExecute", rows, l.getAdapter().getCount());
        // With the override cleared, tasks are no longer held, and the wait lets the posted
        // onPostExecute add the rows.
        ShadowPausedAsyncTask.overrideExecutor(null);
        waitUntil(() -> settled() && l.getAdapter().getCount() > rows);
    }

    /** Drags a finger up the list by dy pixels (down when negative). */
    private static void drag(RecyclerView r, int dy) {
        long t = SystemClock.uptimeMillis();
        // The finger starts 5 px from the bottom edge for an upward drag and 5 px from the top for
        // a downward one.
        float x = r.getWidth() / 2f, y = dy > 0 ? r.getHeight() - 5 : 5;
        r.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++)
            r.dispatchTouchEvent(MotionEvent.obtain(t, t + 500 * i, MotionEvent.ACTION_MOVE, x, y - dy * i / 10f, 0));
        r.dispatchTouchEvent(MotionEvent.obtain(t, t + 5001, MotionEvent.ACTION_UP, x, y - dy, 0));
    }

    private static void viewer(String city) throws Exception {
        loginAs(newUser());
        // The viewer's city is set in prefs, which the city-filtered lists below are expected to
        // use.
        ctx().getSharedPreferences("pref", Context.MODE_PRIVATE).edit().putString("city", city).commit();
    }

    @Test
    public void viewMoreListsFreeGiftOffersAndOpensTheProduct() throws Exception {
        String name = word();
        String pid = newProduct(newBusiness("businessname", "Shop " + name, "city", "Pune"), name,
                "freegift", "yes", "freegiftdetails", "Mug", "type", "Used");
        viewer("Pune");
        // The type argument is passed under the key tpye, as it stands.
        Dashboard d = show(new ViewMore(), "tpye", "2");
        View first = row(loaded(d), 0);
        // The expected row reads MRP 200 at 15 % off, which is 170.0, and type Used is shown as
        // Old product.
        assertEquals("15 % OFF\n" + name + "\nShop " + name + "\nPune\nMRP 200 INR\n170.0\nINR\nOld product\nFree gift: \nMug\nInquiry\nView More\n",
                texts(first));
        first.findViewById(R.id.viewmore).performClick();
        waitUntil(() -> current(d) instanceof Productview);
        assertEquals(pid, current(d).getArguments().getString("productid"));
    }

    @Test
    public void megaSaleListsBigDiscountsFirstAndSearchesByText() throws Exception {
        String name = word();
        newProduct(newBusiness("businessname", "Shop " + name), name, "off", "100");
        viewer("Pune");
        Dashboard d = show(new Megasale());
        View first = row(loaded(d), 0);
        // At 100 % off the price is 200 - 200 = 0.0, and this product leads the list.
        assertTrue(texts(first).startsWith("100 % OFF\n" + name + "\nShop " + name + "\nMRP 200 INR\n0.0\n"));
        search(d, name);
        waitUntil(() -> current(d) instanceof GetData);
        assertEquals(1, loaded(d).getAdapter().getCount());
    }

    @Test
    public void searchMoreFindsProductsByText() throws Exception {
        String w = word();
        String bid = newBusiness("businessname", "Corner shop");
        newProduct(bid, "Red " + w);
        newProduct(bid, "Blue " + w);
        newProduct(bid, "Green tea");
        viewer("Pune");
        Dashboard d = show(new SearchMore());
        // The search is typed in upper case, so the two matches show that matching ignores case.
        search(d, w.toUpperCase());
        waitUntil(() -> current(d) instanceof GetData);
        AbsListView l = loaded(d);
        assertEquals(2, l.getAdapter().getCount());
        // Blue, created after Red, is expected as the first row.
        assertTrue(texts(row(l, 0)).contains("Blue " + w + "\nCorner shop"));
        assertTrue(texts(row(l, 1)).contains("Red " + w));

        // Popping returns to SearchMore, whose spinner then selects the fourth search type.
        d.getFragmentManager().popBackStackImmediate();
        ((Spinner) current(d).getView().findViewById(R.id.spin)).setSelection(3);
        search(d, w);
        waitUntil(() -> current(d) instanceof GetData && settled());
        // Spinner position 3 must reach GetData as the type argument "Search Offer".
        assertEquals("Search Offer", current(d).getArguments().getString("type"));
    }

    @Test
    public void bellTapReloadsProductListsWithoutDuplicates() throws Exception {
        // Each fragment gets the same arguments; each reads only the keys it needs.
        Fragment[] lists = {new GetData(), new searchcategory(), new ViewMore(), new Megasale()};
        for (Fragment f : lists) {
            String name = word();
            newProduct(newBusiness("businessname", "Shop " + name), name, "off", "99");
            viewer("Pune");
            Dashboard d = show(f, "filter", name, "type", "All", "category", "Mobiles", "tpye", "1");
            AbsListView l = loaded(d);
            int rows = l.getAdapter().getCount();
            row(l, 0).findViewById(R.id.bell).performClick();
            waitUntil(() -> settled());
            assertEquals("Subscribed", ShadowToast.getTextOfLatestToast());
            // An unchanged row count after the bell shows that the reload replaced the rows and
            // did not append duplicates; the class name labels the failure.
            assertEquals(f.getClass().getSimpleName(), rows, l.getAdapter().getCount());
            // A disabled bell shows the row already holds the subscribed state.
            assertFalse(row(l, 0).findViewById(R.id.bell).isEnabled());
        }
    }

    @Test
    public void productListsAskForAMissedPageAgainAndShowItOnTheUiThread() throws Exception {
        String w = word();
        String bid = newBusiness("businessname", "Shop " + w);
        // Eleven products in one unique category: a first page of 10 leaves exactly one for the
        // next page.
        for (int i = 0; i < 11; i++) newProduct(bid, w + " p" + i, "category", w, "off", "100");
        viewer("Pune");
        for (Fragment f : new Fragment[]{new Categorywise(), new GetData(), new searchcategory(), new ViewMore(), new Megasale()}) {
            Dashboard d = show(f, "category", w, "filter", w, "type", "All", "tpye", "1");
            AbsListView l = loaded(d);
            assertEquals(f.getClass().getSimpleName(), 10, l.getAdapter().getCount());
            nextPageAfterOfflineAndFailure(l);
        }
    }

    @Test
    public void bellAnsweredAfterTheScreenTurns() throws Exception {
        String name = word(), bid = newBusiness("businessname", "Shop " + name);
        newProduct(bid, name, "off", "100");
        Bundle args = new Bundle();
        // One Bundle carrying every key that any of the six fragments reads.
        for (String[] kv : new String[][]{{"filter", name}, {"type", "All"}, {"category", "Mobiles"}, {"tpye", "1"}, {"businessid", bid}})
            args.putString(kv[0], kv[1]);
        for (Fragment f : new Fragment[]{new GetData(), new searchcategory(), new ViewMore(), new Megasale(), new Categorywise(), new ShopProducts()}) {
            viewer("Pune");
            f.setArguments(args);
            // The activity is built and settled empty before the fragment is added, so the
            // fragment's own load is what gets tested.
            ActivityController<Dashboard> c = Robolectric.buildActivity(Dashboard.class).setup();
            settle();
            c.get().getFragmentManager().beginTransaction().replace(R.id.container, f).commit();
            AbsListView l = loaded(c.get());
            row(l, 0).findViewById(R.id.bell).performClick();
            // Recreating right after the tap means the bell's reply arrives for a fragment whose
            // first activity is gone.
            c.recreate();
            settle();
            // Passes only if the recreated activity restored the same fragment and nothing threw
            // while the reply was handled.
            assertTrue(current(c.get()).getClass() == f.getClass());
        }
    }

    @Test
    public void socialMediumAppendsTheNextPageInPlace() throws Exception {
        String city = word();
        // A unique city holding 53 businesses: a first page of 50 leaves 3 for the next page.
        for (int i = 0; i < 53; i++) newBusiness("businessname", "S" + i, "city", city);
        viewer(city);
        Dashboard d = show(new Main2Activity(), "social", "all");
        GridView g = (GridView) loaded(d);
        assertEquals(50, g.getAdapter().getCount());
        nextPageAfterOfflineAndFailure(g);
        assertEquals(53, g.getAdapter().getCount());
        // Paging in place keeps the scroll position rather than jumping back to the top.
        assertTrue(g.getFirstVisiblePosition() > 0);
        // The newest business comes first, so S0, the first created, ends up at position 52.
        assertEquals("S0\n", texts(row(g, 52)));
    }

    @Test
    public void socialMediumListsBusinessesOfMyCity() throws Exception {
        String city = word();
        String all = newBusiness("businessname", "Plain " + city, "city", city);
        newBusiness("businessname", "Fb " + city, "city", city, "facebook", "fb.test/" + city);
        newBusiness("businessname", "Elsewhere", "city", "Delhi", "facebook", "fb.test/x");
        viewer(city);
        Dashboard d = show(new Main2Activity(), "social", "facebook");
        AbsListView g = loaded(d);
        assertEquals(1, g.getAdapter().getCount());
        View tile = row(g, 0);
        // The business in another city and the one without a facebook link are both left out, so
        // one tile remains.
        assertEquals("Fb " + city + "\n", texts(tile));
        tile.performClick();
        assertEquals("http://fb.test/" + city, shadowOf(d).getNextStartedActivity().getDataString());
        RecyclerView strip = d.findViewById(R.id.rview);
        // The category strip is expected to start with Mobiles, then Kitchen.
        assertEquals("Mobiles\n", texts(strip.getChildAt(0)));
        assertEquals("Kitchen\n", texts(strip.getChildAt(1)));

        Dashboard d2 = show(new Main2Activity(), "social", "all");
        AbsListView g2 = loaded(d2);
        // With social "all", both businesses of the city are listed, the one without a link
        // included.
        assertEquals(2, g2.getAdapter().getCount());
        row(g2, 1).performClick();
        waitUntil(() -> current(d2) instanceof Shopview);
        assertEquals(all, current(d2).getArguments().getString("busid"));
    }

    @Test
    public void categoryBusinessesBrowseAndSearchByMedium() throws Exception {
        String city = word();
        newBusiness("businessname", "Pans " + city, "city", city, "category", "Kitchen", "website", "pans.test");
        newBusiness("businessname", "Bakery " + city, "city", city, "category", "Kitchen", "website", "https://bake.test");
        newBusiness("businessname", "Phones " + city, "city", city, "category", "Mobiles", "website", "ph.test");
        viewer(city);
        Dashboard d = show(new Main2Activity(), "social", "website");
        loaded(d);
        ((RecyclerView) d.findViewById(R.id.rview)).getChildAt(1).performClick();
        waitUntil(() -> current(d) instanceof Categorywisebusniess);
        AbsListView g = loaded(d);
        assertEquals("Kitchen", d.getTitle());
        assertEquals(2, g.getAdapter().getCount());
        row(g, 1).performClick();
        assertEquals("http://pans.test", shadowOf(d).getNextStartedActivity().getDataString());
        search(d, "bakery " + city);
        // Matching ignores case: the lowercase "bakery" finds the one Bakery row.
        waitUntil(() -> ((AbsListView) current(d).getView().findViewById(R.id.grid)).getAdapter().getCount() == 1);
        row(g, 0).performClick();
        assertEquals("https://bake.test", shadowOf(d).getNextStartedActivity().getDataString());
    }

    @Test
    public void categoryBusinessesAppendTheNextPage() throws Exception {
        String city = word();
        // Fifty-three businesses in a category of their own, so the second page holds 3.
        for (int i = 0; i < 53; i++) newBusiness("businessname", "B" + i, "city", city, "category", "Toys");
        viewer(city);
        Dashboard d = show(new Categorywisebusniess(), "category", "Toys", "social", "all");
        GridView g = (GridView) loaded(d);
        assertEquals(50, g.getAdapter().getCount());
        nextPageAfterOfflineAndFailure(g);
        assertEquals(53, g.getAdapter().getCount());
        // The newest business is first, so B52 leads and B0 is at position 52.
        assertEquals("B52\n", texts(row(g, 0)));
        assertEquals("B0\n", texts(row(g, 52)));
        // Holding the search task shows that the old 53 rows stay until onPostExecute swaps in the
        // single match.
        List<Runnable> held = hold();
        search(d, "B52");
        runHeld(held, false);
        assertEquals("rows shown before onPostExecute", 53, g.getAdapter().getCount());
        waitUntil(() -> g.getAdapter().getCount() == 1 && settled());
    }

    @Test
    public void professionalServicesToggleTheBellAndSearch() throws Exception {
        String w = word();
        String bid = newBusiness("businessname", "Pro " + w, "city", "Pune");
        post("uploadprofessional.php", "busid", bid, "title", "Tutor " + w, "subtitle", "Maths", "description", "Evening classes");
        viewer("Pune");
        Dashboard d = show(new Professional());
        RecyclerView r = d.findViewById(R.id.list);
        waitUntil(() -> r.getChildCount() > 0);
        // One row shows the business, its city, the listing's three texts and both buttons.
        assertEquals("Pro " + w + "\nPune\nTutor " + w + "\nMaths\nEvening classes\nChat\nBusiness Info\n", texts(r.getChildAt(0)));
        r.getChildAt(0).findViewById(R.id.bell).performClick();
        waitUntil(() -> "Subscribed".equals(ShadowToast.getTextOfLatestToast()));
        // A second tap on the same bell unsubscribes, so the bell toggles.
        r.getChildAt(0).findViewById(R.id.bell).performClick();
        waitUntil(() -> "Unsubscribed".equals(ShadowToast.getTextOfLatestToast()));
        r.getChildAt(0).findViewById(R.id.businfo).performClick();
        waitUntil(() -> current(d) instanceof Shopview);
        assertEquals(bid, current(d).getArguments().getString("busid"));
    }

    @Test
    public void professionalSearchListsMatchingServices() throws Exception {
        String w = word();
        String bid = newBusiness("businessname", "Pro " + w);
        post("uploadprofessional.php", "busid", bid, "title", "Plumber " + w, "subtitle", "Pipes", "description", "24 h");
        post("uploadprofessional.php", "busid", bid, "title", "Painter", "subtitle", "Walls", "description", "Any size");
        viewer("Pune");
        Dashboard d = show(new Professional());
        waitUntil(() -> ((RecyclerView) d.findViewById(R.id.list)).getChildCount() > 0);
        // Professional search matches the lowercase "plumber" against the title that starts with
        // "Plumber".
        search(d, "plumber " + w);
        waitUntil(() -> current(d) instanceof SearchProfessional && settled());
        RecyclerView r = current(d).getView().findViewById(R.id.list);
        waitUntil(() -> r.getChildCount() == 1);
        assertTrue(texts(r.getChildAt(0)).contains("Plumber " + w + "\nPipes\n24 h"));
    }

    @Test
    public void professionalSearchOfflineAndItsNextPage() throws Exception {
        String w = word();
        String bid = newBusiness("businessname", "Pro " + w);
        // Twelve listings: a first page of 10 and 2 more on the next page.
        for (int i = 0; i < 12; i++) post("uploadprofessional.php", "busid", bid, "title", "Tutor " + w, "subtitle", "S" + i, "description", "D");
        viewer("Pune");
        online(false);
        // Opened offline, the search must toast and must leave no progress dialog behind.
        show(new SearchProfessional(), "filter", w, "type", "All");
        assertTrue(settled());
        assertEquals("No Internet", ShadowToast.getTextOfLatestToast());
        online(true);
        Dashboard d = show(new SearchProfessional(), "filter", w, "type", "All");
        RecyclerView r = d.findViewById(R.id.list);
        waitUntil(() -> r.getChildCount() > 0 && settled());
        assertEquals(10, r.getAdapter().getItemCount());
        online(false);
        ShadowToast.reset();
        // Drags upward until the end is reached and the offline toast appears, giving up after 10
        // drags.
        for (int i = 0; i < 10 && !"No Internet".equals(ShadowToast.getTextOfLatestToast()); i++) drag(r, r.getHeight());
        online(true);
        // A short drag back down and a full drag up again reach the end once more, now online,
        // which loads the remaining 2.
        drag(r, -100);
        drag(r, r.getHeight());
        waitUntil(() -> r.getAdapter().getItemCount() == 12 && settled());
    }
}
