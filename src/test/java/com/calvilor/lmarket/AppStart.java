package com.calvilor.lmarket;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertTrue;

/** Starts the launcher activity against the server replacement and prints what its screen shows (README's start). */
public class AppStart extends AppTest {
    @Test
    public void launcherShowsLogin() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        String shown = screen(login);
        System.out.println("Login screen shows:\n" + shown);
        assertTrue(login.findViewById(R.id.signin).isShown());
    }
}
