package com.calvilor.lmarket;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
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
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(Refercodeverification.class.getName(), next.getComponent().getClassName());
    }
}
