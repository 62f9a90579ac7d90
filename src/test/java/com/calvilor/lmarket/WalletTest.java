/*
 * Drives the wallet, statement, transfer, package purchase, coin redemption, offer-points request,
 * ad report, shared-ads and referral screens end to end against the server that post reaches. Each
 * test first builds its state through server calls: new users, referrals that award points,
 * fetched ads that earn coins, and transfers. It then logs in, shows a screen and checks what its
 * views, dialogs, toasts and started intents hold. The static helpers share this work: field reads
 * a user's login record, refer and ad create server data, wallet reads balances back, and the view
 * helpers find, fill and read widgets. Screens load asynchronously, so checks on loaded data first
 * wait through waitUntil for the view state they expect.
 */
package com.calvilor.lmarket;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WalletTest extends AppTest {
    /**
     * Logs in as name, using the name itself as the password and an empty token, and reads key
     * from the first entry of the response's data array. Each call posts a fresh login, so values
     * always come from the server.
     */
    static String field(String name, String key) throws Exception {
        return new JSONObject(post("login.php", "username", name, "password", name, "token", ""))
                .getJSONArray("data").getJSONObject(0).getString(key);
    }

    /** A new user who joined with name's refer code (50 points to each). */
    static String refer(String name) throws Exception {
        // The new user's own name and id are sent alongside name's refer code; field gets the id
        // by logging in as u.
        String u = newUser();
        post("refcodeverification.php", "refercode", field(name, "refercode"), "name", u, "userid", field(u, "id"));
        return u;
    }

    /**
     * Each referral is a separate new user, so the bonuses add up: with 50 points each, 10
     * referrals give the 500 points the transfer tests spend, and 20 give 1000.
     */
    static void referrals(String name, int n) throws Exception {
        for (int i = 0; i < n; i++) refer(name);
    }

    /** An ad of owner for every city; returns its id. */
    static String ad(String owner, String type, String title, String coins) throws Exception {
        // The type string is a letter plus the viewing user's name, which keeps each test's ads
        // apart from other tests' ads; forall Yes offers the ad in every city.
        String id = field(owner, "id");
        post("addoffer.php", "userid", id, "username", "Store " + title, "city", "Pune,Maharashtra", "offeertype", type,
                "advtitle", title, "maxrep", "10", "coins", coins, "forall", "Yes");
        // The id is the owner's first listed offer; every test that uses the returned id gives the
        // owner a single ad.
        return new JSONObject(post("getmyoffers.php", "userid", id)).getJSONArray("data").getJSONObject(0).getString("id");
    }

    static String wallet(String name, String key) throws Exception {
        JSONObject o = new JSONObject(post("getwalletdata.php", "id", field(name, "id")));
        // Some keys sit at the top level of the getwalletdata response and others in its first
        // data entry; has picks the place, so callers need not know which.
        return o.has(key) ? o.getString(key) : o.getJSONArray("data").getJSONObject(0).getString(key);
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /**
     * Only an Activity or a Dialog is accepted; any other object fails the cast to Dialog with a
     * ClassCastException.
     */
    static void type(Object in, int id, String s) {
        View v = in instanceof Activity ? ((Activity) in).findViewById(id) : ((Dialog) in).findViewById(id);
        ((EditText) v).setText(s);
    }

    /**
     * Depth-first search for the first TextView, Buttons included since they extend it, whose text
     * equals text exactly. It returns null when none matches, so waitUntil can poll it.
     */
    static View find(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return v;
        // The ViewGroup test is part of the loop condition, so a leaf view ends the search without
        // casting.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), text);
            if (f != null) return f;
        }
        return null;
    }

    static Fragment fragment(Activity d) {
        // Reads the fragment now in the container slot, which changes each time a replacement
        // commits.
        return d.getFragmentManager().findFragmentById(R.id.container);
    }

    /** The list of the fragment that replaced old, once its rows are loaded. */
    static ListView listAfter(Activity d, Fragment old) throws Exception {
        // Waits for a different fragment than old, with its view created and its list adapter set;
        // passing null waits only for the first loaded list. Comparing against old keeps the
        // previous screen's list from being returned before the replacement commits.
        waitUntil(() -> fragment(d) != old && fragment(d).getView() != null
                && ((ListView) fragment(d).getView().findViewById(R.id.list)).getAdapter() != null);
        return fragment(d).getView().findViewById(R.id.list);
    }

    static View row(ListView l, int i) {
        // Builds a new row view from the adapter with no recycled view, so each call returns a
        // separate view rather than the one shown on screen.
        return l.getAdapter().getView(i, null, l);
    }

    static void next(Activity from, Class<?> c) {
        // Compares only the class name. getNextStartedActivity removes the intent from the
        // shadow's queue, so the next call sees the following start, and it gives null when
        // nothing was started.
        assertEquals(c.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
    }

    /** Text of the result dialog that follows prev. */
    static String dialogAfter(Dialog prev) throws Exception {
        // Skips the ProgressDialog shown while a request runs and waits for a dialog newer than
        // prev; with a null prev, any non-progress dialog qualifies. The message is read from that
        // dialog's points view.
        waitUntil(() -> ShadowDialog.getLatestDialog() != prev && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        return text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.points);
    }

    static int arrow(View row) {
        // Drawables can't be compared by id, so the arrow is identified by the resource id the
        // shadow recorded when the drawable was created.
        return shadowOf(((ImageView) row.findViewById(R.id.imageView6)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void ownersWalletShowsBalanceCoinsAndOpensItsScreens() throws Exception {
        String me = newUser();
        referrals(me, 1);
        // Fetching the other user's 7-coin ad puts 7 coins into me's balance, which shows as
        // mycoins.
        post("fetchad.php", "userid", field(me, "id"), "offerid", ad(newUser(), "w" + me, "Gift", "7"));
        String bus = new JSONObject(post("addbusiness.php", "userid", field(me, "id"), "businessname", "Shop " + me)).getString("businessid");
        loginAs(me);
        Dashboard d = show(new Wallet());
        // The one referral gives a total of 50.0; waiting for it ensures the wallet data has
        // loaded before the other fields are read.
        waitUntil(() -> "50.0".equals(text(d, R.id.total)));
        assertEquals("50", text(d, R.id.textView22));
        assertEquals("0", text(d, R.id.textView221));
        assertEquals("7", text(d, R.id.mycoins));
        assertEquals(bus, pref("businessid"));
        d.findViewById(R.id.buymore).performClick();
        next(d, BuyOfferPoints.class);
        d.findViewById(R.id.addoffer).performClick();
        next(d, Addoffer.class);
        d.findViewById(R.id.transactionreport).performClick();
        next(d, TransactionAds.class);
        d.findViewById(R.id.redeeemcoins).performClick();
        // The redeem button passes the coin balance on as the mycoins extra, the same extra
        // redeemScreen sets by hand.
        assertEquals("7", shadowOf(d).getNextStartedActivity().getStringExtra("mycoins"));
    }

    @Test
    public void walletOfAUserWithoutBusinessLeadsToAddBusiness() throws Exception {
        loginAs(newUser());
        Dashboard d = show(new Wallet());
        waitUntil(() -> "0.0".equals(text(d, R.id.total)));
        d.findViewById(R.id.buymore).performClick();
        // A user with no business gets no started screen from buy more and no stored business id;
        // the add-offer layout leads to Addbusiness instead.
        assertNull(shadowOf(d).getNextStartedActivity());
        assertNull(pref("businessid"));
        d.findViewById(R.id.addofferrrlayout).performClick();
        next(d, Addbusiness.class);
    }

    @Test
    public void statementListsCreditsAndDebitsWithTheirArrows() throws Exception {
        String me = newUser(), to = newUser();
        referrals(me, 10);
        post("transfermoney.php", "refercode", field(to, "refercode"), "userid", field(me, "id"), "points", "500", "name", me);
        loginAs(me);
        Dashboard d = show(new Wallet());
        Fragment wallet = fragment(d);
        d.findViewById(R.id.wallettrasn).performClick();
        ListView list = listAfter(d, wallet);
        // Ten referral credits plus one transfer debit make 11 entries, and the transfer, as the
        // newest, is row 0.
        assertEquals(11, list.getAdapter().getCount());
        assertEquals("Transferred to " + to, text(row(list, 0), R.id.note));
        assertEquals("500", text(row(list, 0), R.id.amount));
        assertTrue(text(row(list, 1), R.id.note).startsWith("Referral bonus: "));
        // The up arrow marks the debit and the down arrow a credit.
        assertEquals(R.drawable.ic_keyboard_arrow_up_black_24dp, arrow(row(list, 0)));
        assertEquals(R.drawable.ic_keyboard_arrow_down_black_24dp, arrow(row(list, 1)));
    }

    @Test
    public void transferSendsPointsToTheOwnerOfAReferCode() throws Exception {
        String me = newUser(), to = newUser();
        referrals(me, 10);
        loginAs(me);
        Dashboard d = show(new Wallet());
        Fragment wallet = fragment(d);
        d.findViewById(R.id.redeem).performClick();
        ListView list = listAfter(d, wallet);
        // Row 0 of the list that the redeem button opens is the transfer option, whose dialog
        // takes the receiver's refer code and an amount.
        row(list, 0).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        type(dialog, R.id.editText2, field(to, "refercode"));
        type(dialog, R.id.points, "500");
        dialog.findViewById(R.id.button4).performClick();
        // The result text appears both in a dialog and in a toast, and the server then records 500
        // as credited to the receiver and debited from the sender.
        assertEquals("500 points transferred to " + to, dialogAfter(dialog));
        assertEquals("500 points transferred to " + to, ShadowToast.getTextOfLatestToast());
        assertEquals("500", wallet(to, "credited"));
        assertEquals("500", wallet(me, "debited"));
    }

    static String buy(ListView list, int row) throws Exception {
        // A package row toasts Buy and opens a confirm dialog whose button4 sends the purchase;
        // the result dialog's message is returned.
        row(list, row).performClick();
        assertEquals("Buy", ShadowToast.getTextOfLatestToast());
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.button4).performClick();
        return dialogAfter(confirm);
    }

    @Test
    public void packageIsBoughtWithPointsAndThenShownActive() throws Exception {
        String me = newUser();
        // 20 referrals give 1000 points, which matches Silver's price in row 2 but falls short of
        // Gold's 2500 in row 3. Gold is refused first, and Silver then debits exactly 1000.
        referrals(me, 20);
        loginAs(me);
        Dashboard d = show(new Redeem());
        ListView list = listAfter(d, null);
        assertEquals("1000 Points", text(row(list, 2), R.id.details));
        assertEquals("Not enough points: Gold needs 2500 points", buy(list, 3));
        assertEquals("Silver package activated", buy(list, 2));
        // A fresh Redeem screen reloads the packages, so the active one is marked with the bg
        // colour and refuses a second purchase.
        d = show(new Redeem());
        list = listAfter(d, null);
        View silver = row(list, 2);
        assertEquals(ctx().getColor(R.color.bg), ((ColorDrawable) silver.findViewById(R.id.view1).getBackground()).getColor());
        silver.performClick();
        assertEquals("It is Already Active", ShadowToast.getTextOfLatestToast());
        assertEquals("1000", wallet(me, "debited"));
    }

    static RedeemOfferPoints redeemScreen(String mycoins) {
        return Robolectric.buildActivity(RedeemOfferPoints.class,
                new Intent(ctx(), RedeemOfferPoints.class).putExtra("mycoins", mycoins)).setup().get();
    }

    @Test
    public void coinsAreRedeemedUpToTheWholeBalance() throws Exception {
        String me = newUser();
        // One ad worth 1000 coins, exactly the minimum that can be redeemed.
        post("fetchad.php", "userid", field(me, "id"), "offerid", ad(newUser(), "r" + me, "Big", "1000"));
        loginAs(me);
        Dashboard d = show(new Wallet());
        waitUntil(() -> "1000".equals(text(d, R.id.mycoins)));
        d.findViewById(R.id.redeeemcoins).performClick();
        // The intent the wallet started is turned into a real activity, so the coins it redeems
        // are the mycoins extra the wallet passed.
        RedeemOfferPoints r = Robolectric.buildActivity(RedeemOfferPoints.class, shadowOf(d).getNextStartedActivity()).setup().get();
        assertEquals(me, text(r, R.id.name));
        type(r, R.id.coins, "1000");
        // 1000 coins convert to 50.00, and the final amount is 45.0, which is 90% of it.
        assertEquals("50.00", text(r, R.id.amount));
        assertEquals("45.0", text(r, R.id.finalamount));
        r.findViewById(R.id.buy).performClick();
        waitUntil(r::isFinishing);
        assertEquals("Request Added", ShadowToast.getTextOfLatestToast());
        next(r, Dashboard.class);
        // Redeeming the whole balance leaves the server's credits at 0.
        assertEquals("0", wallet(me, "credits"));
    }

    @Test
    public void redeemRefusesTooFewTooManyAndWhatTheServerDenies() throws Exception {
        loginAs(newUser());
        RedeemOfferPoints r = redeemScreen("1500");
        // 999 is under the 1000 minimum and 1501 is over the 1500 in the extra, so both are
        // refused locally with a toast. 1200 passes both checks and is sent, but the new user
        // holds no coins on the server, which denies it, so the screen stays open.
        type(r, R.id.coins, "999");
        r.findViewById(R.id.buy).performClick();
        assertEquals("Minimum 1000 coins Required", ShadowToast.getTextOfLatestToast());
        type(r, R.id.coins, "1501");
        r.findViewById(R.id.buy).performClick();
        assertEquals("You dont have enough coins", ShadowToast.getTextOfLatestToast());
        type(r, R.id.coins, "1200");
        r.findViewById(R.id.buy).performClick();
        waitUntil(() -> "Please contact Admin".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(r.isFinishing());
    }

    @Test
    public void offerPointsRequestNeedsPointsAndReference() throws Exception {
        loginAs(newUser());
        BuyOfferPoints b = Robolectric.buildActivity(BuyOfferPoints.class).setup().get();
        b.findViewById(R.id.buy).performClick();
        // An empty form puts Required on both fields and sends nothing, so no dialog exists yet.
        assertEquals("Required", ((EditText) b.findViewById(R.id.points)).getError().toString());
        assertEquals("Required", ((EditText) b.findViewById(R.id.reference)).getError().toString());
        assertNull(ShadowDialog.getLatestDialog());
        type(b, R.id.points, "300");
        type(b, R.id.reference, "UPI-42");
        b.findViewById(R.id.buy).performClick();
        // A null prev lets the first non-progress dialog count as the result.
        assertEquals("Request received: 300 points pending payment confirmation", dialogAfter(null));
    }

    @Test
    public void adTransactionReportListsTheCreditedAds() throws Exception {
        String me = newUser();
        post("fetchad.php", "userid", field(me, "id"), "offerid", ad(newUser(), "x" + me, "Tea offer", "4"));
        loginAs(me);
        TransactionAds t = Robolectric.buildActivity(TransactionAds.class).setup().get();
        ListView list = t.findViewById(R.id.list);
        // The activity loads its own list, which is polled until the report's adapter is set.
        waitUntil(() -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Tea offer", text(row(list, 0), R.id.note));
        assertEquals("4", text(row(list, 0), R.id.amount));
    }

    @Test
    public void sharedOffersOfTheChosenTypeEarnCoinsOncePerAd() throws Exception {
        // Two ads of a type unique to this test are worth 3 and 5 coins, so seeing both should
        // earn 8.
        String me = newUser(), owner = newUser(), kind = "s" + me;
        ad(owner, kind, "Alpha", "3");
        ad(owner, kind, "Beta", "5");
        loginAs(me);
        ShareofferList s = Robolectric.buildActivity(ShareofferList.class).setup().get();
        waitUntil(() -> find(s.getWindow().getDecorView(), "Fashion") != null);
        find(s.getWindow().getDecorView(), "Fashion").performClick();
        Intent i = shadowOf(s).getNextStartedActivity();
        // Fashion maps to type 2; the test then swaps in its own type so only its two ads can
        // show.
        assertEquals("2", i.getStringExtra("offeertype"));
        AdsView a = Robolectric.buildActivity(AdsView.class, i.putExtra("offeertype", kind)).setup().get();
        TextView title = a.findViewById(R.id.storetitle);
        waitUntil(() -> title.length() > 0);
        String first = title.getText().toString();
        // The order of the two ads is not fixed, so either may come first.
        assertTrue(first, first.equals("Store Alpha") || first.equals("Store Beta"));
        assertEquals("Pune,Maharashtra", text(a, R.id.city));
        // Two Next Ad clicks step past both ads; credits then reach 3 + 5 = 8, which shows each ad
        // paid once.
        find(a.getWindow().getDecorView(), "Next Ad").performClick();
        waitUntil(() -> !title.getText().toString().equals(first));
        find(a.getWindow().getDecorView(), "Next Ad").performClick();
        waitUntil(() -> "8".equals(wallet(me, "credits")));
        // Waits for the activity's client threads to go idle so that no request is still running
        // when the test ends.
        waitUntil(() -> ((ThreadPoolExecutor) a.client.getThreadPool()).getActiveCount() == 0);
    }

    @Test
    public void adsViewClosesWhenTheChosenTypeHasNoAd() throws Throwable {
        String me = newUser();
        // The only ad is typed o plus the name, while the screen asks for e plus the name, so no
        // ad matches.
        ad(newUser(), "o" + me, "Other", "2");
        loginAs(me);
        AdsView a = Robolectric.buildActivity(AdsView.class,
                new Intent(ctx(), AdsView.class).putExtra("offeertype", "e" + me)).setup().get();
        waitUntil(a::isFinishing);
        // With no matching ad the screen finishes with a retry toast; with the server down it
        // finishes with a different message.
        assertEquals("Please try again", ShadowToast.getTextOfLatestToast());
        withServerDown(() -> {
            AdsView down = Robolectric.buildActivity(AdsView.class,
                    new Intent(ctx(), AdsView.class).putExtra("offeertype", "e" + me)).setup().get();
            waitUntil(down::isFinishing);
            assertEquals("Please try after sometime!", ShadowToast.getTextOfLatestToast());
        });
    }

    @Test
    public void referredUsersDrillDownThreeLevelsAndTheCodeIsShared() throws Exception {
        // A chain in which me refers b, b refers c and c refers e, so each level holds one
        // referral.
        String me = newUser(), b = refer(me), c = refer(b), e = refer(c);
        loginAs(me);
        // The share intent carries an image stream, so the shadow's public directory is pointed at
        // external storage and its Pictures folder is created before sharing.
        File root = Environment.getExternalStorageDirectory();
        ShadowEnvironment.setExternalStoragePublicDirectory(root.toPath());
        new File(root, Environment.DIRECTORY_PICTURES).mkdirs();
        Dashboard d = show(new Referusers());
        ListView list = listAfter(d, null);
        assertEquals(b, text(row(list, 0), R.id.name));
        assertEquals(field(b, "refercode"), text(row(list, 0), R.id.refercoide));
        // After the single referral, row 1 is the invite row, compared by its joined labels.
        assertEquals("Invite your friends.\nInvite\n", texts(row(list, 1)));
        row(list, 1).findViewById(R.id.share).performClick();
        // The started intent is a chooser that wraps the actual share intent in EXTRA_INTENT.
        Intent share = shadowOf(d).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("Our Refer Code : " + pref("refercode")));
        assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));
        // Each see-more click drills one level, from b's row to a list holding c and then to one
        // holding e.
        for (String u : new String[]{c, e}) {
            Fragment old = fragment(d);
            row(list, 0).findViewById(R.id.seemore).performClick();
            list = listAfter(d, old);
            assertEquals(u, text(row(list, 0), R.id.name));
        }
        // At the third level see-more is hidden and e is the only row.
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.seemore).getVisibility());
        assertEquals(1, list.getAdapter().getCount());
    }
}
