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
import com.ixdeto.share.utils.Constants;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import stubs.ContactsProviderStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ContactsTabTest extends AppTestCase {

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
        await(() -> pager.getAdapter() != null);
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(1).select();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof ContactsFragment) {
                tab = f.getView();
            }
        }
        list = tab.findViewById(R.id.recycler_view);
    }

    private View row(int position) {
        return row(list, position);
    }

    private void refresh() {
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(
                tab.findViewById(R.id.swipeContainer), "mListener").onRefresh();
    }

    @Test
    public void listsStoredContactsSearchesAndRefreshesFromThePhone() {
        List<String> names = new ArrayList<>();
        for (int i = 10; i < 40; i++) {
            names.add("A" + i);
        }
        names.add("Bala");
        names.add("Ravi");
        openTab(names.toArray(new String[0]));
        assertEquals(32, list.getAdapter().getItemCount());
        RecyclerViewFastScroller scroller = tab.findViewById(R.id.fast_scroller);
        assertEquals(4, scroller.getChildCount());
        TextView b = (TextView) scroller.getChildAt(2);
        assertEquals("B", b.getText().toString());
        assertNull(row(30));
        b.performClick();
        assertNotNull(row(30));
        assertEquals(app.getColor(R.color.colorAccent), b.getCurrentTextColor());

        ((SearchView) tab.findViewById(R.id.search_bar)).setQuery("RAV", false);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Ravi", ((TextView) row(0).findViewById(R.id.nameTv)).getText().toString());

        ContactsProviderStub.add("Kiran", "+91 91234-56780");
        ContactsProviderStub.add("Meena", "7000011111");
        ContactsProviderStub.add("Zed", "12345");
        preferences.setPrefValue(Constants.contact_permission, "yes");
        RecyclerView.Adapter stored = list.getAdapter();
        refresh();
        await(() -> list.getAdapter() != stored);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Open", ((Button) row(0).findViewById(R.id.inviteBt)).getText().toString());
        assertEquals("Invite", ((Button) row(1).findViewById(R.id.inviteBt)).getText().toString());
        ToggleButton toggle = row(0).findViewById(R.id.toggleButton1);
        assertFalse(toggle.isChecked());
        toggle.performClick();
        assertEquals("Your number is now shown to 9123456780", awaitToast());

        RecyclerView.Adapter before = list.getAdapter();
        refresh();
        await(() -> list.getAdapter() != before);
        toggle = row(0).findViewById(R.id.toggleButton1);
        assertTrue(toggle.isChecked());
        toggle.performClick();
        assertEquals("Your number is now hidden from 9123456780", awaitToast());
        row(0).findViewById(R.id.inviteBt).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(ContactAppsActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("9123456780", open.getStringExtra("mobileNo"));
        row(1).findViewById(R.id.inviteBt).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT)
                .contains("details?id=" + app.getPackageName()));
    }

    /** Answers the permission request as the system does, which also ends the pending request. */
    private void answer(int result) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_CONTACTS, request.requestedPermissions[0]);
        ReflectionHelpers.setField(activity, "mHasCurrentPermissionsRequest", false);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{result});
    }

    @Test
    public void refreshAsksForThePermissionAndKeepsOneEntryPerNumber() {
        openTab("Asha");
        ContactsProviderStub.add("Kiran", "+91 91234-56780");
        ContactsProviderStub.add("Anand", "9123456780");
        refresh();
        answer(PackageManager.PERMISSION_DENIED);
        assertEquals("Permission Canceled, Now your application cannot access CONTACTS.", ShadowToast.getTextOfLatestToast());
        assertEquals("Asha", ((TextView) row(0).findViewById(R.id.nameTv)).getText().toString());

        RecyclerView.Adapter stored = list.getAdapter();
        refresh();
        answer(PackageManager.PERMISSION_GRANTED);
        await(() -> list.getAdapter() != stored);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Anand", ((TextView) row(0).findViewById(R.id.nameTv)).getText().toString());
        assertEquals("Open", ((Button) row(0).findViewById(R.id.inviteBt)).getText().toString());
    }
}
