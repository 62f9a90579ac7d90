/*
 * Robolectric tests drive the product page, the business page and the business's product list
 * through a Dashboard activity, using helpers inherited from AppTest to create data and call the
 * server. Most tests build fresh data, log in a new user and show a fragment with an id argument.
 * They then wait until the expected text appears and no dialog is showing before asserting. Button
 * results are read from the toast text, the next started intent, or a fresh fetch of
 * getproductpage.php. The four fields carry the current product and business from setup to the
 * assertions, so they must be set before showProduct, showShop, vote or business runs.
 */
package com.calvilor.lmarket;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProductPageTest extends AppTest {
    private String name, shop, bid, pid;

    /** A business (with the given WhatsApp) selling one product, a new viewer logged in, and the product page loaded. */
    private Dashboard openProduct(String whatsapp) throws Exception {
        // The SEQ counter makes every name unique, so each call builds its own business and
        // product even when one test calls this several times.
        name = "p" + SEQ.incrementAndGet();
        shop = "Shop " + name;
        bid = newBusiness("businessname", shop, "location", "MG Road", "city", "Pune", "whatsapp", whatsapp,
                "email", "shop@mail.test", "number", "9876");
        pid = newProduct(bid, name, "freegift", "yes", "freegiftdetails", "Mug", "freedelivery", "yes",
                "freedeliveryarea", "5", "image", "a.jpg,b.jpg");
        // A new user and a new business on each call keep earlier votes and subscriptions from
        // carrying over.
        loginAs(newUser());
        return showProduct();
    }

    private Dashboard showProduct() throws Exception {
        Dashboard d = show(new Productview(), "productid", pid);
        // The product name text shows that loading finished, and settled() keeps the wait going
        // while a dialog is still up.
        waitUntil(() -> text(d, R.id.productname).equals(name) && settled());
        return d;
    }

    private Dashboard showShop() throws Exception {
        Dashboard d = show(new Shopview(), "busid", bid);
        waitUntil(() -> text(d, R.id.shopname).equals(shop) && settled());
        return d;
    }

    private static Fragment current(Activity d) {
        // The page shown is whatever fragment sits in the container, so after a tap that swaps
        // fragments this returns the new one.
        return d.getFragmentManager().findFragmentById(R.id.container);
    }

    private static View v(Activity d, int id) {
        return current(d).getView().findViewById(id);
    }

    private static String text(Activity d, int id) {
        return ((TextView) v(d, id)).getText().toString();
    }

    private static boolean settled() {
        // Counts as settled when no dialog has been shown or the latest one is hidden.
        return ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing();
    }

    private static void tapAndWait(Activity d, int id, String toast) throws Exception {
        v(d, id).performClick();
        // The toast text shows that the tap's work has finished, so the second tap in vote does
        // not start before the first is done.
        waitUntil(() -> toast.equals(ShadowToast.getTextOfLatestToast()) && settled());
    }

    /** Taps like and dislike (in either order) and checks the counts on screen and on the server. */
    private void vote(Dashboard d, boolean likeFirst, int likesView, int dislikesView) throws Exception {
        tapAndWait(d, likeFirst ? R.id.buslike : R.id.busdislike, likeFirst ? "Liked" : "Disliked");
        tapAndWait(d, likeFirst ? R.id.busdislike : R.id.buslike, likeFirst ? "Disliked" : "Liked");
        // Example: likeFirst true taps like then dislike, so the vote moves and the expected
        // counts are 0 likes and 1 dislike; false gives 1 and 0.
        String likes = likeFirst ? "0" : "1", dislikes = likeFirst ? "1" : "0";
        assertEquals(likes, text(d, likesView));
        assertEquals(dislikes, text(d, dislikesView));
        // Each call fetches again, so the server's counts are checked as well as the screen.
        assertEquals(likes, business().getString("likes"));
        assertEquals(dislikes, business().getString("dislikes"));
    }

    private JSONObject business() throws Exception {
        // Posts the product id and the logged-in user's id from pref("id"), then takes the first
        // entry of the business array, which carries likes, dislikes and issubscribed.
        return new JSONObject(post("getproductpage.php", "id", pid, "userid", pref("id"))).getJSONArray("business").getJSONObject(0);
    }

    @Test
    public void productPageShowsTheProductAndItsBusiness() throws Exception {
        Dashboard d = openProduct("");
        assertEquals(shop, d.getTitle());
        int[] ids = {R.id.productcode, R.id.percentoff, R.id.priceinmoney, R.id.rsoff, R.id.mrp, R.id.productdetails, R.id.gift,
                R.id.radius, R.id.busname, R.id.busaddress, R.id.buslikevalue, R.id.busdislikevalue, R.id.textView10};
        // The price strings agree with each other: saving 30 on an MRP of 200 is 15 percent, and
        // 200 minus 30 gives the offer price 170.0. The address joins location and city with a
        // newline.
        String[] shown = {"C-" + name, "15 % OFF", "OFFER PRICE 170.0 INR", "(Save 30.0 INR)", "MRP 200 INR", "About " + name, "Mug",
                "5Km. from the store location", shop, "MG Road\nPune", "0", "0", "1"};
        for (int i = 0; i < ids.length; i++) assertEquals(shown[i], text(d, ids[i]));
        // Two pages, matching the two names in the image value a.jpg,b.jpg.
        assertEquals(2, ((ViewPager) v(d, R.id.pager)).getAdapter().getCount());
    }

    @Test
    public void reopeningAProductDoesNotCountAnotherVisit() throws Exception {
        openProduct("");
        // The local database marks this product as seen after the first view, while an id that was
        // never opened reads "no".
        assertEquals("yes", new dbHelper(ctx()).getproductstatus(pid));
        assertEquals("no", new dbHelper(ctx()).getproductstatus("0"));
        Dashboard d = showProduct();
        // Opening the same product again leaves textView10 at 1.
        assertEquals("1", text(d, R.id.textView10));
    }

    @Test
    public void whatsappEnquiryFromProductPageAndProductCard() throws Exception {
        name = "p" + SEQ.incrementAndGet();
        // The & and # in the shop name would break a URL query if passed raw, so the equality on
        // the text parameter holds only if they arrive intact.
        shop = "Tea & Toast #" + name;
        bid = newBusiness("businessname", shop, "whatsapp", "+91 98000 00001");
        pid = newProduct(bid, name);
        loginAs(newUser());
        Dashboard d = showProduct();
        v(d, R.id.inquiryby).performClick();
        Intent i = shadowOf(d).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        // The number +91 98000 00001 must arrive as 919800000001, with the plus sign and the
        // spaces removed.
        assertTrue(i.getDataString().startsWith("https://api.whatsapp.com/send?phone=919800000001&text="));
        String text = "Hello," + shop + "\nI would like to ask about " + name + "(C-" + name + ")";
        assertEquals(text, i.getData().getQueryParameter("text"));

        // The same enquiry is then made from the first row of the shop's product list, which must
        // build the same message.
        Dashboard d1 = show(new ShopProducts(), "businessid", bid);
        ListView l1 = (ListView) v(d1, R.id.list);
        waitUntil(() -> l1.getAdapter() != null && settled());
        l1.getAdapter().getView(0, null, l1).findViewById(R.id.inquiryby).performClick();
        assertEquals(text, shadowOf(d1).getNextStartedActivity().getData().getQueryParameter("text"));

        // A business created without a WhatsApp number gives the toast and starts no activity.
        String other = newBusiness("businessname", "No WhatsApp");
        newProduct(other, "Lamp");
        Dashboard d2 = show(new ShopProducts(), "businessid", other);
        ListView l = (ListView) v(d2, R.id.list);
        waitUntil(() -> l.getAdapter() != null && settled());
        l.getAdapter().getView(0, null, l).findViewById(R.id.inquiryby).performClick();
        assertEquals("Haven't Added ", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(d2).getNextStartedActivity());
    }

    @Test
    public void shareSendsAScreenshotOfTheProductPage() throws Exception {
        Dashboard d = openProduct("");
        v(d, R.id.share).performClick();
        // The started intent wraps the send intent as its EXTRA_INTENT, as a chooser does, so the
        // real share is read from there.
        Intent send = shadowOf(d).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        assertEquals(shop + "\nDownload the app:https://play.google.com/store/apps/details?id=com.calvilor.lmarket",
                send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("com.calvilor.lmarket.provider", ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority());
        // The screenshot must also have been written as a non-empty file under external storage.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "LMBW/sketchpad.png").length() > 0);
    }

    @Test
    public void storeInfoShowsTheBusinessPage() throws Exception {
        Dashboard d = openProduct("");
        v(d, R.id.storeinfo).performClick();
        // Store info swaps the container to Shopview, and the wait checks the type before reading
        // shopname so it does not read the old fragment's views.
        waitUntil(() -> current(d) instanceof Shopview && text(d, R.id.shopname).equals(shop) && settled());
        int[] ids = {R.id.address, R.id.city, R.id.likes, R.id.dislikes, R.id.textView10, R.id.totalusers};
        // Address and city are shown separately here, unlike the joined address on the product
        // page.
        String[] shown = {"MG Road", "Pune", "0", "0", "2", "0"};
        for (int i = 0; i < ids.length; i++) assertEquals(shown[i], text(d, ids[i]));
        v(d, R.id.call).performClick();
        // Call dials the number given when the business was made, while insta was never set, so it
        // only toasts.
        assertEquals("tel:9876", shadowOf(d).getNextStartedActivity().getDataString());
        v(d, R.id.insta).performClick();
        assertEquals("Haven't Added ", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void seeMoreBeforeThePageLoadsOpensTheBusinessPage() throws Exception {
        name = "p" + SEQ.incrementAndGet();
        pid = newProduct(newBusiness("businessname", "Shop " + name), name);
        loginAs(newUser());
        Dashboard d = show(new Productview(), "productid", pid);
        v(d, R.id.seemore).performClick();
        // Before the product has loaded, see more starts no outside activity but still switches to
        // the business page.
        assertNull(shadowOf(d).getNextStartedActivity());
        waitUntil(() -> current(d) instanceof Shopview && settled());
    }

    @Test
    public void contactButtonsBeforeThePagesLoad() throws Exception {
        name = "p" + SEQ.incrementAndGet();
        bid = newBusiness("businessname", "Shop " + name);
        pid = newProduct(bid, name);
        loginAs(newUser());
        Dashboard d = show(new Productview(), "productid", pid);
        // This business has no contact details, so each tap is expected to end in the same toast,
        // but only the last toast is checked.
        for (int id : new int[]{R.id.inquiryby, R.id.whatsapp, R.id.facebook, R.id.playstore, R.id.website, R.id.call, R.id.email})
            v(d, id).performClick();
        assertEquals("Haven't Added ", ShadowToast.getTextOfLatestToast());
        settle();

        Dashboard s = show(new Shopview(), "busid", bid);
        for (int id : new int[]{R.id.whatsapp, R.id.facebook, R.id.insta, R.id.skype, R.id.twitter, R.id.playstore, R.id.website,
                R.id.call, R.id.email})
            v(s, id).performClick();
        assertEquals("Haven't Added ", ShadowToast.getTextOfLatestToast());
        settle();
    }

    @Test
    public void businessPageListsItsProducts() throws Exception {
        openProduct("");
        // The second product makes the list count 2 and is expected in the first row.
        newProduct(bid, "Second " + name);
        Dashboard d = showShop();
        v(d, R.id.viewshop).performClick();
        waitUntil(() -> current(d) instanceof ShopProducts && settled());
        ListView l = (ListView) v(d, R.id.list);
        assertEquals(2, l.getAdapter().getCount());
        assertEquals(shop, d.getTitle());
        assertTrue(texts(l.getAdapter().getView(0, null, l)).contains("Second " + name + "\n" + shop));
        // textView6 leads back to the business page, which must be opened with the same busid.
        v(d, R.id.textView6).performClick();
        waitUntil(() -> current(d) instanceof Shopview && settled());
        assertEquals(bid, current(d).getArguments().getString("busid"));
    }

    @Test
    public void likeThenDislikeOnTheBusinessPageMovesTheVote() throws Exception {
        openProduct("");
        vote(showShop(), true, R.id.likes, R.id.dislikes);
        // The device keeps only the final vote, so after the move it reads dislike.
        assertEquals("dislike", new dbHelper(ctx()).getLikeType(bid));
    }

    @Test
    public void aVoteMovedOnEitherPageSendsVaYes() throws Exception {
        // Three fresh setups cover like then dislike and dislike then like on the product page,
        // and dislike then like on the business page.
        vote(openProduct(""), true, R.id.buslikevalue, R.id.busdislikevalue);
        vote(openProduct(""), false, R.id.buslikevalue, R.id.busdislikevalue);
        openProduct("");
        vote(showShop(), false, R.id.likes, R.id.dislikes);
    }

    @Test
    public void theVoteIsKeptOnTheDevice() throws Exception {
        tapAndWait(openProduct(""), R.id.buslike, "Liked");
        assertEquals("like", new dbHelper(ctx()).getLikeType(bid));
        Dashboard s = showShop();
        // The like from the product page is already stored, so another like on the business page
        // leaves the count at 1; this is checked at once, without waiting.
        v(s, R.id.buslike).performClick();
        assertEquals("1", text(s, R.id.likes));
        tapAndWait(s, R.id.busdislike, "Disliked");
        assertEquals("0", business().getString("likes"));
        assertEquals("1", business().getString("dislikes"));
    }

    @Test
    public void bellsSubscribeAndUnsubscribe() throws Exception {
        Dashboard d = openProduct("");
        tapAndWait(d, R.id.bell, "Subscribed");
        // bell and busbell both act on the same subscription, as the server flag shows.
        assertEquals("true", business().getString("issubscribed"));
        tapAndWait(d, R.id.busbell, "Unsubscribed");
        assertEquals("false", business().getString("issubscribed"));

        Dashboard s = showShop();
        tapAndWait(s, R.id.bell, "Subscribed");
        waitUntil(() -> text(s, R.id.subscribestring).equals("Subscribed") && settled());
        // On the business page a subscription also raises the user total, and unsubscribing brings
        // it back to 0.
        assertEquals("1", text(s, R.id.totalusers));
        tapAndWait(s, R.id.bell, "Unsubscribed");
        waitUntil(() -> text(s, R.id.totalusers).equals("0") && settled());
    }
}
