/*
 * Tests the customer side of a shop page against the server that post reaches. shopAndCustomer
 * creates an owner, a business and one product through server calls, then logs a fresh customer
 * in. shopPage opens that business in Shopview inside a Dashboard. The chat test follows the
 * started intent into Chatwithowner and checks the message both on screen and on the server. The
 * card test walks the share card and the brochure download, and the about test checks that Aboutus
 * shows the server text and keeps it for offline use. shopAndCustomer must run before shopPage,
 * because it fills ownerId and shopId.
 */
package com.calvilor.lmarket;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ChatAndCardsTest extends AppTest {
    /**
     * Filled by shopAndCustomer and read by shopPage and the assertions; ownerId is the owner's
     * user id, not the business id.
     */
    String ownerId, shopId;

    /** A business named "<owner> Store" with one product; then a new customer logs in. */
    void shopAndCustomer() throws Exception {
        String owner = newUser();
        ownerId = loginAs(owner);
        shopId = new JSONObject(post("addbusiness.php", "userid", ownerId, "businessname", owner + " Store",
                "name", "Asha Rao", "designation", "Owner", "email", owner + "@mail.test")).getString("businessid");
        post("addproduct.php", "userid", ownerId, "businessid", shopId, "name", "Tea Kettle", "mrp", "200", "off", "10",
                "image", "kettle.jpg,,,,", "type", "New", "category", "Kitchen", "freegift", "no", "freedelivery", "no");
        // The last login replaces the owner, so from here on pref("id") is the customer's id,
        // which the chat test uses as otherid.
        loginAs(newUser());
    }

    Dashboard shopPage() throws Exception {
        Dashboard d = show(new Shopview(), "busid", shopId);
        // The shop name arriving with its " Store" suffix is the sign that the business details
        // have loaded.
        waitUntil(() -> ((TextView) d.findViewById(R.id.shopname)).getText().toString().endsWith(" Store"));
        return d;
    }

    @Test
    public void chatFromShopPageSendsAndListsTheMessage() throws Exception {
        shopAndCustomer();
        Dashboard d = shopPage();
        d.findViewById(R.id.chat).performClick();
        Intent i = shadowOf(d).getNextStartedActivity();
        // The chat screen is addressed by the owner's user id, carried under the extra key
        // businessid.
        assertEquals(ownerId, i.getStringExtra("businessid"));
        Chatwithowner c = Robolectric.buildActivity(Chatwithowner.class, i).setup().get();
        EditText box = c.findViewById(R.id.messagebox);
        box.setText("Is the kettle in stock?");
        c.findViewById(R.id.send).performClick();
        waitUntil(() -> texts(c.findViewById(R.id.list)).contains("Is the kettle in stock?"));
        // An emptied box shows that the send completed and reset the input.
        assertEquals("", box.getText().toString());
        assertTrue(post("getmessages.php", "userid", ownerId, "otherid", pref("id")).contains("Is the kettle in stock?"));
    }

    @Test
    public void shopCardIsSharedAsImageAndBrochureIsSaved() throws Exception {
        shopAndCustomer();
        Dashboard d = shopPage();
        d.findViewById(R.id.share).performClick();
        waitUntil(() -> d.findViewById(R.id.card) != null && d.findViewById(R.id.card).getHeight() > 0);
        assertTrue(screen(d).contains("Asha Rao\nOwner"));
        d.findViewById(R.id.sharecard).performClick();
        // Sharing goes through a chooser, so the real send intent is the one wrapped in
        // EXTRA_INTENT.
        Intent send = shadowOf(d).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/png", send.getType());
        assertTrue(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).toString().endsWith("businesscard.png"));

        d.getFragmentManager().popBackStackImmediate();
        waitUntil(() -> ((TextView) d.findViewById(R.id.shopname)).getText().toString().endsWith(" Store"));
        d.findViewById(R.id.download).performClick();
        // The brochure row shows MRP 200 and the price after the 10 percent off set in
        // shopAndCustomer: 200 - 20 = 180.0.
        waitUntil(() -> d.findViewById(R.id.products) != null && screen(d).contains("Tea Kettle\nMRP 200\n180.0"));
        // The first download click opens the brochure view; this second click writes the PNG and
        // reports its path in a toast.
        d.findViewById(R.id.download).performClick();
        String toast = ShadowToast.getTextOfLatestToast();
        assertTrue(toast, toast.startsWith("Saved to ") && toast.endsWith("/LMarket/Brochure-" + shopId + ".png"));
        // "Saved to " is 9 characters long, so substring(9) leaves only the file path, and a
        // non-empty file proves the PNG was written.
        assertTrue(new File(toast.substring(9)).length() > 0);
    }

    @Test
    public void aboutUsShowsTheFreshTextAndKeepsItForOffline() throws Exception {
        String about = new JSONObject(post("getaboutus.php")).getJSONArray("data").getJSONObject(0).getString("about");
        ctx().getSharedPreferences("pref", Context.MODE_PRIVATE).edit()
                .putString("about", "{\"data\":[{\"about\":\"Old text\"}]}").commit();
        Aboutus a = Robolectric.buildActivity(Aboutus.class).setup().get();
        waitUntil(() -> about.equals(((TextView) a.findViewById(R.id.aboutus)).getText().toString()));

        // A null active network makes the app treat the device as offline.
        shadowOf((ConnectivityManager) ctx().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Aboutus offline = Robolectric.buildActivity(Aboutus.class).setup().get();
        // Offline, the screen can only show the cached copy, so matching the fresh text proves the
        // first run wrote it back to prefs.
        assertEquals(about, ((TextView) offline.findViewById(R.id.aboutus)).getText().toString());
        assertEquals("No Internet", ShadowToast.getTextOfLatestToast());
    }
}
