/*
 * Drives the account screens and the push services under Robolectric against the server named by
 * R.string.url. It then checks what a user would see: toasts, field errors, dialog text,
 * notifications, the "pref" shared preferences and the next activity each screen starts. Server
 * and background work finish asynchronously, so steps wait with waitUntil before asserting. The
 * private helpers open the activity a screen started, fill fields, pick spinner items, close the
 * Google sign-in picker and read errors and dialogs. SEQ and newUser give each test its own names,
 * and signOut, loginAs and direct pref edits set up the stored account between steps.
 */
package com.calvilor.lmarket;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProxySelector;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountTest extends AppTest {
    @Test
    public void loginStoresTheAccountAndOpensReferCodeScreen() throws Exception {
        String name = newUser();
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) login.findViewById(R.id.username)).setText(name + "@mail.test");
        ((EditText) login.findViewById(R.id.password)).setText(name);
        login.findViewById(R.id.signin).performClick();
        waitUntil(() -> pref("id") != null);
        assertEquals(name, pref("username"));
        // getNextStartedActivity removes the intent it returns, so each start can be read only
        // once.
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(Refercodeverification.class.getName(), next.getComponent().getClassName());
    }

    /** Starts the activity the given one asked for, with its intent. */
    private static <T extends Activity> T open(Activity from, Class<T> c) {
        // Pops the last start request, checks its target and builds the activity from that very
        // intent so its extras arrive; setup runs the lifecycle through resume.
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(c.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(c, i).setup().get();
    }

    private static void type(Activity a, int id, String s) {
        ((TextView) a.findViewById(id)).setText(s);
    }

    private static void select(Spinner s, String item) {
        // Compares each adapter item with equals, so items must be equal strings. With several
        // matches the last one wins; with none, the selection is unchanged and the assert fails.
        for (int i = 0; i < s.getAdapter().getCount(); i++) if (item.equals(s.getAdapter().getItem(i))) s.setSelection(i);
        assertEquals(item, s.getSelectedItem());
    }

    private static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Null when there is no dialog or it lacks R.id.points, so waitUntil keeps polling instead
        // of throwing.
        View v = d == null ? null : d.findViewById(R.id.points);
        return v == null ? null : ((TextView) v).getText().toString();
    }

    private static String error(Activity a, int id) {
        CharSequence e = ((TextView) a.findViewById(id)).getError();
        return e == null ? null : e.toString();
    }

    /** Sign-up screen for India with the Google picker closed and the cities loaded. */
    private static user_signup signupScreen() throws Exception {
        // Builds the screen directly from an intent carrying the country extras, skipping Login
        // and the country picker.
        user_signup s = Robolectric.buildActivity(user_signup.class, new Intent(ctx(), user_signup.class)
                .putExtra("country", "91").putExtra("countryname", "India").putExtra("id", "101")).setup().get();
        closePicker(s);
        return s;
    }

    private static void closePicker(user_signup s) throws Exception {
        Intent picker = shadowOf(s).getNextStartedActivity();
        // Creating the screen starts Google sign-in at once. Asserting the action catches any
        // other start, and a RESULT_CANCELED reply leaves the plain form.
        assertEquals("com.google.android.gms.auth.GOOGLE_SIGN_IN", picker.getAction());
        shadowOf(s).receiveResult(picker, Activity.RESULT_CANCELED, null);
        // The city list arrives from the server after creation, so the spinner has no adapter
        // until then.
        waitUntil(() -> s.spinner.getAdapter() != null);
    }

    /** GoogleLogin after the Google account (as Play services returns it) has arrived. */
    private static GoogleLogin googleSignIn(String email, String name) throws Exception {
        GoogleLogin g = Robolectric.buildActivity(GoogleLogin.class).setup().get();
        g.findViewById(R.id.signin).performClick();
        Intent picker = shadowOf(g).getNextStartedActivity();
        assertEquals("com.google.android.gms.auth.GOOGLE_SIGN_IN", picker.getAction());
        // The email and display name are the values under test; the identifier is derived from the
        // email, so each address gets a distinct one.
        GoogleSignInAccount account = GoogleSignInAccount.zaa(new JSONObject().put("email", email).put("displayName", name)
                .put("expirationTime", "9999999999").put("grantedScopes", new JSONArray()).put("obfuscatedIdentifier", "id" + email).toString());
        try {
            // Pinning the exception's message lets only that one IllegalStateException pass; any
            // other still fails the test.
            shadowOf(g).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", account));
        } catch (IllegalStateException e) { // the Google sign-out that follows needs Play services, absent here
            assertEquals("GoogleApiClient is not connected yet.", e.getMessage());
        }
        return g;
    }

    /** GoogleLogin's city dialog (Play services' own "missing" dialog may show after it). */
    private static AlertDialog cityDialog() throws Exception {
        // A one-slot array because a lambda can only capture effectively final locals. It ends up
        // holding the last still-showing dialog that has a Done view, which need not be the latest
        // dialog.
        final AlertDialog[] city = {null};
        waitUntil(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing() && d.findViewById(R.id.done) != null) city[0] = (AlertDialog) d;
            return city[0] != null;
        });
        return city[0];
    }

    private static void signOut() {
        // commit writes synchronously, so the next screen built sees no stored account; the whole
        // file is cleared, not just the id.
        ctx().getSharedPreferences("pref", Context.MODE_PRIVATE).edit().clear().commit();
    }

    @Test
    public void signUpFromLoginLinkThroughCountryChoiceLogsTheNewUserIn() throws Exception {
        // SEQ keeps this name distinct from the names used by other tests.
        String name = "new" + SEQ.incrementAndGet();
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        login.findViewById(R.id.textView3).performClick();
        Countryselectspinner countries = open(login, Countryselectspinner.class);
        select(countries.spinner, "United Kingdom");
        countries.findViewById(R.id.next).performClick();
        user_signup s = open(countries, user_signup.class);
        closePicker(s);
        // Choosing the United Kingdom carries the dialling code 44 into the form, and the stored
        // mobile below gets it as a prefix: 44 + 7700900123.
        assertEquals("44", ((TextView) s.findViewById(R.id.countrycode)).getText().toString());
        type(s, R.id.rname, "New Person");
        type(s, R.id.username, name);
        // The email is typed in capitals with a mixed-case domain, yet the stored email below is
        // all lower case.
        type(s, R.id.remail, name.toUpperCase() + "@Mail.test");
        type(s, R.id.rmobile, "7700900123");
        type(s, R.id.rpass, "pw" + name);
        select(s.spinner, "London,England");
        s.checkbox.setChecked(true);
        s.signup.performClick();
        waitUntil(() -> "welcome".equals(ShadowToast.getTextOfLatestToast()));
        // After the welcome toast, sign-up opens Login, which signs the new user in without any
        // click, so the test only waits for the stored id.
        Login auto = open(s, Login.class);
        waitUntil(() -> pref("id") != null);
        assertEquals(name + "@mail.test", pref("email"));
        assertEquals("447700900123", pref("mobile"));
        assertEquals("London,England", pref("city"));
        assertEquals("United Kingdom", pref("country"));
        assertEquals("230", pref("countryid"));
        assertEquals(Refercodeverification.class.getName(), shadowOf(auto).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void signUpChecksTermsEmailAndEveryField() throws Exception {
        // An existing account whose username and email are reused below to trigger the duplicate
        // errors.
        String taken = newUser();
        user_signup s = signupScreen();
        s.signup.performClick();
        assertEquals("Please Select Terms And Condition", ShadowToast.getTextOfLatestToast());
        s.checkbox.setChecked(true);
        s.signup.performClick();
        // With the box ticked and the form still empty, sign-up opens Google sign-in again.
        // Reading the intent here also clears it, so the final null check sees only later starts.
        assertEquals("com.google.android.gms.auth.GOOGLE_SIGN_IN", shadowOf(s).getNextStartedActivity().getAction());
        type(s, R.id.remail, "not-an-email");
        type(s, R.id.username, taken);
        s.signup.performClick();
        // The checks finish asynchronously, so the test waits for the email error before reading
        // the other errors and the city toast.
        waitUntil(() -> error(s, R.id.remail) != null);
        assertEquals("Enter Valid Email", error(s, R.id.remail));
        assertEquals("Already Exists", error(s, R.id.username));
        for (int id : new int[]{R.id.rname, R.id.rmobile, R.id.rpass}) assertEquals("Required", error(s, id));
        assertEquals("Please select your city", ShadowToast.getTextOfLatestToast());
        // The taken email typed in capitals is still reported as existing, so the duplicate check
        // does not depend on case.
        type(s, R.id.remail, taken.toUpperCase() + "@mail.test");
        type(s, R.id.username, "free" + SEQ.incrementAndGet());
        type(s, R.id.rname, "A");
        type(s, R.id.rmobile, "9800000001");
        type(s, R.id.rpass, "pw");
        select(s.spinner, "Pune,Maharashtra");
        s.signup.performClick();
        waitUntil(() -> "Already Exists".equals(error(s, R.id.remail)));
        assertNull(shadowOf(s).getNextStartedActivity());
    }

    @Test
    public void signUpSurvivesALostCheckReplyAndLoadsTheCitiesMissedOffline() throws Exception {
        user_signup s = signupScreen();
        s.checkbox.setChecked(true);
        type(s, R.id.remail, "lost@mail.test");
        ProxySelector direct = failRequests(); // the check's reply is lost, as when the network drops
        try {
            s.signup.performClick();
            // Even with the check's reply lost, the click still reaches the field checks, as the
            // Required error on the name shows.
            waitUntil(() -> "Required".equals(error(s, R.id.rname)));
        } finally {
            // Restored in finally, so a timed-out wait doesn't leave later requests failing.
            ProxySelector.setDefault(direct);
        }

        // Offline, the second screen cannot load its cities, so closePicker's wait for the spinner
        // adapter would never end; the picker is cancelled by hand instead.
        online(false);
        user_signup late = Robolectric.buildActivity(user_signup.class, new Intent(ctx(), user_signup.class)
                .putExtra("country", "91").putExtra("countryname", "India").putExtra("id", "101")).setup().get();
        shadowOf(late).receiveResult(shadowOf(late).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        online(true);
        String name = "late" + SEQ.incrementAndGet();
        type(late, R.id.rname, "Late Person");
        type(late, R.id.username, name);
        type(late, R.id.remail, name + "@mail.test");
        type(late, R.id.rmobile, "9800000002");
        type(late, R.id.rpass, "pw");
        late.checkbox.setChecked(true);
        late.signup.performClick();
        // Back online, pressing sign-up fetches the missing cities and then asks for a city,
        // because none was chosen.
        waitUntil(() -> late.spinner.getAdapter() != null);
        assertEquals("Please select your city", ShadowToast.getTextOfLatestToast());
        select(late.spinner, "Pune,Maharashtra");
        late.signup.performClick();
        waitUntil(() -> "welcome".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void loginFailureShowsTheErrorAndAStoredAccountSkipsLogin() throws Exception {
        String name = newUser();
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        type(login, R.id.username, name);
        type(login, R.id.password, "wrong");
        login.findViewById(R.id.signin).performClick();
        // A failed login shows the error view and neither stores an id nor opens a screen.
        waitUntil(() -> login.findViewById(R.id.error).getVisibility() == View.VISIBLE);
        assertNull(pref("id"));
        assertNull(shadowOf(login).getNextStartedActivity());
        // With an account stored, a new Login goes straight to Dashboard and finishes itself.
        loginAs(name);
        Login again = Robolectric.buildActivity(Login.class).setup().get();
        assertEquals(Dashboard.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    @Test
    public void googleSignInAsksTheCityOnlyTheFirstTime() throws Exception {
        String email = "g" + SEQ.incrementAndGet() + "@mail.test";
        GoogleLogin g = googleSignIn(email, "Gee Person");
        AlertDialog city = cityDialog();
        assertEquals(email, pref("email"));
        ((CheckBox) city.findViewById(R.id.checkbox)).setChecked(true);
        select((Spinner) city.findViewById(R.id.spinner), "Surat,Gujarat");
        city.findViewById(R.id.done).performClick();
        // peek leaves the intent queued, so polling with it doesn't lose the start that
        // getNextStartedActivity reads next.
        waitUntil(() -> shadowOf(g).peekNextStartedActivity() != null);
        assertEquals(Refercodeverification.class.getName(), shadowOf(g).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Surat,Gujarat", pref("city"));
        // With prefs cleared and the same email signing in again, no city dialog appears, yet the
        // city pref returns, so it comes back from the existing account.
        signOut();
        GoogleLogin again = googleSignIn(email, "Gee Person");
        waitUntil(() -> shadowOf(again).peekNextStartedActivity() != null);
        assertEquals(Refercodeverification.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Surat,Gujarat", pref("city"));
        assertTrue(again.isFinishing());
    }

    @Test
    public void googleCityDialogNeedsTickAndCityAndAnAccountWithoutEmailFails() throws Exception {
        googleSignIn("g" + SEQ.incrementAndGet() + "@mail.test", "Gee");
        AlertDialog city = cityDialog();
        View done = city.findViewById(R.id.done);
        CheckBox tick = city.findViewById(R.id.checkbox);
        // Done stays disabled until the terms tick; ticking without a city gives a toast and keeps
        // the dialog open.
        assertFalse(done.isEnabled());
        tick.setChecked(true);
        done.performClick();
        assertEquals("Please select city", ShadowToast.getTextOfLatestToast());
        assertTrue(city.isShowing());
        tick.setChecked(false);
        assertFalse(done.isEnabled());
        signOut();
        // An account with an empty email fails with a toast and stores nothing.
        googleSignIn("", "Nobody");
        waitUntil(() -> "failed".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(pref("id"));
        // A stored account makes GoogleLogin skip sign-in and open Dashboard on creation.
        loginAs(newUser());
        GoogleLogin in = Robolectric.buildActivity(GoogleLogin.class).setup().get();
        assertEquals(Dashboard.class.getName(), shadowOf(in).getNextStartedActivity().getComponent().getClassName());
        assertTrue(in.isFinishing());
    }

    @Test
    public void forgottenPasswordFromLoginIsRequestedForAKnownEmail() throws Exception {
        String name = newUser();
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        login.findViewById(R.id.forgot).performClick();
        Forgetpassword f = open(login, Forgetpassword.class);
        type(f, R.id.email, name + "@mail.test");
        f.findViewById(R.id.button3).performClick();
        // Waits for any toast, then checks its text, so a wrong message fails at once instead of
        // timing out.
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Password reset request received", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, f.findViewById(R.id.error).getVisibility());
    }

    @Test
    public void forgottenPasswordForAnUnknownEmailShowsTheError() throws Exception {
        Forgetpassword f = Robolectric.buildActivity(Forgetpassword.class).setup().get();
        type(f, R.id.email, "nobody" + SEQ.incrementAndGet() + "@mail.test");
        f.findViewById(R.id.button3).performClick();
        waitUntil(() -> f.findViewById(R.id.error).getVisibility() == View.VISIBLE);
        // Robolectric resets recorded toasts between tests, so a null here means this request
        // raised no toast at all.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void friendsReferCodeIsVerifiedAndOpensDashboard() throws Exception {
        String friend = newUser();
        // The friend's refer code is read straight from the server's login reply, in the first
        // entry of its data array.
        String code = new JSONObject(post("login.php", "username", friend, "password", friend, "token", ""))
                .getJSONArray("data").getJSONObject(0).getString("refercode");
        String me = newUser();
        loginAs(me);
        Refercodeverification r = Robolectric.buildActivity(Refercodeverification.class).setup().get();
        type(r, R.id.refercode, code);
        r.findViewById(R.id.button2).performClick();
        // referdone becomes yes locally once the code is accepted, and the later login reply shows
        // the server recorded it too.
        waitUntil(() -> "yes".equals(pref("referdone")));
        assertEquals(Dashboard.class.getName(), shadowOf(r).getNextStartedActivity().getComponent().getClassName());
        assertEquals("yes", new JSONObject(post("login.php", "username", me, "password", me, "token", ""))
                .getJSONArray("data").getJSONObject(0).getString("referdone"));
    }

    @Test
    public void referCodeRefusesOwnAndInvalidCodesReportsServerErrorAndCanBeSkipped() throws Exception {
        loginAs(newUser());
        Refercodeverification r = Robolectric.buildActivity(Refercodeverification.class).setup().get();
        type(r, R.id.refercode, pref("refercode"));
        r.findViewById(R.id.button2).performClick();
        // The user's own code is refused with a toast before any result dialog appears.
        assertEquals("You cant use your own code", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        type(r, R.id.refercode, "NOCODE");
        r.findViewById(R.id.button2).performClick();
        // Verdicts on a code appear as text in the dialog's R.id.points view.
        waitUntil(() -> "Code is Not Valid".equals(dialogText()));
        // Without a stored id, the same check is reported as Error with Server, and referdone
        // stays unset.
        ctx().getSharedPreferences("pref", Context.MODE_PRIVATE).edit().remove("id").commit();
        r.findViewById(R.id.button2).performClick();
        waitUntil(() -> "Error with Server".equals(dialogText()));
        assertNull(pref("referdone"));
        r.findViewById(R.id.textView18).performClick();
        assertEquals(Dashboard.class.getName(), shadowOf(r).getNextStartedActivity().getComponent().getClassName());
        assertTrue(r.isFinishing());
    }

    private static RemoteMessage message(String... kv) {
        Map<String, String> data = new HashMap<>();
        // Arguments alternate key and value; an odd count throws ArrayIndexOutOfBoundsException on
        // the last key.
        for (int i = 0; i < kv.length; i += 2) data.put(kv[i], kv[i + 1]);
        return new RemoteMessage(data);
    }

    private static String title(Notification n) {
        // String.valueOf turns a missing extra into "null", so a missing title fails an equality
        // check instead of throwing.
        return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE));
    }

    private static String text(Notification n) {
        return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    private static NotificationManager notifications() {
        return (NotificationManager) ctx().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void pushTokenIsKeptAndAChatMessageBecomesANotification() throws Exception {
        // Starting the token service stores the current Firebase token in the DeviceToken prefs.
        Robolectric.buildService(MyFirebaseInstanceIdService.class).create().startCommand(0, 1);
        assertEquals(FirebaseInstanceId.getInstance().getToken(),
                ctx().getSharedPreferences("DeviceToken", Context.MODE_PRIVATE).getString("token", null));
        final int[] broadcasts = {0};
        // Counts local broadcasts of your_action, which a chat message must send exactly once.
        LocalBroadcastManager.getInstance(ctx()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts[0]++;
            }
        }, new IntentFilter("your_action"));
        Robolectric.setupService(MyFirebaseMessagingService.class)
                .onMessageReceived(message("type", "chat", "id", "42", "name", "Asha", "message", "Is it in stock?"));
        waitUntil(() -> broadcasts[0] == 1);
        Notification n = shadowOf(notifications()).getAllNotifications().get(0);
        assertEquals("Asha", title(n));
        assertEquals("Is it in stock?", text(n));
        // The tap intent opens the chat with the sender's id as businessid and their name.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(Chatwithowner.class.getName(), tap.getComponent().getClassName());
        assertEquals("42", tap.getStringExtra("businessid"));
        assertEquals("Asha", tap.getStringExtra("name"));
        // The second message arrives a second later. The loop then checks that each notification's
        // tap intent carries its own sender's name, and the count shows the second did not replace
        // the first.
        Thread.sleep(1000);
        Robolectric.setupService(MyFirebaseMessagingService.class) // a message without a type is a chat message too
                .onMessageReceived(message("id", "43", "name", "Ravi", "message", "Hello"));
        for (Notification each : shadowOf(notifications()).getAllNotifications())
            assertEquals(title(each), shadowOf(each.contentIntent).getSavedIntent().getStringExtra("name"));
        assertEquals(2, shadowOf(notifications()).getAllNotifications().size());
    }

    /** Uploads a small PNG as the app does (multipart field profile) and returns the served name. */
    private static String upload() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        HttpURLConnection c = (HttpURLConnection) new URL(ctx().getString(R.string.url) + "uploadimage.php").openConnection();
        // Requesting output makes HttpURLConnection send a POST; the body is hand-built multipart
        // with the boundary XxX.
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=XxX");
        // Closing the stream through try-with-resources finishes the body before the reply is
        // read.
        try (OutputStream o = c.getOutputStream()) {
            o.write("--XxX\r\nContent-Disposition: form-data; name=\"profile\"; filename=\"push.png\"\r\n\r\n".getBytes());
            o.write(png.toByteArray());
            o.write("\r\n--XxX--\r\n".getBytes());
        }
        // Scanner.next returns the reply's first whitespace-free token, which is taken as the
        // stored file name.
        return new Scanner(c.getInputStream()).next();
    }

    @Test
    public void productPushShowsTheFirstImageAndOpensTheBusiness() throws Exception {
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        service.onMessageReceived(message("type", "product", "busid", "7", "title", "New offer", "message", "Half price", "image", "missing.png"));
        // With only a missing image, no notification is posted at all.
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
        service.onMessageReceived(message("type", "product", "busid", "7", "title", "New offer", "message", "Half price",
                "image", upload() + ",missing.png"));
        Notification n = shadowOf(notifications()).getNotification(1);
        assertEquals("New offer", title(n));
        assertEquals("Half price", text(n));
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(Dashboard.class.getName(), tap.getComponent().getClassName());
        assertEquals("7", tap.getStringExtra("busid"));
        service.onMessageReceived(message("type", "product", "busid", "8", "title", "Next offer", "message", "Free gift", "image", upload()));
        // A later product push reuses id 1, so notification 1 now carries the new busid 8.
        assertEquals("8", shadowOf(shadowOf(notifications()).getNotification(1).contentIntent).getSavedIntent().getStringExtra("busid"));
    }
}
