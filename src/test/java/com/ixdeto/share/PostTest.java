/*
 * Robolectric tests of PostActivity, which receives shared text through ACTION_SEND and posts it
 * to stored contacts who use the app. share stores an app icon, name and package in preferences,
 * adds the given numbers as installed contacts and opens the activity. The text field lets a test
 * change the shared text before calling share.
 */
package com.ixdeto.share;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.Base64;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdeto.share.activities.PostActivity;
import com.ixdeto.share.database.ShareAppDatabase;
import com.ixdeto.share.utils.Constants;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class PostTest extends AppTestCase {

    /**
     * Starts with a newline and ends with a store link, so the first test checks that the message
     * is shown unchanged, newline included.
     */
    private static final String TEXT = "\nMaps is very interesting app try once\n"
            + " https://play.google.com/store/apps/details?id=com.maps";

    private String text = TEXT;

    private PostActivity share(String... installedContacts) {
        logIn("CUST1001", "9876543210", "asha@example.com");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // An 8x8 PNG, stored as Base64 in the shareIcon preference. Its width of 8 later shows
        // that the screen decodes its icon from that preference.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        preferences.setPrefValue(Constants.shareIcon, Base64.encodeToString(png.toByteArray(), Base64.DEFAULT));
        preferences.setPrefValue(Constants.appName, "Maps");
        preferences.setPrefValue(Constants.appPackage, "com.maps");
        new ShareAppDatabase(app).addInstalledContacts(Arrays.asList(installedContacts));
        return open(PostActivity.class, new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, text));
    }

    @Test
    public void postsTheAppToContactsUsingTheApp() {
        PostActivity activity = share("9123456780", "8765432109");
        assertEquals(TEXT, ((TextView) activity.findViewById(R.id.messageTv)).getText().toString());
        assertEquals(8, ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.appIcon)).getDrawable())
                .getBitmap().getWidth());
        activity.findViewById(R.id.postBt).performClick();
        // Each number passed to share counts as one contact posted to: two here, and "1 contacts"
        // with the same wording below.
        assertEquals("App posted to 2 contacts", awaitToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void postsSharedTextWithoutALink() {
        text = "Try Maps, it finds the way";
        PostActivity activity = share("9123456780");
        assertEquals(text, ((TextView) activity.findViewById(R.id.messageTv)).getText().toString());
        activity.findViewById(R.id.postBt).performClick();
        assertEquals("App posted to 1 contacts", awaitToast());
    }

    @Test
    public void staysOpenWhenThereIsNoOneToPostTo() {
        // With no contacts stored, the post button shows a dialog, and its OK button closes it.
        PostActivity activity = share();
        activity.findViewById(R.id.postBt).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.okBt).performClick();
        assertFalse(dialog.isShowing());

        // The second share adds a number the backend does not know as a user. The activity stays
        // open with the button enabled.
        activity = share("7000011111");
        activity.findViewById(R.id.postBt).performClick();
        assertEquals("None of these contacts uses the app", awaitToast());
        assertFalse(activity.isFinishing());
        assertTrue(activity.findViewById(R.id.postBt).isEnabled());
    }
}
