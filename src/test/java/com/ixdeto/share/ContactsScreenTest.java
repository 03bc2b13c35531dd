/*
 * Tests ContactsActivity, which reads the phone's contacts through the registered provider and
 * lists them with a toggle and an Open or Invite button. Toggling sends a contact's number to the
 * backend and saves it locally, and the test reads the backend's list back through getApps. The
 * tests also cover search, menu items, paging over 150 contacts, backend failure, denied
 * permission and an empty list.
 */
package com.ixdeto.share;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ixdeto.share.activities.ContactAppsActivity;
import com.ixdeto.share.activities.ContactsActivity;
import com.ixdeto.share.activities.DisclaimerActivity;
import com.ixdeto.share.activities.LoginActivity;
import com.ixdeto.share.activities.PrivacyPolicyActivity;
import com.ixdeto.share.database.ShareAppDatabase;
import com.ixdeto.share.request.SignupPayload;
import com.ixdeto.share.utils.Constants;
import com.ixdeto.share.utils.RestAPI;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import retrofit2.Retrofit;
import retrofit2.converter.jackson.JacksonConverterFactory;
import stubs.ContactsProviderStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ContactsScreenTest extends AppTestCase {

    private ContactsActivity activity;
    private RecyclerView list;

    private View row(int position) {
        return row(list, position);
    }

    private ToggleButton toggle(int position) {
        return row(position).findViewById(R.id.toggleButton1);
    }

    private String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Each call consumes the next started intent, so the menu checks below must come in the order
     * they were triggered.
     */
    private String started() {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    private List<String> shown() {
        // The IOException is wrapped so that shown() can run inside await's BooleanSupplier, which
        // cannot throw checked exceptions.
        try {
            return Arrays.asList(new Retrofit.Builder().baseUrl(backend.baseUrl())
                    .addConverterFactory(JacksonConverterFactory.create()).build().create(RestAPI.class)
                    .getApps("application/json", new SignupPayload("CUST1001")).execute().body().getContacts().getContact());
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void listsThePhonesContactsWithTogglesSearchAndMenu() {
        logIn("CUST1001", "9876543210", "asha@example.com");
        // "+91 91234-56780" is expected on screen as "9123456780". Lata's one-digit number is
        // expected to be left out, since only two rows are awaited from three contacts.
        ContactsProviderStub.add("Kiran", "+91 91234-56780");
        ContactsProviderStub.add("Lata", "1");
        ContactsProviderStub.add("Meena", "7000011111");
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        activity = open(ContactsActivity.class, new Intent());
        list = activity.findViewById(R.id.recyclerview);
        await(() -> list.getAdapter().getItemCount() == 2);
        View kiran = row(0);
        assertEquals("Kiran", text(kiran, R.id.nameTv));
        assertEquals("9123456780", text(kiran, R.id.contactTv));
        // Row 1 is Meena, because Lata is not listed. Kiran's row offers Open and Meena's offers
        // Invite.
        assertEquals("Open", text(kiran, R.id.inviteBt));
        assertEquals("Invite", text(row(1), R.id.inviteBt));
        ToggleButton toggle = kiran.findViewById(R.id.toggleButton1);
        assertFalse(toggle.isChecked());
        toggle.performClick();
        // The toggle's request is asynchronous, so the test waits until the backend lists the
        // number. It then rebinds the rows until the redrawn toggle shows checked, and expects the
        // local database to hold the same number.
        await(() -> shown().contains("9123456780"));
        await(() -> {
            list.getAdapter().notifyDataSetChanged();
            return toggle(0).isChecked();
        });
        assertEquals(Arrays.asList("9123456780"), new ShareAppDatabase(app).getInstalledContacts());

        // Open starts ContactAppsActivity with the number in "mobileNo". Invite starts a share
        // chooser.
        kiran.findViewById(R.id.inviteBt).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(ContactAppsActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("9123456780", open.getStringExtra("mobileNo"));
        row(1).findViewById(R.id.inviteBt).performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());

        RoboMenuItem search = new RoboMenuItem(R.id.action_search);
        activity.onOptionsItemSelected(search);
        ((SearchView) search.getActionView()).setQuery("mee", false);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Meena", text(row(0), R.id.nameTv));

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_privacy));
        assertEquals(PrivacyPolicyActivity.class.getName(), started());
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_disclaimer));
        assertEquals(DisclaimerActivity.class.getName(), started());
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_logout));
        assertEquals(LoginActivity.class.getName(), started());
        // Logout starts LoginActivity and is expected to set consumer_id to "0".
        assertEquals("0", preferences.getPrefValue(Constants.consumer_id));
    }

    @Test
    public void loadsTheNextPageOnceEach() {
        logIn("CUST1001", "9876543210", "asha@example.com");
        // The contacts are C100 to C249 with ten-digit numbers 9000000100 to 9000000249.
        for (int i = 100; i < 250; i++) {
            ContactsProviderStub.add("C" + i, "9000000" + i);
        }
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        activity = open(ContactsActivity.class, new Intent());
        list = activity.findViewById(R.id.recyclerview);
        await(() -> row(0) != null && list.getAdapter().getItemCount() >= 150);
        // One more second of app time gives any repeated page load the chance to push the count
        // past 150.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(150, list.getAdapter().getItemCount());
        // Scrolling and then laying out again binds position 149, which is expected to hold C249.
        list.scrollToPosition(149);
        assertEquals("C249", text(row(149), R.id.nameTv));
    }

    @Test
    public void listsThePageWhenTheBackendFailsAndKeepsTheToggleAsSaved() {
        logIn("CUST1001", "9876543210", "asha@example.com");
        ContactsProviderStub.add("Kiran", "9123456780");
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        Constants.BASE_URL = backend.baseUrl() + "missing/";
        activity = open(ContactsActivity.class, new Intent());
        list = activity.findViewById(R.id.recyclerview);
        // With the backend failing, the single contact is still listed and the loading label is
        // hidden.
        await(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(View.GONE, activity.findViewById(R.id.loadingTv).getVisibility());

        Constants.BASE_URL = "http://127.0.0.1:1/";
        // A toggle against an unreachable address shows the generic toast and leaves the toggle
        // unchecked.
        toggle(0).performClick();
        assertEquals("Oops! Something went wrong.\n  Please try again..", awaitToast());
        assertFalse(toggle(0).isChecked());
    }

    @Test
    public void saysSoWhenThereIsNothingToList() {
        ContactsProviderStub.add("Kiran", "9123456780");
        activity = open(ContactsActivity.class, new Intent());
        // No permission was granted, so the denial result is delivered directly. The screen is
        // expected to show the denied text and toast, and an adapter with zero items.
        activity.onRequestPermissionsResult(ContactsActivity.RequestPermissionCode,
                new String[]{Manifest.permission.READ_CONTACTS}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Contacts permission Denied", ((TextView) activity.findViewById(R.id.noDataTv)).getText().toString());
        assertEquals("Permission Canceled, Now your application cannot access CONTACTS.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.recyclerview)).getAdapter().getItemCount());

        ContactsProviderStub.clear();
        ContactsProviderStub.add("Balance", "121");
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        activity = open(ContactsActivity.class, new Intent());
        // With permission and only the three-digit number 121, no wait is needed: the loading
        // label is already gone and "No contacts found" shows.
        assertEquals(View.GONE, activity.findViewById(R.id.loadingTv).getVisibility());
        assertEquals("No contacts found", ((TextView) activity.findViewById(R.id.noDataTv)).getText().toString());
    }
}
