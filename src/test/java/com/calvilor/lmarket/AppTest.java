package com.calvilor.lmarket;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import marketserver.MarketServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Base of the app's tests: the server replacement runs in-process on localhost:8080 (R.string.url). */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    static final AtomicInteger SEQ = new AtomicInteger((int) (System.currentTimeMillis() % 100000));
    static MarketServer server;

    @Before
    public void startServer() throws Exception {
        // one server per JVM: a system property is shared by all of Robolectric's class loaders
        if (System.getProperty("lmarket.server") == null) {
            server = MarketServer.start(8080);
            System.setProperty("lmarket.server", "on");
        }
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    static Context ctx() {
        return RuntimeEnvironment.getApplication();
    }

    /** Calls an endpoint the way the app does. */
    static String post(String endpoint, String... keyValues) {
        HashMap<String, String> map = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) map.put(keyValues[i], keyValues[i + 1]);
        return new ServiceHandler().getData(ctx().getString(R.string.url) + endpoint, map);
    }

    /** Runs the main looper (AsyncTask and loopj callbacks) until the condition holds, for at most 10 s. */
    static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.call()) return;
            Thread.sleep(20);
        }
        fail("condition not met in 10 s");
    }

    /** Signs up a new user through the server and returns its unique name (also username, e-mail prefix and password). */
    static String newUser() {
        String name = "user" + SEQ.incrementAndGet();
        post("signup.php", "name", name, "username", name, "password", name, "city", "Pune,Maharashtra",
                "number", "919800000000", "email", name + "@mail.test", "country", "India");
        return name;
    }

    /** Logs in as the app does and stores the pref values login.php returns. */
    static String loginAs(String name) throws Exception {
        org.json.JSONObject o = new org.json.JSONObject(post("login.php", "username", name, "password", name, "token", ""))
                .getJSONArray("data").getJSONObject(0);
        SharedPreferences.Editor e = ctx().getSharedPreferences("pref", Context.MODE_PRIVATE).edit();
        for (String k : new String[]{"id", "refercode", "username", "name", "email", "city", "mobile", "busname"})
            e.putString(k, o.getString(k));
        e.commit();
        return o.getString("id");
    }

    static String pref(String key) {
        return ctx().getSharedPreferences("pref", Context.MODE_PRIVATE).getString(key, null);
    }

    /** Shows a fragment in a started Dashboard once its home page has loaded, as the app's own transactions do. */
    static Dashboard show(Fragment f, String... args) throws Exception {
        Bundle b = new Bundle();
        for (int i = 0; i < args.length; i += 2) b.putString(args[i], args[i + 1]);
        f.setArguments(b);
        Dashboard d = Robolectric.buildActivity(Dashboard.class).setup().get();
        settle();
        d.getFragmentManager().beginTransaction().replace(R.id.container, f).commit();
        d.getFragmentManager().executePendingTransactions();
        return d;
    }

    /** All texts a view tree shows, one per line. */
    static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        if (v.getVisibility() != View.VISIBLE) return "";
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) sb.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(texts(((ViewGroup) v).getChildAt(i)));
        return sb.toString();
    }

    static String screen(Activity a) {
        return texts(a.getWindow().getDecorView());
    }

    /** The user id of a user made by newUser(), without touching the prefs. */
    static String idOf(String name) throws Exception {
        return new org.json.JSONObject(post("login.php", "username", name, "password", name, "token", ""))
                .getJSONArray("data").getJSONObject(0).getString("id");
    }

    /** Registers a business for a new owner through addbusiness.php (fields as key/value pairs) and returns its id. */
    static String newBusiness(String... fields) throws Exception {
        String[] kv = java.util.Arrays.copyOf(new String[]{"userid", idOf(newUser())}, fields.length + 2);
        System.arraycopy(fields, 0, kv, 2, fields.length);
        return new org.json.JSONObject(post("addbusiness.php", kv)).getString("businessid");
    }

    /** Adds a product (mrp 200, 15 % off, category Mobiles, unless overridden) through addproduct.php; returns its id. */
    static String newProduct(String businessid, String name, String... fields) throws Exception {
        String[] kv = java.util.Arrays.copyOf(new String[]{"businessid", businessid, "name", name, "productcode", "C-" + name,
                "discription", "About " + name, "category", "Mobiles", "mrp", "200", "off", "15", "type", "New",
                "freegift", "no", "freedelivery", "no", "image", ""}, 22 + fields.length);
        System.arraycopy(fields, 0, kv, 22, fields.length);
        post("addproduct.php", kv);
        return new org.json.JSONObject(post("getshopproducts.php", "businessid", businessid))
                .getJSONArray("offers").getJSONObject(0).getString("id");
    }

    /** Waits until no progress dialog shows, so no screen's request outlives the test (and lands in a later one). */
    static void settle() throws Exception {
        waitUntil(() -> {
            for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs())
                if (d instanceof android.app.ProgressDialog && d.isShowing()) return false;
            return true;
        });
    }

    private static android.net.NetworkInfo net;

    /** Turns the network off (false) or back on (true). */
    static void online(boolean on) {
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) ctx().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (!on) net = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(on ? net : null);
    }

    /** Scrolls to the last row and lets the list lay out, so that its scroll listener sees the end. */
    static void toEnd(android.widget.AbsListView l) {
        l.setSelection(l.getAdapter().getCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Makes every request of the JDK's HTTP client fail to connect, as with a lost network; returns the selector to put back. */
    static ProxySelector failRequests() {
        ProxySelector normal = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            public List<Proxy> select(URI uri) {
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 1)));
            }

            public void connectFailed(URI uri, SocketAddress sa, IOException e) {
            }
        });
        return normal;
    }

    /** Runs the steps while the server is down; a new, empty server starts afterwards. */
    static void withServerDown(org.junit.function.ThrowingRunnable steps) throws Throwable {
        server.stop();
        try {
            steps.run();
        } finally {
            server = MarketServer.start(8080);
        }
    }

    /** FileProvider caches the storage roots of the first test that uses it; every test has new folders. */
    @Before
    public void forgetFileProviderRoots() throws Exception {
        java.lang.reflect.Field f = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        f.setAccessible(true);
        ((java.util.Map<?, ?>) f.get(null)).clear();
    }
}
