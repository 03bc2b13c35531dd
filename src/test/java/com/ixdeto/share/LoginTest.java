/*
 * Robolectric tests of LoginActivity against the fake backend. They cover a successful login and
 * the preferences it writes, a backend rejection, and the input checks that run before any
 * request. Each call to login opens a fresh activity, types both fields and clicks the button.
 */
package com.ixdeto.share;

import android.content.Intent;
import android.widget.EditText;

import com.ixdeto.share.activities.HomePageActivity;
import com.ixdeto.share.activities.LoginActivity;
import com.ixdeto.share.utils.Constants;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AppTestCase {

    private LoginActivity login(String phone, String password) {
        LoginActivity login = open(LoginActivity.class, new Intent());
        ((EditText) login.findViewById(R.id.phoneInput)).setText(phone);
        ((EditText) login.findViewById(R.id.passwordInput)).setText(password);
        login.findViewById(R.id.loginBtn).performClick();
        return login;
    }

    @Test
    public void rightPasswordStoresAccountAndOpensHomeAsNewTask() {
        Intent home = awaitStarted(login("9876543210", "pass123"));
        assertEquals(HomePageActivity.class.getName(), home.getComponent().getClassName());
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        // Only these two flags are required here, so any other flags on the intent are masked off.
        assertEquals(flags, home.getFlags() & flags);
        assertEquals("CUST1001", preferences.getPrefValue(Constants.consumer_id));
        assertEquals("9876543210", preferences.getPrefValue(Constants.mobile_no));
        assertEquals("asha@example.com", preferences.getPrefValue(Constants.email_id));
        // The profile preference is "1" for an account with an email, and "0" for the email-less
        // CUST1002 below.
        assertEquals("1", preferences.getPrefValue(Constants.profile));
    }

    @Test
    public void accountWithoutEmailStoresProfileZero() {
        awaitStarted(login("9123456780", "secret1"));
        assertEquals("CUST1002", preferences.getPrefValue(Constants.consumer_id));
        assertEquals("0", preferences.getPrefValue(Constants.profile));
    }

    @Test
    public void wrongPasswordShowsBackendMessage() {
        LoginActivity login = login("9876543210", "wrong12");
        assertEquals("Invalid mobile number or password", awaitToast());
        assertTrue(login.findViewById(R.id.loginBtn).isEnabled());
        assertNull(shadowOf(login).getNextStartedActivity());
        // A rejected login leaves consumer_id empty and re-enables the button so the user can
        // retry.
        assertEquals("", preferences.getPrefValue(Constants.consumer_id));
    }

    @Test
    public void badNumberOrPasswordIsCaughtBeforeSending() {
        // In order, the cases cover: an empty number, nine digits, a ten-digit number starting
        // with 6, an empty password, and passwords of three and nine characters. Lengths 4 to 8
        // pass.
        String[][] cases = {
                {"", "pass123", "Please enter mobile no"},
                {"987654321", "pass123", "Please valid enter mobile no"},
                {"6876543210", "pass123", "Please valid enter mobile no"},
                {"9876543210", "", "please enter password"},
                {"9876543210", "abc", "password must be between 4-8 characters"},
                {"9876543210", "pass12345", "password must be between 4-8 characters"}};
        for (String[] c : cases) {
            // Toasts are cleared per case, and the check runs right after the click with no wait,
            // so these errors are shown synchronously before any request.
            ShadowToast.reset();
            LoginActivity login = login(c[0], c[1]);
            // Each case's input is passed as the assertion message, which names the failing case.
            assertEquals(c[0] + "/" + c[1], c[2], ShadowToast.getTextOfLatestToast());
            assertTrue(login.findViewById(R.id.loginBtn).isEnabled());
        }
    }
}
