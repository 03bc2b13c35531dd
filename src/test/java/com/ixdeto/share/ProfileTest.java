/*
 * Robolectric tests of ProfileUpdateActivity. A stored profile opens read-only until the edit link
 * is clicked. Saving writes the new email and number to preferences and to the backend. A profile
 * flagged "0" opens ready to edit and rejects bad input before sending.
 */
package com.ixdeto.share;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.ixdeto.share.activities.HomePageActivity;
import com.ixdeto.share.activities.LoginActivity;
import com.ixdeto.share.activities.ProfileUpdateActivity;
import com.ixdeto.share.utils.Constants;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ProfileTest extends AppTestCase {

    @Test
    public void showsStoredProfileAndSavesAnEdit() {
        logIn("CUST1001", "9876543210", "asha@example.com");
        ProfileUpdateActivity profile = open(ProfileUpdateActivity.class, new Intent());
        EditText email = profile.findViewById(R.id.input_email);
        // The field named input_addressLine1 holds the mobile number.
        EditText phone = profile.findViewById(R.id.input_addressLine1);
        assertEquals("asha@example.com", email.getText().toString());
        assertEquals("9876543210", phone.getText().toString());
        assertFalse(email.isEnabled() || phone.isEnabled());

        profile.findViewById(R.id.editTv).performClick();
        assertTrue(email.isEnabled() && phone.isEnabled());
        email.setText("asha@new.example.com");
        phone.setText("9988776655");
        // After saving, the email field goes read-only again. The later login with the new number
        // and the old password proves the backend saved the change.
        profile.findViewById(R.id.submit).performClick();
        assertEquals("Profile updated", awaitToast());
        assertEquals("asha@new.example.com", preferences.getPrefValue(Constants.email_id));
        assertEquals("9988776655", preferences.getPrefValue(Constants.mobile_no));
        assertFalse(email.isEnabled());

        LoginActivity login = open(LoginActivity.class, new Intent());
        ((EditText) login.findViewById(R.id.phoneInput)).setText("9988776655");
        ((EditText) login.findViewById(R.id.passwordInput)).setText("pass123");
        login.findViewById(R.id.loginBtn).performClick();
        assertEquals(HomePageActivity.class.getName(), awaitStarted(login).getComponent().getClassName());
    }

    @Test
    public void profileZeroOpensInEditModeAndBadFieldsAreCaught() {
        logIn("CUST1002", "9123456780", "");
        // The profile preference "0" makes the screen hide the edit link and show submit at once.
        preferences.setPrefValue(Constants.profile, "0");
        ProfileUpdateActivity profile = open(ProfileUpdateActivity.class, new Intent());
        assertEquals(View.GONE, profile.findViewById(R.id.editTv).getVisibility());
        View submit = profile.findViewById(R.id.submit);
        assertEquals(View.VISIBLE, submit.getVisibility());
        // The same activity is reused across cases. Email is checked first: empty, then "ravi@" as
        // malformed. Then the number: empty, nine digits, starting with 6, or "+91" with ten
        // digits, since no prefix is stripped here, unlike the contact import.
        String[][] cases = {
                {"", "9123456780", "Please enter email"},
                {"ravi@", "9123456780", "Please enter valid email"},
                {"ravi@example.com", "", "Please enter mobile no"},
                {"ravi@example.com", "912345678", "Please valid enter mobile no"},
                {"ravi@example.com", "6123456780", "Please valid enter mobile no"},
                {"ravi@example.com", "+919123456780", "Please valid enter mobile no"}};
        for (String[] c : cases) {
            ShadowToast.reset();
            ((EditText) profile.findViewById(R.id.input_email)).setText(c[0]);
            ((EditText) profile.findViewById(R.id.input_addressLine1)).setText(c[1]);
            submit.performClick();
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
            assertTrue(submit.isEnabled());
        }
    }
}
