/*
 * Tests the list of installed apps, both in AppsFragment inside MainActivity's pager and in
 * HomeActivity. Each row shows Shown or Hidden according to the backend, a tap shares the app, and
 * a long press starts a selection that the menu's show or hide action sends to the backend.
 * Backend state is set and read back directly through RestAPI. Failures and offline use are
 * expected to leave every mark at Hidden.
 */
package com.ixdeto.share;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import com.ixdeto.share.activities.HomeActivity;
import com.ixdeto.share.activities.HomePageActivity;
import com.ixdeto.share.activities.MainActivity;
import com.ixdeto.share.fragments.AppsFragment;
import com.ixdeto.share.request.MultiAppsUpdateModel;
import com.ixdeto.share.request.SignupPayload;
import com.ixdeto.share.utils.Constants;
import com.ixdeto.share.utils.RestAPI;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import retrofit2.Retrofit;
import retrofit2.converter.jackson.JacksonConverterFactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AppsTest extends AppTestCase {

    private RecyclerView rv;
    private AppsFragment fragment;

    /**
     * A new Retrofit is built on every call, reading Constants.BASE_URL at that moment, so it
     * follows a test that has repointed the URL.
     */
    private RestAPI api() {
        return new Retrofit.Builder().baseUrl(Constants.BASE_URL)
                .addConverterFactory(JacksonConverterFactory.create()).build().create(RestAPI.class);
    }

    private List<String> shownByBackend() throws Exception {
        return Arrays.asList(api().getApps("application/json", new SignupPayload("CUST1001"))
                .execute().body().getContacts().getApps());
    }

    /**
     * Logs in, installs three apps, one with the adaptive icon of newer phones, and has the account
     * show the given ones, as the app would.
     */
    private void setUp(String... shown) throws Exception {
        // The three apps are installed after login. Each package in shown then goes to the backend
        // as its own updateApps call, with one-element arrays, empty name, icon and date, and
        // status "S".
        logIn("CUST1001", "9876543210", "asha@example.com");
        install("com.whatsapp", "WhatsApp");
        // WhatsApp's icon is replaced by an AdaptiveIconDrawable, so the list is built with one
        // icon that is not a BitmapDrawable.
        shadowOf(app.getPackageManager()).setUnbadgedApplicationIcon("com.whatsapp",
                new AdaptiveIconDrawable(new ColorDrawable(Color.GREEN), new ColorDrawable(Color.WHITE)));
        install("com.duolingo", "Duolingo");
        install("com.ubercab", "Uber");
        for (String pkg : shown) {
            String[] none = {""};
            api().updateApps("application/json", new MultiAppsUpdateModel("9876543210", "CUST1001",
                    new String[]{pkg}, none, none, none, new String[]{"S"})).execute();
        }
    }

    private MainActivity openApps(String... shown) throws Exception {
        setUp(shown);
        // HomePageActivity is opened and awaited until its list has an adapter before MainActivity
        // opens. The apps fragment is then taken from MainActivity's fragments once the pager has
        // its adapter.
        HomePageActivity home = open(HomePageActivity.class, new Intent());
        await(() -> ((RecyclerView) home.findViewById(R.id.recycler_view)).getAdapter() != null);
        MainActivity main = open(MainActivity.class, new Intent());
        ViewPager pager = main.findViewById(R.id.viewpager);
        await(() -> pager.getAdapter() != null);
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof AppsFragment) {
                fragment = (AppsFragment) f;
            }
        }
        rv = fragment.getView().findViewById(R.id.recycler_view);
        return main;
    }

    /** Each row as name=mark, laid out first. */
    private String rows() {
        // Pending main-thread work runs first, so the rows reflect the latest data. The output has
        // a trailing space, as in "WhatsApp=Hidden Duolingo=Shown Uber=Hidden ". Assertions use
        // endsWith, so only these last rows are pinned.
        shadowOf(Looper.getMainLooper()).idle();
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < rv.getChildCount(); i++) {
            View row = rv.getChildAt(i);
            s.append(((TextView) row.findViewById(R.id.nameTv)).getText()).append('=')
                    .append(((TextView) row.findViewById(R.id.statusTv)).getText()).append(' ');
        }
        return s.toString();
    }

    private void touch(String name, boolean longPress) {
        // Splitting rows() on '=' and ' ' gives alternating name and mark tokens. Duolingo at
        // token 2 maps to child 1 (2/2). A name that is not found gives -1/2 = 0, the first row.
        View row = rv.getChildAt(Arrays.asList(rows().split("[= ]")).indexOf(name) / 2);
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // The touch lands at x=100 and the row's vertical middle. The DOWN and UP share a down
        // time, as one gesture.
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
        if (longPress) {
            // Moving app time past the long-press timeout lets the gesture detector's delayed
            // long-press message fire before the UP. Without this step, the DOWN and UP pair is a
            // tap.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        }
        rv.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 100, y, 0));
    }

    @Test
    public void listsInstalledAppsMarkedAsTheBackendShowsThem() throws Exception {
        openApps("com.duolingo");
        assertTrue(rows().endsWith("WhatsApp=Hidden Duolingo=Shown Uber=Hidden "));
    }

    @Test
    public void tapSharesTheAppAndKeepsItForThePost() throws Exception {
        MainActivity main = openApps();
        // The tap is expected to open a chooser around a send intent whose text links to the store
        // with id=com.duolingo. It should also store the app's name, package and icon for a later
        // post.
        touch("Duolingo", false);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("id=com.duolingo"));
        assertEquals("Duolingo", preferences.getPrefValue(Constants.appName));
        assertEquals("com.duolingo", preferences.getPrefValue(Constants.appPackage));
        assertTrue(preferences.getPrefValue(Constants.shareIcon).length() > 0);
        assertEquals("Long click to show or hide app", awaitToast());
    }

    @Test
    public void selectedAppsAreShownThenHiddenOnTheBackend() throws Exception {
        openApps();
        // The long press on WhatsApp starts the selection and the following taps toggle rows in or
        // out. Duolingo is tapped twice, so it ends unselected, leaving WhatsApp and Uber: "2 apps
        // updated".
        touch("WhatsApp", true);
        touch("Uber", false);
        touch("Duolingo", false);
        touch("Duolingo", false);
        // The menu action is invoked directly on the fragment's callback, with a null mode and the
        // item from MainActivity's context menu.
        fragment.mActionModeCallback.onActionItemClicked(null, MainActivity.context_menu.findItem(R.id.action_show));
        assertEquals("2 apps updated", awaitToast());
        assertTrue(rows().endsWith("WhatsApp=Shown Duolingo=Hidden Uber=Shown "));
        // The backend lists the shown packages in the order they were sent.
        assertEquals(List.of("com.whatsapp", "com.ubercab"), shownByBackend());

        ShadowToast.reset();
        // A second selection holds only Uber. Hiding it updates one app and leaves WhatsApp shown.
        touch("Uber", true);
        fragment.mActionModeCallback.onActionItemClicked(null, MainActivity.context_menu.findItem(R.id.action_hide));
        assertEquals("1 apps updated", awaitToast());
        assertTrue(rows().endsWith("WhatsApp=Shown Duolingo=Hidden Uber=Hidden "));
        assertEquals(List.of("com.whatsapp"), shownByBackend());
    }

    @Test
    public void failedUpdatesLeaveTheMarks() throws Exception {
        openApps();
        // An unknown customer id makes the backend refuse the update, and its message is shown as
        // the toast.
        preferences.setPrefValue(Constants.consumer_id, "CUST9999");
        touch("WhatsApp", true);
        MenuItem show = MainActivity.context_menu.findItem(R.id.action_show);
        fragment.mActionModeCallback.onActionItemClicked(null, show);
        assertEquals("Unknown customer", awaitToast());
        ShadowToast.reset();
        // Against an address the test expects to be unreachable, the generic error toast appears
        // instead. After actionModeRefresh ends the selection, WhatsApp is still marked Hidden.
        Constants.BASE_URL = "http://127.0.0.1:1/";
        fragment.mActionModeCallback.onActionItemClicked(null, show);
        assertEquals("Oops! Something went wrong.\n  Please try again..", awaitToast());
        AppsFragment.actionModeRefresh();
        assertTrue(rows().endsWith("WhatsApp=Hidden Duolingo=Hidden Uber=Hidden "));
    }

    @Test
    public void refreshRescansInstalledApps() throws Exception {
        openApps("com.whatsapp");
        install("com.spotify.music", "Spotify");
        // The rescan picks up Spotify, which is listed last and Hidden, and it can be tapped like
        // the others.
        fragment.getInstalledApps();
        await(() -> rows().contains("Spotify"));
        assertTrue(rows().endsWith("WhatsApp=Shown Duolingo=Hidden Uber=Hidden Spotify=Hidden "));
        touch("Spotify", false);
        assertEquals("com.spotify.music", preferences.getPrefValue(Constants.appPackage));

        // Uninstalled with its data kept, it is still among the installed applications.
        shadowOf(app.getPackageManager()).deletePackage("com.duolingo");
        // Offline, the rescan gives no Shown marks, so WhatsApp also falls back to Hidden.
        goOffline();
        fragment.getInstalledApps();
        assertTrue(rows().endsWith("WhatsApp=Hidden Uber=Hidden Spotify=Hidden "));
    }

    @Test
    public void homeActivityListsAppsAsTheBackendShowsThem() throws Exception {
        setUp("com.duolingo");
        HomeActivity home = open(HomeActivity.class, new Intent());
        // HomeActivity's list has the id recyclerview, not recycler_view as in the fragment.
        rv = home.findViewById(R.id.recyclerview);
        await(() -> rv.getAdapter() != null);
        assertTrue(rows().endsWith("WhatsApp=Hidden Duolingo=Shown Uber=Hidden "));
        touch("WhatsApp", false);
        assertEquals("com.whatsapp", preferences.getPrefValue(Constants.appPackage));
    }

    @Test
    public void homeActivityListsAppsWhenTheBackendFailsOrIsOutOfReach() throws Exception {
        setUp("com.duolingo");
        // Backend calls go to paths under missing/, which the test expects to fail. The list still
        // appears with every app Hidden, next to the generic error toast.
        Constants.BASE_URL = backend.baseUrl() + "missing/";
        HomeActivity home = open(HomeActivity.class, new Intent());
        rv = home.findViewById(R.id.recyclerview);
        await(() -> rv.getAdapter() != null);
        assertEquals("Oops! Something went wrong.\n  Please try again..", awaitToast());
        assertTrue(rows().endsWith("WhatsApp=Hidden Duolingo=Hidden Uber=Hidden "));

        goOffline();
        // No await is used offline: rows() idles the looper, and the list is expected without any
        // backend answer.
        home = open(HomeActivity.class, new Intent());
        rv = home.findViewById(R.id.recyclerview);
        assertTrue(rows().endsWith("WhatsApp=Hidden Duolingo=Hidden Uber=Hidden "));
    }
}
