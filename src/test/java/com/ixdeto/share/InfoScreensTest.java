/*
 * Opens the privacy policy and the disclaimer from the profile screen's menu by starting each
 * captured intent. It checks that each screen shows its string resource as plain text, with the
 * HTML markup rendered away. Both screens use the same privacyTv view id.
 */
package com.ixdeto.share;

import android.content.Intent;
import android.text.Html;
import android.widget.TextView;

import com.ixdeto.share.activities.DisclaimerActivity;
import com.ixdeto.share.activities.PrivacyPolicyActivity;
import com.ixdeto.share.activities.ProfileUpdateActivity;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class InfoScreensTest extends AppTestCase {

    @Test
    public void privacyPolicyAndDisclaimerShowTheirTexts() {
        logIn("CUST1001", "9876543210", "asha@example.com");
        ProfileUpdateActivity profile = open(ProfileUpdateActivity.class, new Intent());
        profile.onOptionsItemSelected(new RoboMenuItem(R.id.action_privacy));
        // The menu click only records an intent, so the test opens the activity from it to inspect
        // the screen.
        TextView text = open(PrivacyPolicyActivity.class, shadowOf(profile).getNextStartedActivity())
                .findViewById(R.id.privacyTv);
        assertEquals(Html.fromHtml(app.getString(R.string.privacy_policy)).toString(), text.getText().toString());

        profile.onOptionsItemSelected(new RoboMenuItem(R.id.action_disclaimer));
        text = open(DisclaimerActivity.class, shadowOf(profile).getNextStartedActivity()).findViewById(R.id.privacyTv);
        assertEquals(Html.fromHtml(app.getString(R.string.disclaimer)).toString(), text.getText().toString());
    }
}
