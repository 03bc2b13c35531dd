/*
 * Checks where the splash screen goes: to LoginActivity with no stored account, finishing itself,
 * and to HomePageActivity once an account is stored.
 */
package com.ixdeto.share;

import android.content.Intent;

import com.ixdeto.share.activities.HomePageActivity;
import com.ixdeto.share.activities.LoginActivity;
import com.ixdeto.share.activities.Splash_Activity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class LaunchTest extends AppTestCase {

    @Test
    public void opensLoginWhenLoggedOutAndHomeWhenLoggedIn() {
        Splash_Activity splash = open(Splash_Activity.class, new Intent());
        // The next screen is started asynchronously, so the test waits for it with awaitStarted.
        Intent next = awaitStarted(splash);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        logIn("CUST1001", "9876543210", "asha@example.com");
        splash = open(Splash_Activity.class, new Intent());
        assertEquals(HomePageActivity.class.getName(), awaitStarted(splash).getComponent().getClassName());
    }
}
