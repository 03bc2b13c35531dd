package com.ixdeto.share;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting.charts.PieChart;
import com.ixdeto.share.activities.ContactsActivity;
import com.ixdeto.share.activities.HomePageActivity;
import com.ixdeto.share.activities.LoginActivity;
import com.ixdeto.share.activities.MainActivity;
import com.ixdeto.share.activities.PrivacyPolicyActivity;
import com.ixdeto.share.activities.ProfileUpdateActivity;
import com.ixdeto.share.database.ShareAppDatabase;
import com.ixdeto.share.database.model.ContactModel;
import com.ixdeto.share.response.AppListModel;
import com.ixdeto.share.utils.Constants;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;

import stubs.ContactsProviderStub;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomePageTest extends AppTestCase {

    /**
     * Installs WhatsApp, Telegram, Duolingo and an extra package named Unlisted, so the chart has
     * two apps in one category, one app in another, and one package that gets no slice.
     */
    private HomePageActivity openHome() {
        logIn("CUST1001", "9876543210", "asha@example.com");
        install("com.whatsapp", "WhatsApp");
        install("org.telegram.messenger", "Telegram");
        install("com.duolingo", "Duolingo");
        install("com.example.unlisted", "Unlisted");
        HomePageActivity home = open(HomePageActivity.class, new Intent());
        RecyclerView legend = home.findViewById(R.id.recycler_view);
        await(() -> legend.getAdapter() != null);
        return home;
    }

    /**
     * Throws a NullPointerException if the activity started nothing.
     */
    private String started(HomePageActivity home) {
        return shadowOf(home).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void chartsStoredAppsByStoreCategoryLeavingOutFailedPages() {
        HomePageActivity home = openHome();
        List<String> stored = new ArrayList<>();
        for (AppListModel a : new ShareAppDatabase(app).getAllApps()) {
            stored.add(a.getPackageName());
        }
        // The Unlisted package is expected in the database even though it gets no slice in the
        // chart.
        assertTrue(stored.containsAll(List.of("com.whatsapp", "com.duolingo", "com.example.unlisted")));

        RecyclerView legend = home.findViewById(R.id.recycler_view);
        // The legend must be measured and laid out before it has child views to read.
        legend.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        legend.layout(0, 0, 1080, 1920);
        List<String> labels = new ArrayList<>();
        // A Canvas whose drawText records each label in draw order. Legend row i is paired with
        // the i-th label, which assumes the chart draws its labels in legend order.
        Canvas canvas = new Canvas(Bitmap.createBitmap(500, 500, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                labels.add(text);
            }
        };
        home.findViewById(R.id.piechart).draw(canvas);
        Map<String, String> slices = new TreeMap<>();
        for (int i = 0; i < legend.getChildCount(); i++) {
            slices.put(((TextView) legend.getChildAt(i).findViewById(R.id.nameTv)).getText().toString(), labels.get(i));
        }
        // The TreeMap sorts by category, so the string does not depend on row order. WhatsApp and
        // Telegram make "2 Apps" and Duolingo "1 App"; the Unlisted package has no entry.
        assertEquals("{Communication=2 Apps, Education=1 App}", slices.toString());
    }

    @Test
    public void navigationMenuAndSliceTapOpenTheirScreens() {
        HomePageActivity home = openHome();
        BottomNavigationView bnav = home.findViewById(R.id.navigation);
        bnav.setSelectedItemId(R.id.action_contacts);
        assertEquals(ContactsActivity.class.getName(), started(home));
        bnav.setSelectedItemId(R.id.action_profile);
        assertEquals(ProfileUpdateActivity.class.getName(), started(home));
        bnav.setSelectedItemId(R.id.action_refer);
        Intent chooser = shadowOf(home).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // This test checks for the literal package id, where the contacts test uses
        // app.getPackageName().
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("id=com.ixdeto.share"));

        home.onOptionsItemSelected(new RoboMenuItem(R.id.action_privacy));
        assertEquals(PrivacyPolicyActivity.class.getName(), started(home));
        home.onOptionsItemSelected(new RoboMenuItem(R.id.action_logout));
        Intent login = shadowOf(home).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // Logout must set exactly these two flags, so the back stack is cleared, and must reset
        // consumer_id to "0".
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, login.getFlags());
        assertEquals("0", preferences.getPrefValue(Constants.consumer_id));

        PieChart chart = home.findViewById(R.id.piechart);
        // Touch hit-testing needs the chart's size, so it is laid out at 400x400 first. A press at
        // (200, 350), below the centre, followed by a release 50 ms later counts as a tap on a
        // slice and opens MainActivity.
        chart.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        chart.layout(0, 0, 400, 400);
        long t = SystemClock.uptimeMillis();
        chart.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 350, 0));
        chart.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 200, 350, 0));
        assertEquals(MainActivity.class.getName(), started(home));
    }

    @Test
    public void grantedContactsAreStoredByLastTenDigitsOncePerNumber() {
        // Expected result, keyed by last ten digits: "(876) 543-2109" becomes 8765432109 and "+91
        // 98765-43210" becomes 9876543210. Asha and Zed share that number and the entry is named
        // Asha. Ravi's 6000000000, Zed's "+1 555 0100" and Bala's 9123456781 are not among the
        // four stored entries.
        ContactsProviderStub.add("Ravi", "(876) 543-2109", "6000000000");
        ContactsProviderStub.add("Asha", "+91 98765-43210");
        ContactsProviderStub.add("Zed", "98765 43210", "+1 555 0100");
        ContactsProviderStub.add("Bala", "91234 56780", "0 91234 56781");
        ContactsProviderStub.add("Chitra", "7000011111");
        HomePageActivity home = openHome();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        // The result is delivered directly with request code 1, after the grant is applied so the
        // permission check inside agrees.
        home.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_CONTACTS},
                new int[]{PackageManager.PERMISSION_GRANTED});
        Map<String, String> stored = new TreeMap<>();
        for (ContactModel c : new ShareAppDatabase(app).getContacts()) {
            stored.put(c.getNumber(), c.getName());
        }
        assertEquals("{7000011111=Chitra, 8765432109=Ravi, 9123456780=Bala, 9876543210=Asha}", stored.toString());
    }

    @Test
    public void deniedContactsShowTheToastAndStoreNone() {
        ContactsProviderStub.add("Asha", "9876543210");
        // Denied before, so the system would explain why it asks again.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS, true);
        HomePageActivity home = openHome();
        assertEquals(Manifest.permission.READ_CONTACTS, shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);
        home.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_CONTACTS},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Permission Canceled, Now your application cannot access CONTACTS.", awaitToast());
        // After the denial, the toast is shown and the contact table stays empty.
        assertTrue(new ShareAppDatabase(app).getContacts().isEmpty());
    }
}
