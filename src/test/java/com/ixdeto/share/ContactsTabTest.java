/*
 * Robolectric tests of the contacts tab inside MainActivity. They cover listing the contacts
 * stored in ShareAppDatabase, jumping through the alphabet fast scroller, searching,
 * pull-to-refresh that reads the phone's contacts through ContactsProviderStub, the show/hide
 * toggles saved on the backend, and the READ_CONTACTS permission prompt. openTab fills the shared
 * fields activity, tab and list. The helpers row, toggle, refresh and answer read those fields, so
 * every test calls openTab first.
 */
package com.ixdeto.share;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ixdeto.share.activities.ContactAppsActivity;
import com.ixdeto.share.activities.MainActivity;
import com.ixdeto.share.alphascroll.RecyclerViewFastScroller;
import com.ixdeto.share.database.ShareAppDatabase;
import com.ixdeto.share.database.model.ContactModel;
import com.ixdeto.share.fragments.ContactsFragment;
import com.ixdeto.share.request.SignupPayload;
import com.ixdeto.share.utils.Constants;
import com.ixdeto.share.utils.RestAPI;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Retrofit;
import retrofit2.converter.jackson.JacksonConverterFactory;
import stubs.ContactsProviderStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ContactsTabTest extends AppTestCase {

    /**
     * Set by openTab and null until it runs; the helpers below dereference them without checks.
     */
    private MainActivity activity;
    private View tab;
    private RecyclerView list;

    private void openTab(String... names) {
        logIn("CUST1001", "9876543210", "asha@example.com");
        List<ContactModel> stored = new ArrayList<>();
        for (int i = 0; i < names.length; i++) {
            stored.add(new ContactModel("90000000" + (10 + i), names[i]));
        }
        new ShareAppDatabase(app).addContacts(stored);
        activity = open(MainActivity.class, new Intent());
        ViewPager pager = activity.findViewById(R.id.viewpager);
        // The tab is selected only after the pager has an adapter, so the fragments exist when the
        // loop below searches for one.
        await(() -> pager.getAdapter() != null);
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(1).select();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof ContactsFragment) {
                tab = f.getView();
            }
        }
        list = tab.findViewById(R.id.recycler_view);
    }

    /**
     * Delegates to the inherited row(list, position). The main test expects null for a position
     * that is not laid out, such as row 30 before the fast scroller jumps.
     */
    private View row(int position) {
        return row(list, position);
    }

    private ToggleButton toggle(int position) {
        return row(position).findViewById(R.id.toggleButton1);
    }

    /**
     * Calls the SwipeRefreshLayout's private mListener directly. This runs the fragment's refresh
     * handler without a swipe gesture and without changing the spinner state.
     */
    private void refresh() {
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(
                tab.findViewById(R.id.swipeContainer), "mListener").onRefresh();
    }

    @Test
    public void listsStoredContactsSearchesAndRefreshesFromThePhone() {
        // 30 names A10..A39, then Bala at index 30, Ravi at 31 and a null name at 32. The count of
        // 33 shows the null-named contact is listed too.
        List<String> names = new ArrayList<>();
        for (int i = 10; i < 40; i++) {
            names.add("A" + i);
        }
        names.add("Bala");
        names.add("Ravi");
        names.add(null);
        openTab(names.toArray(new String[0]));
        assertEquals(33, list.getAdapter().getItemCount());
        RecyclerViewFastScroller scroller = tab.findViewById(R.id.fast_scroller);
        // The scroller is expected to hold four children, with the letter B as the third.
        assertEquals(4, scroller.getChildCount());
        TextView b = (TextView) scroller.getChildAt(2);
        assertEquals("B", b.getText().toString());
        // Bala at position 30 is off screen until B is clicked. The click scrolls the list to it
        // and colours the letter with colorAccent.
        assertNull(row(30));
        b.performClick();
        assertNotNull(row(30));
        assertEquals(app.getColor(R.color.colorAccent), b.getCurrentTextColor());

        ((SearchView) tab.findViewById(R.id.search_bar)).setQuery("RAV", false);
        // The uppercase query "RAV" still matches "Ravi", so the search ignores case.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Ravi", ((TextView) row(0).findViewById(R.id.nameTv)).getText().toString());

        // Of these four phone contacts, the refreshed list holds two. The later toast names
        // 9123456780, which is Kiran's "+91 91234-56780" reduced to its last ten digits. Zed (five
        // digits) and Lata (one digit) are expected to drop out.
        ContactsProviderStub.add("Kiran", "+91 91234-56780");
        ContactsProviderStub.add("Meena", "7000011111");
        ContactsProviderStub.add("Zed", "12345");
        ContactsProviderStub.add("Lata", "1");
        // The preference and the grant together let refresh read the phone's contacts without
        // prompting. With only the preference set, the last test shows a permission request
        // instead.
        preferences.setPrefValue(Constants.contact_permission, "yes");
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        // The refresh loads in the background and installs a new adapter, so the test waits for
        // the adapter object to change rather than for a count.
        RecyclerView.Adapter stored = list.getAdapter();
        refresh();
        await(() -> list.getAdapter() != stored);
        assertEquals(2, list.getAdapter().getItemCount());
        // "Open" marks a contact who uses the app and "Invite" one who does not.
        assertEquals("Open", ((Button) row(0).findViewById(R.id.inviteBt)).getText().toString());
        assertEquals("Invite", ((Button) row(1).findViewById(R.id.inviteBt)).getText().toString());
        ToggleButton toggle = row(0).findViewById(R.id.toggleButton1);
        assertFalse(toggle.isChecked());
        toggle.performClick();
        assertEquals("Your number is now shown to 9123456780", awaitToast());

        // A second refresh rebuilds the rows from the backend, so the checked toggle shows the
        // state saved by the click above and not just the view's own state.
        RecyclerView.Adapter before = list.getAdapter();
        refresh();
        await(() -> list.getAdapter() != before);
        toggle = row(0).findViewById(R.id.toggleButton1);
        assertTrue(toggle.isChecked());
        toggle.performClick();
        assertEquals("Your number is now hidden from 9123456780", awaitToast());
        row(0).findViewById(R.id.inviteBt).performClick();
        // Open starts ContactAppsActivity with the row's normalized number as the mobileNo extra.
        // Invite starts a chooser whose wrapped text carries a store link to this package.
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(ContactAppsActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("9123456780", open.getStringExtra("mobileNo"));
        row(1).findViewById(R.id.inviteBt).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT)
                .contains("details?id=" + app.getPackageName()));
    }

    @Test
    public void togglesShowAndKeepWhatTheBackendSaved() throws Exception {
        // Records a state for 9000000010 on the backend through the app's own RestAPI before the
        // tab loads. That number belongs to the first stored contact, so toggle 0 is expected to
        // start checked.
        new Retrofit.Builder().baseUrl(Constants.BASE_URL).addConverterFactory(JacksonConverterFactory.create())
                .build().create(RestAPI.class)
                .updateContacts("application/json", new SignupPayload("CUST1001", "9000000010", "S")).execute();
        openTab("Asha", "Bala");
        assertTrue(toggle(0).isChecked());
        toggle(0).performClick();
        assertEquals("Your number is now hidden from 9000000010", awaitToast());
        // Rebinding the rows after the click proves the adapter's data was changed, not only the
        // ToggleButton's checked state.
        list.getAdapter().notifyDataSetChanged();
        assertFalse(toggle(0).isChecked());

        // Clears earlier toasts so the one read next comes from this click.
        ShadowToast.reset();
        // Nothing listens on port 1 of the loopback address, so the request fails to connect. The
        // test expects the error toast and the toggle to fall back to unchecked. BASE_URL is
        // static, so it stays changed for the rest of this test.
        Constants.BASE_URL = "http://127.0.0.1:1/";
        toggle(1).performClick();
        assertEquals("Oops! Something went wrong.\n  Please try again..", awaitToast());
        assertFalse(toggle(1).isChecked());
    }

    @Test
    public void offlineRefreshListsThePhonesContactsAndStopsTheSpinner() {
        openTab("Asha");
        ContactsProviderStub.add("Kiran", "9123456780");
        preferences.setPrefValue(Constants.contact_permission, "yes");
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        // Offline, the refresh still lists the phone's contacts: Kiran replaces the stored Asha.
        // The spinner is off right after refresh returns, with no wait.
        goOffline();
        SwipeRefreshLayout swipe = tab.findViewById(R.id.swipeContainer);
        swipe.setRefreshing(true);
        refresh();
        assertFalse(swipe.isRefreshing());
        assertEquals("Kiran", ((TextView) row(0).findViewById(R.id.nameTv)).getText().toString());
    }

    /** Answers the permission request as the system does, which also ends the pending request. */
    private void answer(int result) {
        // Fails unless the last requested permission is READ_CONTACTS.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_CONTACTS, request.requestedPermissions[0]);
        if (result == PackageManager.PERMISSION_GRANTED) {
            // The grant is applied before the result is delivered, so a permission check made
            // while handling it sees the matching answer.
            shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        }
        // Clearing this Activity field lets the second refresh in the last test issue a new
        // request.
        ReflectionHelpers.setField(activity, "mHasCurrentPermissionsRequest", false);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{result});
    }

    @Test
    public void refreshAsksForThePermissionAndKeepsOneEntryPerNumber() {
        openTab("Asha");
        // Both numbers reduce to 9123456780, so the list is expected to hold one row for it, named
        // Anand.
        ContactsProviderStub.add("Kiran", "+91 91234-56780");
        ContactsProviderStub.add("Anand", "9123456780");
        // Given once and revoked since in the settings.
        preferences.setPrefValue(Constants.contact_permission, "yes");
        // The preference says "yes", but the permission is not granted, so refresh asks for it.
        // After the denial the stored Asha stays listed.
        refresh();
        answer(PackageManager.PERMISSION_DENIED);
        assertEquals("Permission Canceled, Now your application cannot access CONTACTS.", ShadowToast.getTextOfLatestToast());
        assertEquals("Asha", ((TextView) row(0).findViewById(R.id.nameTv)).getText().toString());

        RecyclerView.Adapter stored = list.getAdapter();
        // Denied once, so the system would explain why it asks again.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS, true);
        refresh();
        answer(PackageManager.PERMISSION_GRANTED);
        await(() -> list.getAdapter() != stored);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Anand", ((TextView) row(0).findViewById(R.id.nameTv)).getText().toString());
        assertEquals("Open", ((Button) row(0).findViewById(R.id.inviteBt)).getText().toString());
    }
}
