/*
 * Robolectric tests that check what ShareAppDatabase keeps when the same key is written twice.
 * They cover contact names and app marks and the lists built from them, app and icon rows keyed by
 * package, and the reset done by onUpgrade.
 */
package com.ixdeto.share;

import com.ixdeto.share.database.ShareAppDatabase;
import com.ixdeto.share.database.model.ContactModel;
import com.ixdeto.share.response.AppListModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ShareAppDatabaseTest {

    /**
     * JUnit builds a new test instance for every test method, so each test opens its own
     * ShareAppDatabase on the Robolectric application.
     */
    private final ShareAppDatabase db = new ShareAppDatabase(RuntimeEnvironment.getApplication());

    @Test
    public void contactsKeepTheirAppMarkWhenRenamedAndOnlyStoredNumbersAreMarked() {
        db.addContacts(Arrays.asList(new ContactModel("9876543210", "Asha"), new ContactModel("9000000001", "Bala")));
        // Only 9876543210 is stored, so 8888888888 has no row to mark and never appears in the
        // lists read below.
        db.updateContacts(new String[]{"9876543210", "8888888888"});
        // Adding a stored number again renames it in place: there are still two rows, and the mark
        // from updateContacts stays.
        db.addContacts(Collections.singletonList(new ContactModel("9876543210", "Asha K")));

        List<ContactModel> contacts = db.getContacts();
        assertEquals(2, contacts.size());
        assertEquals("Asha K", contacts.get(0).getName());
        assertEquals(Collections.singletonList("9876543210"), db.getAppContacts());
        assertArrayEquals(new String[]{"9876543210"}, db.getAppContactsUpLoad());
        assertArrayEquals(new String[]{"9876543210", "9000000001"}, db.getAllContacts());

        // Duplicates within one call end up as a single entry in each list.
        db.addInstalledContacts(Arrays.asList("9876543210", "9876543210"));
        db.addShowContacts(Arrays.asList("9000000001", "9000000001"));
        assertEquals(Collections.singletonList("9876543210"), db.getInstalledContacts());
        assertEquals(Collections.singletonList("9000000001"), db.getShowContacts());
    }

    @Test
    public void aStoredAppKeepsItsRowAndItsIconUntilTheTableIsEmptied() {
        AppListModel app = new AppListModel("Chat", null, "01-01-2026 10:00", "02-01-2026 10:00", "com.whatsapp");
        app.setShow(true);
        db.addApps(Collections.singletonList(app));
        // The package is already stored, so the first row wins and its name, dates and show flag
        // are kept.
        db.addApps(Collections.singletonList(new AppListModel("Other", null, "x", "y", "com.whatsapp")));

        List<AppListModel> apps = db.getAllApps();
        assertEquals(1, apps.size());
        assertEquals("Chat", apps.get(0).getName());
        assertEquals("01-01-2026 10:00", apps.get(0).getInstalled());
        assertTrue(apps.get(0).isShow());
        assertEquals(Collections.singletonList("com.whatsapp"), db.getPackages());

        // A package with no icon gives an empty array, not null; as with apps, the first icon
        // stored is kept and later ones are ignored.
        assertEquals(0, db.getAppIcon("com.whatsapp").length);
        db.addAppIcon("com.whatsapp", new byte[]{1, 2});
        db.addAppIcon("com.whatsapp", new byte[]{3});
        assertArrayEquals(new byte[]{1, 2}, db.getAppIcon("com.whatsapp"));

        // deleteAppsTable empties the app rows, but the icon stored for the package is still
        // returned afterwards.
        db.deleteAppsTable();
        assertTrue(db.getAllApps().isEmpty());
        assertFalse(db.getAppIcon("com.whatsapp").length == 0);
    }

    @Test
    public void anUpgradeEmptiesTheTablesAndLeavesThemUsable() {
        db.addContacts(Collections.singletonList(new ContactModel("9876543210", "Asha")));
        // Calling onUpgrade by hand drops the stored contacts, and the next add shows the table is
        // usable again.
        db.onUpgrade(db.getWritableDatabase(), 1, 2);
        assertTrue(db.getContacts().isEmpty());
        db.addContacts(Collections.singletonList(new ContactModel("9000000001", "Bala")));
        assertEquals("Bala", db.getContacts().get(0).getName());
    }
}
