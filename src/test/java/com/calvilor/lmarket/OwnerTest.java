/*
 * Tests the owner screens against the server that post reaches: business registration, product add
 * and edit, professional listings, offers, ads, invited and notified users, and the app request
 * form. Most tests start from owner(), which logs in a new user, creates a business on the server
 * and stores its id as the businessid pref that the screens read. Image slots are filled through
 * crop() and returnCrop(), which drive the real CropImageActivity with a generated JPEG and
 * forward its result to the screen. Tests that recreate an activity check that state and replies
 * survive the turn, and the static helpers read text, errors, dialogs and started intents for the
 * assertions.
 */
package com.calvilor.lmarket;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OwnerTest extends AppTest {

    @Test
    public void registerBusinessStoresItsId() throws Exception {
        String id = loginAs(newUser());
        Addbusiness a = Robolectric.buildActivity(Addbusiness.class).setup().get();
        a.findViewById(R.id.add).performClick();
        // An empty name is rejected before any request is sent.
        assertEquals("Required", error(a, R.id.businessname));
        type(a, R.id.businessname, "Green Grocers");
        // The city field comes prefilled from the city stored in prefs.
        assertEquals(pref("city"), ((TextView) a.findViewById(R.id.city)).getText().toString());
        a.findViewById(R.id.add).performClick();
        // A stored businessid pref is the sign that the server accepted the business.
        waitUntil(() -> pref("businessid") != null);
        assertEquals("Business added", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
        assertTrue(post("getbusinessdetails.php", "id", id).contains("\"businessid\":\"" + pref("businessid") + "\""));
    }

    @Test
    public void addProductUploadsCroppedImageAndPostsTheForm() throws Exception {
        String id = owner();
        AddProduct a = Robolectric.buildActivity(AddProduct.class).setup().get();
        String image = cropInto(a, R.id.img1, R.id.img1name);
        // A positive size shows the cropped image was uploaded and is served under that name.
        assertTrue(served(image) > 0);
        type(a, R.id.name, "Clay Pot");
        type(a, R.id.productcode, "CP1");
        type(a, R.id.discription, "Hand made");
        type(a, R.id.mrp, "250");
        type(a, R.id.off, "20");
        type(a, R.id.searchkeywords, "pot clay");
        ((Spinner) a.findViewById(R.id.spinner)).setSelection(2);
        a.findViewById(R.id.Add).performClick();
        waitUntil(() -> "Product added successfully".equals(dialogText()));
        JSONObject p = products(id).getJSONObject(0);
        // Spinner position 2 maps to the Kitchen category, and the image field keeps five
        // comma-separated slots with only the first filled, for example "abc.jpg,,,,".
        assertEquals("Clay Pot|Kitchen|20|" + image + ",,,,|pot clay", p.getString("name") + "|" + p.getString("category")
                + "|" + p.getString("off") + "|" + p.getString("image") + "|" + p.getString("searchkeywords"));
    }

    @Test
    public void addProductChecksItsForm() throws Exception {
        owner();
        AddProduct a = Robolectric.buildActivity(AddProduct.class).setup().get();
        a.findViewById(R.id.Add).performClick();
        for (int f : new int[]{R.id.name, R.id.productcode, R.id.discription, R.id.mrp})
            assertEquals("Required", error(a, f));
        // An empty percentage off is rejected with the range message.
        assertEquals("Must be between 0-99", error(a, R.id.off));
        assertTrue(ShadowToast.showedToast("Please select category"));
        assertTrue(ShadowToast.showedToast("Please Select atleast 1 Image"));
        ((CheckBox) a.findViewById(R.id.checkBox)).setChecked(true);
        ((CheckBox) a.findViewById(R.id.checkBox2)).setChecked(true);
        // The two checkboxes reveal the delivery-area and free-gift fields, which are then
        // required.
        assertTrue(a.findViewById(R.id.delarea).isShown() && a.findViewById(R.id.freegift).isShown());
        type(a, R.id.off, "101");
        a.findViewById(R.id.Add).performClick();
        assertEquals("Required|Required|Must be between 0-99",
                error(a, R.id.area) + "|" + error(a, R.id.giftdetails) + "|" + error(a, R.id.off));
        // A fractional value is within 0 to 99 but is still rejected, so the percentage must be a
        // whole number.
        type(a, R.id.off, "12.5");
        ((TextView) a.findViewById(R.id.off)).setError(null);
        a.findViewById(R.id.Add).performClick();
        assertEquals("Must be between 0-99", error(a, R.id.off));
        // No dialog means no success dialog was shown, so nothing was posted.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void productScreensSendAUserWithoutBusinessToAddbusiness() throws Exception {
        String id = loginAs(newUser());
        AddProduct a = Robolectric.buildActivity(AddProduct.class).setup().get();
        waitUntil(() -> "Add business first".equals(dialogText()));
        // The screen also shows a toast whose text differs from the dialog's by two dots.
        assertEquals("Add business first..", ShadowToast.getTextOfLatestToast());
        ShadowDialog.getLatestDialog().findViewById(R.id.button4).performClick();
        // The dialog's button sends the user to Addbusiness.
        assertEquals(Addbusiness.class.getName(), next(a).getComponent().getClassName());

        String bid = new JSONObject(post("addbusiness.php", "userid", id, "businessname", "Late Shop")).getString("businessid");
        // A new screen asks the server again and stores the business created in the meantime.
        Robolectric.buildActivity(AddProduct.class).setup();
        waitUntil(() -> bid.equals(pref("businessid")));
    }

    @Test
    public void myProductsFiltersAndDeletesAfterConfirming() throws Exception {
        String id = owner();
        addProduct(id, "Brass Lamp");
        Dashboard d = show(new MyProducts());
        ListView list = d.findViewById(R.id.list);
        waitUntil(() -> list.getChildCount() == 1);
        type(d, R.id.search, "kettle");
        // Filtering happens without a wait, so it works on the rows already loaded.
        assertEquals(0, list.getAdapter().getCount());
        // Upper case still matches "Brass Lamp", so the filter ignores case.
        type(d, R.id.search, "LAMP");
        waitUntil(() -> list.getChildCount() == 1);
        Switch s = list.getChildAt(0).findViewById(R.id.switch1);
        assertTrue(s.isChecked());
        s.performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure?", shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> "Product deleted".equals(ShadowToast.getTextOfLatestToast()));
        // The deleted product stays listed, with its switch now off.
        waitUntil(() -> list.getChildCount() == 1 && !((Switch) list.getChildAt(0).findViewById(R.id.switch1)).isChecked());
        assertEquals("deleted", products(id).getJSONObject(0).getString("status"));
    }

    @Test
    public void myProductsSearchWithoutNetworkShowsNoRows() throws Exception {
        owner();
        online(false);
        Dashboard d = show(new MyProducts());
        assertEquals("No Internet", ShadowToast.getTextOfLatestToast());
        type(d, R.id.search, "lamp");
        // With nothing loaded, filtering has no rows to show.
        assertEquals(0, ((ListView) d.findViewById(R.id.list)).getAdapter().getCount());
    }

    @Test
    public void editProductReplacesAnImageAndSaves() throws Exception {
        String id = owner();
        addProduct(id, "Brass Lamp");
        EditProduct e = openEditor();
        assertEquals("Brass Lamp|lamp.jpg|Kitchen", text(e, R.id.name) + "|" + text(e, R.id.img1name) + "|"
                + ((Spinner) e.findViewById(R.id.spinner)).getSelectedItem());
        type(e, R.id.name, "Brass Lamp XL");
        type(e, R.id.searchkeywords, "brass lamp");
        String image = cropInto(e, R.id.img2, R.id.img2name);
        e.findViewById(R.id.Add).performClick();
        waitUntil(() -> "Product updated successfully".equals(ShadowToast.getTextOfLatestToast()));
        // Saving sends the user back to the Dashboard with the moveto extra that opens MyProducts.
        assertEquals("prodcuts", next(e).getStringExtra("moveto"));
        JSONObject p = products(id).getJSONObject(0);
        // Replacing the second slot keeps the first: "lamp.jpg," + new name + ",,,".
        assertEquals("Brass Lamp XL|lamp.jpg," + image + ",,,|brass lamp",
                p.getString("name") + "|" + p.getString("image") + "|" + p.getString("searchkeywords"));
    }

    @Test
    public void productFormsKeepTheirImagesWhenRecreatedDuringACrop() throws Exception {
        addProduct(owner(), "Brass Lamp");
        EditProduct edit = openEditor();
        // The same check is run on a new AddProduct and on an EditProduct opened from the product
        // list.
        for (ActivityController<?> c : new ActivityController<?>[]{Robolectric.buildActivity(AddProduct.class).setup(),
                Robolectric.buildActivity(EditProduct.class, edit.getIntent()).setup()}) {
            String first = cropInto(c.get(), R.id.img2, R.id.img2name);
            c.get().findViewById(R.id.img4).performClick();
            Intent cropIntent = next(c.get());
            // The activity is recreated while the cropper for img4 is open, and its result goes to
            // the new instance.
            Activity a = c.recreate().get();
            returnCrop(a, cropIntent);
            waitUntil(() -> !text(a, R.id.img4name).equals("Image Not selected"));
            // img2 must keep the name chosen before the recreation.
            assertEquals(first, text(a, R.id.img2name));
        }
    }

    @Test
    public void editProductChecksItsForm() throws Exception {
        addProduct(owner(), "Brass Lamp");
        EditProduct e = openEditor();
        type(e, R.id.name, "");
        type(e, R.id.mrp, "");
        type(e, R.id.off, "150");
        ((Spinner) e.findViewById(R.id.spinner)).setSelection(0);
        ((CheckBox) e.findViewById(R.id.checkBox2)).setChecked(true);
        type(e, R.id.giftdetails, "");
        e.findViewById(R.id.Add).performClick();
        assertEquals("Required|Required|Required|Must be between 0-99", error(e, R.id.name) + "|" + error(e, R.id.mrp)
                + "|" + error(e, R.id.giftdetails) + "|" + error(e, R.id.off));
        assertEquals("Please select category", ShadowToast.getTextOfLatestToast());
        // An empty percentage off is rejected as out of range too, not as Required.
        type(e, R.id.off, "");
        ((TextView) e.findViewById(R.id.off)).setError(null);
        e.findViewById(R.id.Add).performClick();
        assertEquals("Must be between 0-99", error(e, R.id.off));
        // A rejected form starts no activity.
        assertNull(next(e));
    }

    @Test
    public void addProfessionalUploadsListingWithImage() throws Exception {
        String id = owner();
        Addprofesstional a = Robolectric.buildActivity(Addprofesstional.class).setup().get();
        type(a, R.id.title, "Plumbing");
        type(a, R.id.subtitle, "Home repairs");
        type(a, R.id.des, "Pipes and taps fixed");
        crop(a, R.id.image);
        a.findViewById(R.id.add).performClick();
        waitUntil(() -> ShadowToast.showedToast("Added"));
        assertEquals(Dashboard.class.getName(), next(a).getComponent().getClassName());
        JSONArray rows = new JSONObject(post("getprofessionalservice.php", "userid", id)).getJSONArray("offers");
        JSONObject row = null;
        for (int i = 0; i < rows.length(); i++)
            if (rows.getJSONObject(i).getString("busid").equals(pref("businessid"))) row = rows.getJSONObject(i);
        assertEquals("Plumbing|Home repairs", row.getString("title") + "|" + row.getString("subtitle"));
        assertTrue(served(row.getString("image")) > 0);
    }

    @Test
    public void addProfessionalChecksFormAndShowsRefusal() throws Exception {
        loginAs(newUser());
        Addprofesstional a = Robolectric.buildActivity(Addprofesstional.class).setup().get();
        a.findViewById(R.id.add).performClick();
        assertEquals("Required|Required|Required", error(a, R.id.title) + "|" + error(a, R.id.subtitle) + "|" + error(a, R.id.des));
        assertEquals("Please select Image", ShadowToast.getTextOfLatestToast());
        type(a, R.id.title, "Tutor");
        type(a, R.id.subtitle, "Maths");
        type(a, R.id.des, "Grades 1-10");
        crop(a, R.id.image);
        a.findViewById(R.id.add).performClick();
        // The form is valid, but a user without a business is refused after the request.
        waitUntil(() -> "Please add your business first".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(next(a));
    }

    @Test
    public void addOfferPostsTheAdWithImage() throws Exception {
        String id = owner();
        Addoffer a = openAddoffer();
        // The city field is filled for the owner and cannot be edited.
        assertFalse(a.findViewById(R.id.city).isEnabled());
        type(a, R.id.adtitle, "Diwali Sale");
        type(a, R.id.adsubtitle, "All lamps");
        type(a, R.id.description, "Up to half off");
        type(a, R.id.maxrepeat, "5");
        type(a, R.id.coinspershare, "3");
        ((Spinner) a.findViewById(R.id.city1)).setSelection(1);
        crop(a, R.id.uploadimage);
        a.findViewById(R.id.Post).performClick();
        waitUntil(() -> "Offer added".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject ad = new JSONObject(post("getmyoffers.php", "userid", id)).getJSONArray("data").getJSONObject(0);
        assertEquals("Diwali Sale|active", ad.getString("advtitle") + "|" + ad.getString("status"));
        assertTrue(served(ad.getString("image")) > 0);
    }

    @Test
    public void addOfferChecksItsForm() throws Exception {
        owner();
        Addoffer a = openAddoffer();
        type(a, R.id.name, "");
        type(a, R.id.coinspershare, "1");
        a.findViewById(R.id.Post).performClick();
        for (int f : new int[]{R.id.name, R.id.adtitle, R.id.adsubtitle, R.id.description, R.id.maxrepeat})
            assertEquals("Required", error(a, f));
        // One coin is below the minimum, and with no city selected all three toasts appear.
        assertTrue(ShadowToast.showedToast("Select Image") && ShadowToast.showedToast("Minimum 2 coins")
                && ShadowToast.showedToast("Please select atleast 1 city"));
        ShadowToast.reset();
        ((Switch) a.findViewById(R.id.glo)).setChecked(true);
        // Turning on the glo switch hides the locations, so no city toast is expected after it.
        assertFalse(a.findViewById(R.id.locations).isShown());
        type(a, R.id.coinspershare, "");
        a.findViewById(R.id.Post).performClick();
        assertEquals("Required", error(a, R.id.coinspershare));
        assertEquals("Select Image", ShadowToast.getTextOfLatestToast());
        // Only one toast appears, so the coins error is shown on the field and no city toast is
        // raised.
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void addOfferWithoutPageDataRefusesToPost() throws Exception {
        String id = loginAs(newUser());
        Addoffer a = Robolectric.buildActivity(Addoffer.class).setup().get();
        // Waits for the city spinner to load before the form is filled by hand.
        waitUntil(() -> ((Spinner) a.findViewById(R.id.city5)).getCount() > 1);
        settle();
        int[] fields = {R.id.name, R.id.city, R.id.number, R.id.adtitle, R.id.adsubtitle, R.id.description, R.id.maxrepeat};
        for (int f : fields) type(a, f, "5");
        type(a, R.id.coinspershare, "3");
        ((Spinner) a.findViewById(R.id.city1)).setSelection(1);
        crop(a, R.id.uploadimage);
        a.findViewById(R.id.Post).performClick();
        // Every field is filled but the user has no business, so the post is refused with a toast
        // and nothing is stored.
        assertEquals("Please try again", ShadowToast.getTextOfLatestToast());
        assertEquals(0, new JSONObject(post("getmyoffers.php", "userid", id)).getJSONArray("data").length());
    }

    @Test
    public void myAdsSwitchDeletesAnAd() throws Exception {
        String id = owner();
        String adId = ad(id, "Diwali Sale");
        MyAds m = Robolectric.buildActivity(MyAds.class).setup().get();
        RecyclerView list = m.findViewById(R.id.list);
        waitUntil(() -> list.getChildCount() == 1);
        Switch s = list.getChildAt(0).findViewById(R.id.switch2);
        assertTrue(s.isChecked() && s.isEnabled());
        s.performClick();
        waitUntil(() -> "Offer deleted".equals(ShadowToast.getTextOfLatestToast()));
        // A deleted ad stays listed with its switch disabled.
        waitUntil(() -> !((Switch) list.getChildAt(0).findViewById(R.id.switch2)).isEnabled());
        assertTrue(post("getmyoffers.php", "userid", id).contains("\"id\":\"" + adId + "\",\"status\":\"deleted\""));
    }

    @Test
    public void myAdsReenablesSwitchInRecycledRow() throws Exception {
        String id = owner();
        for (int i = 0; i < 8; i++) ad(id, "Live " + i);
        // Eight live ads, then eight deleted ones; the newer deleted ads are expected at positions
        // 0 to 7.
        for (int i = 0; i < 8; i++) post("changestatusoffer.php", "id", ad(id, "Gone " + i), "status", "deleted");
        MyAds m = Robolectric.buildActivity(MyAds.class).setup().get();
        RecyclerView list = m.findViewById(R.id.list);
        waitUntil(() -> list.getChildCount() > 0);
        assertFalse(((Switch) list.getChildAt(0).findViewById(R.id.switch2)).isEnabled());
        // Scrolls until position 15 is bound, so the rows checked below have been recycled.
        for (int i = 0; i < 40 && list.findViewHolderForAdapterPosition(15) == null; i++) list.scrollBy(0, 100);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Positions 8 and above hold live ads, so only their switches may be enabled; a
            // recycled row must not keep a disabled state.
            assertEquals(list.getChildAdapterPosition(row) >= 8, row.findViewById(R.id.switch2).isEnabled());
        }
    }

    @Test
    public void inviteUserTogglesBetweenInvitedAndInvite() throws Exception {
        owner();
        String guest = newUser();
        Dashboard d = show(new Allusers());
        GridView grid = d.findViewById(R.id.list);
        waitUntil(() -> grid.getChildCount() > 0);
        // The newly created guest is expected as the first grid cell.
        assertEquals(guest + "|invite", text(grid.getChildAt(0), R.id.name) + "|" + text(grid.getChildAt(0), R.id.invite));
        grid.getChildAt(0).findViewById(R.id.bell).performClick();
        waitUntil(() -> "Subscribed".equals(ShadowToast.getTextOfLatestToast()));
        waitUntil(() -> "invited".equals(text(grid.getChildAt(0), R.id.invite)));
        // The server must now record the guest as subscribed.
        assertTrue(post("getcityusers.php", "id", pref("id"), "offset", "0").contains("\"username\":\"" + guest + "\",\"image\":\"\",\"subs\":\"yes\""));
        grid.getChildAt(0).findViewById(R.id.bell).performClick();
        waitUntil(() -> "Unsubscribed".equals(ShadowToast.getTextOfLatestToast()));
        waitUntil(() -> "invite".equals(text(grid.getChildAt(0), R.id.invite)));
    }

    @Test
    public void cityUsersPageInPlaceAndTheDialogClosesWhenTheServerFails() throws Throwable {
        String city = "Town" + SEQ.incrementAndGet(), me = newUser();
        // Thirteen other users join the town, so the viewer's list holds 13 rows: a first page of
        // 10 and 3 more.
        for (int i = 0; i < 13; i++) post("updatecity.php", "email", newUser() + "@mail.test", "city", city);
        post("updatecity.php", "email", me + "@mail.test", "city", city);
        loginAs(me);
        ShadowInstrumentation.getInstrumentation().setInTouchMode(true); // a finger scrolls it
        Dashboard d = show(new Allusers());
        GridView grid = d.findViewById(R.id.list);
        waitUntil(() -> grid.getChildCount() > 0 && !ShadowDialog.getLatestDialog().isShowing());
        // The list shows one page of 10 rows.
        assertEquals(10, grid.getAdapter().getCount());
        online(false);
        toEnd(grid);
        assertEquals("No Internet", ShadowToast.getTextOfLatestToast());
        online(true);
        toEnd(grid);
        waitUntil(() -> grid.getAdapter().getCount() == 13 && !ShadowDialog.getLatestDialog().isShowing());
        // Paging in place keeps the grid scrolled away from the top.
        assertTrue(grid.getFirstVisiblePosition() > 0);
        // With the server down, the scroll must still open the progress dialog and then close it
        // when the request fails.
        withServerDown(() -> {
            toEnd(grid);
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        });
    }

    @Test
    public void inviteAnsweredAfterTheScreenTurns() throws Exception {
        owner();
        newUser();
        ActivityController<Dashboard> c = Robolectric.buildActivity(Dashboard.class).setup();
        settle();
        c.get().getFragmentManager().beginTransaction().replace(R.id.container, new Allusers()).commit();
        c.get().getFragmentManager().executePendingTransactions();
        GridView grid = c.get().findViewById(R.id.list);
        waitUntil(() -> grid.getChildCount() > 0 && !ShadowDialog.getLatestDialog().isShowing());
        grid.getChildAt(0).findViewById(R.id.bell).performClick();
        // The recreation happens before the invite reply arrives; the test passes if handling it
        // throws nothing.
        c.recreate();
        settle();
    }

    @Test
    public void offerUsersAreListedAndNotified() throws Exception {
        owner();
        String fan = newUser();
        // The fan's user id comes from logging in with the password set equal to the name.
        String fanId = new JSONObject(post("login.php", "username", fan, "password", fan, "token", ""))
                .getJSONArray("data").getJSONObject(0).getString("id");
        post("subscribe.php", "userid", fanId, "businessid", pref("businessid"));
        Dashboard d = show(new BellUserList());
        ListView list = d.findViewById(R.id.list);
        waitUntil(() -> list.getChildCount() == 1);
        // The ousers field shows 1 for the fan.
        assertEquals(fan + "|1", text(list.getChildAt(0), R.id.username) + "|" + text(list.getChildAt(0), R.id.ousers));
        list.getChildAt(0).findViewById(R.id.chat).performClick();
        // The chat button opens chat with the fan's user id under the extra businessid.
        assertEquals(fanId, shadowOf(d).getNextStartedActivity().getStringExtra("businessid"));
        d.findViewById(R.id.button5).performClick();
        waitUntil(() -> "Notification recorded for 1 users".equals(dialogText()));
    }

    @Test
    public void offerUsersShowCountdownAfterNotifying() throws Exception {
        String id = owner();
        // Recording a notification first puts the button into its countdown state.
        post("sendnotifications.php", "id", id, "ids", "");
        Dashboard d = show(new BellUserList());
        TextView button = d.findViewById(R.id.button5);
        // One minute has not passed since notifying, so the countdown reads 23:59 and some
        // seconds.
        waitUntil(() -> button.getText().toString().startsWith("NOTIFY USERS TO VISIT YOUR STORE AFTER : 23:59:"));
        button.performClick();
        // 1440 minutes is the 24-hour wait.
        waitUntil(() -> "You can notify your users again after 1440 minutes".equals(dialogText()));
        // leaving the page stops its countdown, so that it never ends on a detached page
        d.getFragmentManager().beginTransaction().remove(d.getFragmentManager().findFragmentById(R.id.container)).commit();
        d.getFragmentManager().executePendingTransactions();
        // Running the clock 25 hours, past the 24-hour countdown, after the page is removed.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofHours(25));
    }

    @Test
    public void appRequestUploadsBothImagesAndSubmits() throws Exception {
        loginAs(newUser());
        GetAppDetail g = Robolectric.buildActivity(GetAppDetail.class).setup().get();
        int[] fields = {R.id.nameofowner, R.id.nameofstore, R.id.customercareno, R.id.whatsappnumber, R.id.emailid,
                R.id.paymenttype, R.id.transactiontype};
        for (int f : fields) type(g, f, "x" + f);
        crop(g, R.id.storelogo);
        // Each crop here uploads at once and toasts the uploaded name, so the toast count tracks
        // finished uploads.
        waitUntil(() -> ShadowToast.shownToastCount() == 1);
        // The toast text is a file name that the server serves.
        assertTrue(served(ShadowToast.getTextOfLatestToast()) > 0);
        crop(g, R.id.paymentreceipt);
        waitUntil(() -> ShadowToast.shownToastCount() == 2);
        assertTrue(served(ShadowToast.getTextOfLatestToast()) > 0);
        g.findViewById(R.id.submit).performClick();
        waitUntil(() -> "Request submitted successfully".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void appRequestKeepsItsImagesWhenRecreatedDuringACrop() throws Exception {
        loginAs(newUser());
        ActivityController<GetAppDetail> c = Robolectric.buildActivity(GetAppDetail.class).setup();
        crop(c.get(), R.id.storelogo);
        waitUntil(() -> ShadowToast.shownToastCount() == 1);
        // The second crop is started, then the activity is recreated before the result comes back.
        c.get().findViewById(R.id.paymentreceipt).performClick();
        Intent cropIntent = next(c.get());
        GetAppDetail g = c.recreate().get();
        returnCrop(g, cropIntent);
        // The result delivered to the new instance must still upload, giving a second toast.
        waitUntil(() -> ShadowToast.shownToastCount() == 2);
        for (int f : new int[]{R.id.nameofowner, R.id.nameofstore, R.id.customercareno, R.id.whatsappnumber, R.id.emailid,
                R.id.paymenttype, R.id.transactiontype})
            type(g, f, "x" + f);
        g.findViewById(R.id.submit).performClick();
        waitUntil(() -> "Request submitted successfully".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void appRequestChecksItsForm() throws Exception {
        GetAppDetail g = Robolectric.buildActivity(GetAppDetail.class).setup().get();
        g.findViewById(R.id.submit).performClick();
        // With no login and an empty form, every field must be marked as required.
        for (int f : new int[]{R.id.nameofowner, R.id.nameofstore, R.id.customercareno, R.id.whatsappnumber, R.id.emailid,
                R.id.paymenttype, R.id.transactiontype})
            assertEquals("Required", error(g, f));
        assertTrue(ShadowToast.showedToast("Storelogo Required") && ShadowToast.showedToast("Payment Receipt Required"));
        // No dialog shows that nothing was submitted.
        assertNull(ShadowDialog.getLatestDialog());
    }

    /** A new logged-in user with a business stored as pref businessid; returns the user id. */
    static String owner() throws Exception {
        String name = newUser();
        String id = loginAs(name);
        String bid = new JSONObject(post("addbusiness.php", "userid", id, "businessname", name + " Store",
                "city", "Pune", "number", "9800000000")).getString("businessid");
        ctx().getSharedPreferences("pref", Context.MODE_PRIVATE).edit().putString("businessid", bid).commit();
        return id;
    }

    static void addProduct(String userid, String name) {
        // The image field holds five comma-separated slots with only the first set.
        post("addproduct.php", "userid", userid, "businessid", pref("businessid"), "name", name, "productcode", "L1",
                "discription", "Lamp", "category", "Kitchen", "mrp", "300", "off", "10", "type", "New",
                "image", "lamp.jpg,,,,", "freegift", "no", "freedelivery", "no");
    }

    static String ad(String userid, String title) throws Exception {
        post("addoffer.php", "userid", userid, "username", "Shop", "city", "Pune", "advtitle", title, "maxrep", "5",
                "coins", "2", "forall", "Yes", "offeertype", "1");
        // Takes the first row of getmyoffers as the new ad, which relies on that list putting the
        // newest ad first.
        return new JSONObject(post("getmyoffers.php", "userid", userid)).getJSONArray("data").getJSONObject(0).getString("id");
    }

    static JSONArray products(String userid) throws Exception {
        return new JSONObject(post("getproductlist.php", "userid", userid, "busid", pref("businessid"))).getJSONArray("data");
    }

    /** Opens EditProduct the way the app does: "EDIT NOW" on the first row of MyProducts. */
    static EditProduct openEditor() throws Exception {
        Dashboard d = show(new MyProducts());
        ListView list = d.findViewById(R.id.list);
        waitUntil(() -> list.getChildCount() == 1);
        list.getChildAt(0).findViewById(R.id.viewmore).performClick();
        // The started intent carries what EditProduct needs, so it is reused to build the editor.
        return Robolectric.buildActivity(EditProduct.class, shadowOf(d).getNextStartedActivity()).setup().get();
    }

    static Addoffer openAddoffer() throws Exception {
        Addoffer a = Robolectric.buildActivity(Addoffer.class).setup().get();
        // Waits for the business name and the city spinner to load, so tests start from a ready
        // form.
        waitUntil(() -> text(a, R.id.name).endsWith(" Store") && ((Spinner) a.findViewById(R.id.city5)).getCount() > 1);
        return a;
    }

    /** Taps the image button, picks a new JPEG in the cropper it opens and hands the crop back to the screen. */
    static void crop(Activity screen, int button) throws Exception {
        screen.findViewById(button).performClick();
        returnCrop(screen, next(screen));
    }

    /** Runs the cropper the screen asked for with cropIntent, picks a new JPEG in it and hands the crop to the screen. */
    static void returnCrop(Activity screen, Intent cropIntent) throws Exception {
        // The cropper first asks for a source image; that pick request is answered below.
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, cropIntent).setup().get();
        Intent pick = shadowOf(cropper).getNextStartedActivity();
        // A sequence number keeps every picked file name unique.
        File src = new File(ctx().getCacheDir(), "pick" + SEQ.incrementAndGet() + ".jpg");
        // A red 120 by 90 bitmap saved as JPEG at quality 90 gives the cropper a real image to
        // decode.
        Bitmap bm = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
        bm.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(src)) {
            bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(cropper).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(src)));
        // The cropper's result code and intent are passed on unchanged as the screen's result for
        // cropIntent.
        shadowOf(screen).receiveResult(cropIntent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
    }

    /** crop() into an image slot; returns the uploaded name the slot label then shows. */
    static String cropInto(Activity screen, int button, int label) throws Exception {
        // The label text before the crop is kept so the wait can spot the change.
        String before = text(screen, label);
        crop(screen, button);
        // The upload is asynchronous, so the label changes only when it finishes.
        waitUntil(() -> !text(screen, label).equals(before));
        return text(screen, label);
    }

    /** Size of images/<name> as the server serves it. */
    static int served(String name) throws Exception {
        // A missing file makes openStream throw, which fails the calling test.
        try (InputStream in = new URL(ctx().getString(R.string.url) + "images/" + name).openStream()) {
            return in.readAllBytes().length;
        }
    }

    /** The next activity the screen started, skipping the storage permission requests. */
    static Intent next(Activity a) {
        Intent i;
        // The loop ends at null when no more activities were started.
        do i = shadowOf(a).getNextStartedActivity(); while (i != null && i.getComponent() == null);
        return i;
    }

    static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Returns null when no dialog has shown or when the latest one has no points view.
        return d == null || d.findViewById(R.id.points) == null ? null : ((TextView) d.findViewById(R.id.points)).getText().toString();
    }

    static void type(Activity a, int id, String s) {
        ((TextView) a.findViewById(id)).setText(s);
    }

    static String text(Activity a, int id) {
        // Searching the decor view finds the id anywhere in the window.
        return text(a.getWindow().getDecorView(), id);
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static String error(Activity a, int id) {
        // String.valueOf turns a missing error into the text "null", so a field without an error
        // never matches "Required".
        return String.valueOf(((TextView) a.findViewById(id)).getError());
    }
}
