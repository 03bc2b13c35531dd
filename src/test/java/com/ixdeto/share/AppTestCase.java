/*
 * Base for the app's Robolectric tests. Before each test it starts a fresh BackendStub and points
 * Constants.BASE_URL and HomePageActivity.GOOGLE_URL at it. It also resets the contacts provider
 * and registers it; after the test it stops the backend. Helpers then prepare state (logIn,
 * install, goOffline) and run the paused main looper until asynchronous results land (await,
 * awaitToast, awaitStarted). Others open activities and lay out lists so that rows can be found.
 */
package com.ixdeto.share;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ixdeto.share.activities.HomePageActivity;
import com.ixdeto.share.utils.Constants;
import com.ixdeto.share.utils.SharedPreference;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubs.BackendStub;
import stubs.ContactsProviderStub;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app against the stand-in backend and store page of stubs/, with the stand-in contacts.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected BackendStub backend;
    protected Application app;
    protected SharedPreference preferences;

    @Before
    public void startBackend() throws Exception {
        backend = BackendStub.start(0);
        // BASE_URL is static, so a test that later points it elsewhere changes it only until the
        // next @Before sets it again.
        Constants.BASE_URL = backend.baseUrl();
        HomePageActivity.GOOGLE_URL = backend.storeUrl();
        app = RuntimeEnvironment.getApplication();
        preferences = new SharedPreference(app);
        // The provider's contacts are cleared first so that contacts a previous test added do not
        // show up in this one.
        ContactsProviderStub.clear();
        // Registering under the "com.android.contacts" authority routes the app's contact queries
        // to ContactsProviderStub.
        Robolectric.setupContentProvider(ContactsProviderStub.class, "com.android.contacts");
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** What a login leaves in the preferences. */
    protected void logIn(String customerId, String mobile, String email) {
        preferences.setPrefValue(Constants.consumer_id, customerId);
        preferences.setPrefValue(Constants.mobile_no, mobile);
        preferences.setPrefValue(Constants.email_id, email);
        preferences.setPrefValue(Constants.profile, "1");
    }

    protected void goOffline() {
        // With no active network info, the app's connectivity checks see no network.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** Lets the app's time pass until the condition holds, as the backend's answers arrive. */
    protected void await(BooleanSupplier condition) {
        // The deadline is 10 s of wall clock. Each round moves app time forward 100 ms and then
        // checks the condition. The 10 ms real sleep lets background threads, such as HTTP calls,
        // progress between rounds. An answer that arrives after 350 ms of real time is seen on the
        // next round after it lands.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    protected String awaitToast() {
        // Any toast satisfies the wait, so tests call ShadowToast.reset() between expected toasts;
        // otherwise an earlier toast would be returned.
        await(() -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    protected Intent awaitStarted(Activity activity) {
        Intent[] started = new Intent[1];
        // A one-element array carries the result out of the lambda. getNextStartedActivity hands
        // each intent out once, so the value must be kept the moment it appears.
        await(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    /** Lays the list out on a phone-sized screen and gives the row at that position, null if off screen. */
    protected View row(RecyclerView list, int position) {
        // Rows exist only after measure and layout, and nothing lays the list out on its own here.
        // With a 1080x1920 box, positions outside it get no view holder and give null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    protected <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        return controller.setup().get();
    }

    /** Installs a user app with a bitmap icon, as a phone has them. */
    protected void install(String packageName, String label) {
        // nonLocalizedLabel gives the package manager the label without any resource lookup. The
        // 8x8 bitmap icon is set separately as the unbadged icon.
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
        Bitmap icon = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        shadowOf(app.getPackageManager()).setUnbadgedApplicationIcon(packageName,
                new BitmapDrawable(app.getResources(), icon));
    }
}
