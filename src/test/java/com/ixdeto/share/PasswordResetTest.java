/*
 * Robolectric tests of the password reset flow. The login screen's forgot link leads to
 * ForgotActivity, which requests an OTP and starts ForgotPasswordActivity. That screen sends the
 * OTP and the new password. askOtp walks the first part of the flow; openReset skips straight to
 * the reset screen with a fixed number; type fills the three fields and submits.
 */
package com.ixdeto.share;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.ixdeto.share.activities.ForgotActivity;
import com.ixdeto.share.activities.ForgotPasswordActivity;
import com.ixdeto.share.activities.HomePageActivity;
import com.ixdeto.share.activities.LoginActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PasswordResetTest extends AppTestCase {

    /**
     * The test opens ForgotActivity from the intent the forgot link started, then types the number
     * and submits.
     */
    private ForgotActivity askOtp(String phone) {
        LoginActivity login = open(LoginActivity.class, new Intent());
        login.findViewById(R.id.forgotTv).performClick();
        ForgotActivity forgot = open(ForgotActivity.class, shadowOf(login).getNextStartedActivity());
        ((EditText) forgot.findViewById(R.id.phoneInput)).setText(phone);
        forgot.findViewById(R.id.submitBtn).performClick();
        return forgot;
    }

    private ForgotPasswordActivity openReset() {
        // Passes the number in the phoneNo extra, the same key the reset screen reads when reached
        // through ForgotActivity.
        return open(ForgotPasswordActivity.class, new Intent().putExtra("phoneNo", "9876543210"));
    }

    private void type(ForgotPasswordActivity reset, String otp, String password, String confirm) {
        ((EditText) reset.findViewById(R.id.input_otp)).setText(otp);
        ((EditText) reset.findViewById(R.id.input_password)).setText(password);
        ((EditText) reset.findViewById(R.id.input_repassword)).setText(confirm);
        reset.findViewById(R.id.submit).performClick();
    }

    @Test
    public void otpAndNewPasswordResetThePassword() {
        Intent next = awaitStarted(askOtp("9876543210"));
        assertEquals(ForgotPasswordActivity.class.getName(), next.getComponent().getClassName());
        ForgotPasswordActivity reset = open(ForgotPasswordActivity.class, next);
        // backend.otpSentTo returns the OTP the fake backend issued for this number. The final
        // login with newpw1 proves the backend stored the new password.
        type(reset, backend.otpSentTo("9876543210"), "newpw1", "newpw1");
        assertEquals(LoginActivity.class.getName(), awaitStarted(reset).getComponent().getClassName());

        LoginActivity login = open(LoginActivity.class, new Intent());
        ((EditText) login.findViewById(R.id.phoneInput)).setText("9876543210");
        ((EditText) login.findViewById(R.id.passwordInput)).setText("newpw1");
        login.findViewById(R.id.loginBtn).performClick();
        assertEquals(HomePageActivity.class.getName(), awaitStarted(login).getComponent().getClassName());
    }

    @Test
    public void resendSendsOneNewOtpAndWrongOtpIsRefused() {
        ForgotPasswordActivity reset = openReset();
        View resend = reset.findViewById(R.id.reset);
        resend.performClick();
        // Resending hides the resend control, and the test waits for that before reading the OTP
        // it produced.
        await(() -> resend.getVisibility() == View.GONE);
        String otp = backend.otpSentTo("9876543210");
        assertEquals("OTP sent to your mobile number", ShadowToast.getTextOfLatestToast());

        // Appending "1" makes the OTP one digit longer, so it can never match the one sent.
        type(reset, otp + "1", "newpw1", "newpw1");
        assertEquals("Invalid OTP", awaitToast());
        assertNull(shadowOf(reset).getNextStartedActivity());
    }

    @Test
    public void emptyOrMismatchedFieldsAreCaughtBeforeSending() {
        // The checks run in this order: OTP present, password present, password length 4 to 8,
        // confirmation present, and the two passwords equal. "1234" is never compared to a real
        // OTP because validation stops before sending.
        String[][] cases = {
                {"", "newpw1", "newpw1", "Please enter OTP"},
                {"1234", "", "newpw1", "please enter password"},
                {"1234", "abc", "abc", "password must be between 4-8 characters"},
                {"1234", "newpw1", "", "please enter confirm password"},
                {"1234", "newpw1", "newpw2", "password and confirm password must be same"}};
        for (String[] c : cases) {
            ShadowToast.reset();
            ForgotPasswordActivity reset = openReset();
            type(reset, c[0], c[1], c[2]);
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
            assertTrue(reset.findViewById(R.id.submit).isEnabled());
        }
    }

    @Test
    public void unregisteredNumberShowsBackendMessage() {
        ForgotActivity forgot = askOtp("9000000000");
        assertEquals("Mobile number is not registered", awaitToast());
        assertNull(shadowOf(forgot).getNextStartedActivity());
    }
}
