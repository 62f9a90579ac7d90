package com.calvilor.lmarket;

import android.app.Activity;
import android.content.Intent;
import org.junit.Test;
import org.robolectric.Robolectric;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import static org.robolectric.Shadows.shadowOf;

public class ProbeATest extends AppTest {
    @Test
    public void probe() throws Exception {
        user_signup s = Robolectric.buildActivity(user_signup.class, new Intent(ctx(), user_signup.class)
                .putExtra("country", "91").putExtra("countryname", "India").putExtra("id", "101")).setup().get();
        Intent next = shadowOf(s).getNextStartedActivity();
        System.out.println("NEXT " + next + " " + (next == null ? "" : next.getExtras()));
        waitUntil(() -> s.spinner.getAdapter() != null && s.spinner.getAdapter().getCount() > 1);
        System.out.println("SPIN " + s.spinner.getAdapter().getCount() + " " + s.spinner.getSelectedItem());
        System.out.println("SCREEN " + screen(s));
        GoogleSignInAccount acc = GoogleSignInAccount.zaa("{\"id\":\"1\",\"email\":\"g@mail.test\",\"displayName\":\"G Name\",\"expirationTime\":\"9999999999\",\"grantedScopes\":[],\"obfuscatedIdentifier\":\"x\"}");
        System.out.println("ACC " + acc.getEmail() + " " + acc.getDisplayName());
        shadowOf(s).receiveResult(next, Activity.RESULT_CANCELED, null);
        System.out.println("SCREEN2 " + screen(s));
        GoogleLogin g = Robolectric.buildActivity(GoogleLogin.class).setup().get();
        g.findViewById(R.id.signin).performClick();
        Intent n2 = shadowOf(g).getNextStartedActivity();
        System.out.println("NEXT2 " + n2);
        try { shadowOf(g).receiveResult(n2, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", acc)); } catch (IllegalStateException e) { System.out.println("ISE " + e); }
        waitUntil(() -> pref("id") != null);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        System.out.println("G id " + pref("id") + " " + pref("name") + " latest dialog " + org.robolectric.shadows.ShadowDialog.getLatestDialog() + " alert " + org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog());
        android.app.AlertDialog a = (android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("ALERT " + texts(a.getWindow().getDecorView()) + " done enabled " + a.findViewById(R.id.done).isEnabled());
    }
}
