/*
 * Lists the apps a user has installed on the device, merges in which of them a server reports as
 * shown, and lets the user share one app or mark several as shown or hidden. onCreate scans
 * packages through getInstalledApps into the static installedApps list. When a network is
 * available, fetchShownApps then sets each app's show flag from the server reply and attaches the
 * adapter. A long click starts an action mode, and multi_select toggles rows in multiselect_list;
 * the hide or show action calls updateApp, which posts the selection and, on status 1, lets
 * updateList flip the flags and end the mode. Icons are cached as PNG bytes in ShareAppDatabase
 * and base64-encoded whenever they are sent or stored in preferences.
 */
package com.ixdeto.share.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.util.Log;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdeto.share.R;
import com.ixdeto.share.adapter.AppsAdapter;
import com.ixdeto.share.adapter.ContactsAdapter;
import com.ixdeto.share.database.ShareAppDatabase;
import com.ixdeto.share.request.MultiAppsUpdateModel;
import com.ixdeto.share.request.SignupPayload;
import com.ixdeto.share.response.AppListModel;
import com.ixdeto.share.response.SignResponse;
import com.ixdeto.share.utils.Constants;
import com.ixdeto.share.utils.RecyclerTouchListener;
import com.ixdeto.share.utils.RestAPI;
import com.ixdeto.share.utils.SharedPreference;
import com.ixdeto.share.utils.SuperClass;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.jackson.JacksonConverterFactory;

/**
 * Hosts the app list screen; create(context) and the toolbar restored when the action mode ends
 * both come from SuperClass.
 */
public class HomeActivity extends SuperClass {

    Context context;
    ShareAppDatabase db;
    RecyclerView recyclerView;
    AppsAdapter appsAdapter;
    /**
     * Static list shared by the scan, the server merge, selection and every adapter built here;
     * onCreate replaces it with a fresh list, so its entries are always the AppListModel objects
     * built by getInstalledApps.
     */
    public static List<AppListModel> installedApps;
    SharedPreference sharedPreference;
    SignResponse respBuilder;
    TextView loadingTv;
    Animation animBlink;
    boolean tag = false;
    /**
     * The loading text is cleared in getInstalledApps only when apps, contacts and serviceLoad are
     * all true.
     */
    boolean apps = false;
    boolean contacts = false;
    boolean serviceLoad = false;
    String[] contactsList;
    /**
     * Decides whether a tap toggles selection or shares the app; a long click sets it and the end
     * of the action mode clears it.
     */
    public boolean isMultiSelect = false;
    /**
     * This list is replaced rather than cleared in several places, so the adapter's selectedList
     * has to be reassigned after each replacement, as onDestroyActionMode does.
     */
    ArrayList<AppListModel> multiselect_list = new ArrayList<>();
    ActionMode mActionMode;
    Menu context_menu;

    /**
     * Contextual action bar shown while rows are being selected.
     */
    public ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // Clearing first keeps items from an earlier inflation from piling up in the menu.
            menu.clear();
            mode.getMenuInflater().inflate(R.menu.menu_multi_select, menu);
            // Publishes the inflated menu through the static field on MainActivity.
            MainActivity.context_menu = menu;
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the framework the menu was not changed when the mode is
            // invalidated.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

            // "H" hides and "S" shows; both send the current selection through updateApp, and any
            // other id is still reported as handled.
            switch (item.getItemId()) {
                case R.id.action_hide:
                    updateApp("H");
                    break;
                case R.id.action_show:
                    updateApp("S");
                    break;
            }
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Ending the mode resets selection state: a null mActionMode lets the next long click
            // start a new mode, and the adapter gets an empty list so no row stays marked.
            mActionMode = null;
            isMultiSelect = false;
            multiselect_list = new ArrayList<AppListModel>();
            appsAdapter.selectedList = multiselect_list;
            refreshAdapter();
            toolbar.setVisibility(View.VISIBLE);

        }
    };
    int backPress = 0;
    /**
     * Armed by the first back press and cleared again 2000 ms later by the Handler in
     * onBackPressed.
     */
    boolean doubleBackToExitPressedOnce = false;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apps);
        context = this;
        create(context);
        sharedPreference = new SharedPreference(context);
        db = new ShareAppDatabase(context);
        animBlink = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.blink);
        loadingTv = findViewById(R.id.loadingTv);
        loadingTv.setVisibility(View.VISIBLE);
        loadingTv.startAnimation(animBlink);
        recyclerView = findViewById(R.id.recyclerview);
        // Row changes never alter the RecyclerView's own size, so layout passes can skip measuring
        // it.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        installedApps = new ArrayList<AppListModel>();
        // Built here, but attached only after the scan and, when online, after the server fetch
        // has finished.
        appsAdapter = new AppsAdapter(context, installedApps, multiselect_list);

        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(context,
                recyclerView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, final int position) {
                // In selection mode a tap toggles the row; otherwise it shares the app and hints
                // at the long click.
                if (isMultiSelect)
                    multi_select(position);
                else {
                    shareApp(installedApps.get(position));
                    Toast.makeText(context, "Long click to show or hide app", Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onLongClick(View view, int position) {


                // The first long click starts selection with a fresh list and the action mode;
                // later long clicks just toggle the row. The mode must exist before multi_select
                // runs, because multi_select ignores taps while mActionMode is null.
                if (!isMultiSelect) {
                    multiselect_list = new ArrayList<AppListModel>();
                    isMultiSelect = true;
                    if (mActionMode == null) {
                        mActionMode = startActionMode(mActionModeCallback);
                    }
                }
                multi_select(position);
            }
        }));
        // A failed scan shows the exception text as a toast, and setup continues with whatever was
        // collected.
        try {
            getInstalledApps();
        } catch (Exception e) {
            Constants.showToast(context, e.toString());
        }
        // Offline, the scanned list is shown without server flags and the loading text stops at
        // once.
        if (Constants.isNetworkAvailable(context)) {
            fetchShownApps();
        } else {
            appsAdapter = new AppsAdapter(context, installedApps, multiselect_list);
            recyclerView.setAdapter(appsAdapter);
            loadingTv.clearAnimation();
            loadingTv.setVisibility(View.GONE);
        }


    }

    /**
     * Posts the consumer id with a contacts array and marks each installed app as shown exactly
     * when its package name is in the returned list. Example: a reply of [a.b, c.d] with a.b and
     * x.y installed gives a.b shown and x.y hidden.
     */
    private void fetchShownApps() {


        // Restarts the blink only when it is not already running, so a running cycle is not reset.
        Animation animation = loadingTv.getAnimation();
        if (animation != null && animation.hasStarted() && !animation.hasEnded()) {

        } else loadingTv.startAnimation(animBlink);

        try {
            contactsList = new String[1];
            contactsList[0] = "5550100000";


            SignupPayload payload = new SignupPayload(sharedPreference.getPrefValue(Constants.consumer_id), contactsList);


            // Retrofit is built for each call, with the Jackson converter and Constants.BASE_URL.
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(Constants.BASE_URL)
                    .addConverterFactory(JacksonConverterFactory.create())
                    .build();

            Call<SignResponse> myResponseCall = retrofit.create(RestAPI.class).getApps("application/json", payload);

            // The call runs asynchronously; on Android, Retrofit delivers these callbacks on the
            // main thread, which is why they can touch views directly.
            myResponseCall.enqueue(new retrofit2.Callback<SignResponse>() {
                @Override
                public void onResponse(Call<SignResponse> call, Response<SignResponse> response) {
                    if (response.isSuccessful()) {

                        SignResponse respBuilder = response.body();

                        // An answer without contacts shows no app.
                        List<String> appsService = respBuilder.getContacts() != null && respBuilder.getContacts().getApps() != null
                                ? Arrays.asList(respBuilder.getContacts().getApps()) : new ArrayList<String>();


                        Constants.progressHide(context);
                        // Every app gets its flag set either way, so flags left over from an
                        // earlier fetch are overwritten.
                        if (installedApps != null && installedApps.size() > 0)
                            for (int i = 0; i < installedApps.size(); i++) {

                                if (appsService.contains(installedApps.get(i).getPackageName())) {
                                    installedApps.get(i).setShow(true);
                                } else installedApps.get(i).setShow(false);
                            }

                        // A new adapter with an empty selection shows the merged flags.
                        multiselect_list = new ArrayList<AppListModel>();
                        appsAdapter = new
                                AppsAdapter(context, installedApps, multiselect_list);
                        recyclerView.setAdapter(appsAdapter);
                    } else {
                        // An unsuccessful HTTP status goes down the failure path with a null
                        // throwable, so the list still appears with the error toast before
                        // serviceLoad is set.
                        onFailure(call, null);
                    }
                    // Set only on the response path, never in onFailure.
                    serviceLoad = true;
                    loadingTv.clearAnimation();
                    loadingTv.setVisibility(View.GONE);

                }

                @Override
                public void onFailure(Call<SignResponse> call, Throwable t) {
                    Log.v("debug>>", "Exception::::" + t);

                    // On failure the list is still shown, with show flags as the scan left them.
                    loadingTv.clearAnimation();
                    loadingTv.setVisibility(View.GONE);
                    multiselect_list = new ArrayList<AppListModel>();
                    appsAdapter = new AppsAdapter(context, installedApps, multiselect_list);
                    recyclerView.setAdapter(appsAdapter);

                    Constants.showToast(context, "Oops! Something went wrong.\n  Please try again..");
                }
            });

        } catch (Exception e) {
            // Errors while building the request only log and hide the progress and loading
            // indicators.
            Log.v("TAG", "onFailuree : " + e.getMessage());
            Constants.progressHide(context);

            loadingTv.clearAnimation();
            loadingTv.setVisibility(View.GONE);
        }


    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean flag = true;
        switch (item.getItemId()) {

            case R.id.action_privacy:
                startActivity(new Intent(context, PrivacyPolicyActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                break;
            case R.id.action_disclaimer:
                startActivity(new Intent(context, DisclaimerActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));

                break;
            case R.id.action_logout:
                // Logging out sets the consumer id to "0" rather than removing it, drops email and
                // mobile, and starts login in a cleared new task so Back cannot return here.
                sharedPreference.setPrefValue(Constants.consumer_id, "0");
                sharedPreference.removePrefValue(Constants.email_id);
                sharedPreference.removePrefValue(Constants.mobile_no);

                startActivity(new Intent(context, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));


                break;
            default:
                // Menu items not handled here go to the superclass.
                flag = super.onOptionsItemSelected(item);
        }
        return flag;
    }

    /**
     * Toggles the app at this position in the selection and shows the selection count as the mode
     * title; without an active action mode it does nothing.
     */
    public void multi_select(int position) {

        if (mActionMode != null) {
            // With an empty selection the app is simply added; otherwise membership decides
            // between removing and adding. Each add also caches the app's icon.
            if (multiselect_list != null && multiselect_list.size() > 0) {

                if (multiselect_list.contains(installedApps.get(position))) {
                    multiselect_list.remove(installedApps.get(position));
                } else {
                    multiselect_list.add(installedApps.get(position));
                    appsAdapter.selectedList = multiselect_list;

                    insertDbImage(position);
                }
            } else {
                multiselect_list.add(installedApps.get(position));
                appsAdapter.selectedList = multiselect_list;

                insertDbImage(position);
            }


            // The title is blank once the last row is deselected.
            if (multiselect_list.size() > 0)
                mActionMode.setTitle("" + multiselect_list.size());
            else
                mActionMode.setTitle("");

            refreshAdapter();
        }

    }

    /**
     * Points the adapter at the static list again and redraws every row.
     */
    public void refreshAdapter() {
        appsAdapter.appsList = installedApps;
        appsAdapter.notifyDataSetChanged();
    }

    /**
     * Stores the app's icon bytes only if the database has none yet, so updateApp and shareApp can
     * later read them from the cache.
     */
    public void insertDbImage(int position) {

        byte[] iconArray = db.getAppIcon(installedApps.get(position).getPackageName());
        if (iconArray == null || iconArray.length == 0) {

            byte[] bitmapdata = getDrawableArray(installedApps.get(position).getIcon());


            db.addAppIcon(installedApps.get(position).getPackageName(), bitmapdata);

        }

    }

    /**
     * Builds five parallel arrays in which index i describes selection item i, with the same
     * status in every slot. Example: two apps selected with "H" give statuses ["H","H"].
     */
    public void updateApp(String status) {


        loadingTv.startAnimation(animBlink);
        loadingTv.setVisibility(View.VISIBLE);

        try {
            String[] packageNames = new String[multiselect_list.size()];
            String[] appNames = new String[multiselect_list.size()];
            String[] appIcons = new String[multiselect_list.size()];
            String[] installedDates = new String[multiselect_list.size()];
            String[] statuses = new String[multiselect_list.size()];


            for (int i = 0; i < multiselect_list.size(); i++) {
                packageNames[i] = multiselect_list.get(i).getPackageName();
                appNames[i] = multiselect_list.get(i).getName();
                installedDates[i] = multiselect_list.get(i).getInstalled();
                statuses[i] = status;

                // Uses the cached icon when present; otherwise renders it, caches it and encodes
                // that. Base64.DEFAULT wraps long output with line breaks.
                byte[] iconArray = db.getAppIcon(multiselect_list.get(i).getPackageName());
                if (iconArray != null && iconArray.length > 0) {
                    appIcons[i] = Base64.encodeToString(iconArray, Base64.DEFAULT);
                } else {

                    byte[] bitmapdata = getDrawableArray(multiselect_list.get(i).getIcon());
                    appIcons[i] = Base64.encodeToString(bitmapdata, Base64.DEFAULT);
                    db.addAppIcon(multiselect_list.get(i).getPackageName(), bitmapdata);
                }
            }

            // Pairs the mobile number and consumer id from preferences with the arrays.
            MultiAppsUpdateModel multiAppsUpdateModel = new MultiAppsUpdateModel(sharedPreference.getPrefValue(Constants.mobile_no),
                    sharedPreference.getPrefValue(Constants.consumer_id), packageNames, appNames, appIcons,
                    installedDates, statuses);

            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(Constants.BASE_URL)
                    .addConverterFactory(JacksonConverterFactory.create())
                    .build();

            RestAPI restAPI = retrofit.create(RestAPI.class);

            Call<SignResponse> myResponseCall = restAPI.updateApps("application/json", multiAppsUpdateModel);


            myResponseCall.enqueue(new retrofit2.Callback<SignResponse>() {
                @Override
                public void onResponse(Call<SignResponse> call, Response<SignResponse> response) {
                    if (response.isSuccessful()) {


                        SignResponse respBuilder = response.body();
                        // Local flags change only when the server reports status 1, but its
                        // message is shown either way.
                        if (respBuilder.getStatus() == 1)
                            updateList(status);
                        Constants.showToast(context, respBuilder.getMessage());
                    }

                    // The indicator is hidden here only while the blink animation is running.
                    Animation animation = loadingTv.getAnimation();
                    if (animation != null && animation.hasStarted() && !animation.hasEnded()) {
                        loadingTv.setVisibility(View.GONE);
                        loadingTv.clearAnimation();
                    }
                }

                @Override
                public void onFailure(Call<SignResponse> call, Throwable t) {
                    loadingTv.setVisibility(View.GONE);
                    loadingTv.clearAnimation();
                    Constants.showToast(context, "Oops! Something went wrong.\n  Please try again..");
                }
            });

        } catch (Exception e) {
            // Errors while building the request hide the indicator and log the message.
            loadingTv.setVisibility(View.GONE);
            loadingTv.clearAnimation();
            Log.v("TAG", "onFailuree : " + e.getMessage());
        }


    }

    /**
     * The first Back arms the flag and shows a hint; a second Back within 2000 ms opens the home
     * screen, finishes this activity and ends the process.
     */
    @Override
    public void onBackPressed() {

        if (doubleBackToExitPressedOnce) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
            System.exit(0);
        }

        this.doubleBackToExitPressedOnce = true;
        Constants.showToast(context, "Please click BACK again to exit");

        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                doubleBackToExitPressedOnce = false;
            }
        }, 2000);
    }

    /**
     * Sets show to true for "S" and false for anything else, then for each selected app sets the
     * flag on the first installed app with the same package name.
     */
    public void updateList(String status) {


        boolean show = status.equals("S");


        for (int i = 0; i < multiselect_list.size(); i++) {
            for (int j = 0; j < installedApps.size(); j++) {
                if (multiselect_list.get(i).getPackageName().equals(installedApps.get(j).getPackageName())) {
                    installedApps.get(j).setShow(show);
                    break;
                }
            }
        }


        // The flag loop must run before finish, because ending the mode replaces multiselect_list
        // with an empty list.
        if (mActionMode != null)
            mActionMode.finish();

        appsAdapter = new AppsAdapter(context, installedApps, multiselect_list);
        recyclerView.setAdapter(appsAdapter);
        appsAdapter.notifyDataSetChanged();


    }

    /**
     * Rebuilds installedApps from the package manager. It skips system and updated-system
     * packages, and any whose package name or label contains ".android". Each other package adds
     * its label, icon, formatted first-install and last-update times, and package name.
     */
    public void getInstalledApps() {

        Animation animation = loadingTv.getAnimation();
        if (animation != null && animation.hasStarted() && !animation.hasEnded()) {

        } else loadingTv.startAnimation(animBlink);

        // The table is emptied first, so it holds only the results of this scan.
        db.deleteAppsTable();

        // get a list of installed apps.
        List<PackageInfo> packs = getPackageManager().getInstalledPackages(0);

        for (int i = 0; i < packs.size(); i++) {

            PackageInfo p = packs.get(i);
            String appName = p.applicationInfo.loadLabel(getPackageManager()).toString();

            // Masking with both flags gives a non-zero value when either one is set.
            if ((p.applicationInfo.flags & (ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) > 0) {
                // System application
                Log.d("Test", "System apps: " + p.packageName);

            } else if (p.packageName.contains(".android")) {
                Log.d("Test", "android apps: " + p.packageName);

            } else if (appName.contains(".android")) {
                Log.d("Test", "android apps: " + p.packageName);

            } else {
                Log.d("Test", "User Apps: " + p.packageName);


                Drawable icon = p.applicationInfo.loadIcon(getPackageManager());
                installedApps.add(new AppListModel(appName, icon, Constants.setDateFormat(p.firstInstallTime), Constants.setDateFormat(p.lastUpdateTime), p.packageName));

            }

            db.addApps(installedApps);

            // Marks the scan as done for the three-way check on the loading text.
            apps = true;
            if (apps && contacts && serviceLoad)

                loadingTv.clearAnimation();


        }
    }

    /**
     * Tests only FLAG_SYSTEM, unlike the scan, which also checks the updated-system flag, and logs
     * the raw flags.
     */
    private boolean isSystemPackage(PackageInfo pkgInfo) {

        Log.v("debug??", "flag  " + pkgInfo.applicationInfo.flags + "   flag system   :" + ApplicationInfo.FLAG_SYSTEM + ":::" + pkgInfo.packageName);

        return ((pkgInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
    }

    /**
     * The same test, read from the application behind a resolved activity.
     */
    private boolean isSystemPackage(ResolveInfo resolveInfo) {
        return ((resolveInfo.activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
    }

    /**
     * Gets a base64 icon from the cache, or renders and caches one, and saves icon, name and
     * package to preferences. It then opens a chooser for a plain-text ACTION_SEND that carries
     * the app name and a Google Play details address for the package.
     */
    public void shareApp(AppListModel appListModel) {


        byte[] iconArray = db.getAppIcon(appListModel.getPackageName());
        String icon;
        if (iconArray != null && iconArray.length > 0) {
            icon = Base64.encodeToString(iconArray, Base64.DEFAULT);
        } else {

            byte[] bitmapdata = getDrawableArray(appListModel.getIcon());
            icon = Base64.encodeToString(bitmapdata, Base64.DEFAULT);
            db.addAppIcon(appListModel.getPackageName(), bitmapdata);
        }
        sharedPreference.setPrefValue(Constants.shareIcon, icon);
        sharedPreference.setPrefValue(Constants.appName, appListModel.getName());
        sharedPreference.setPrefValue(Constants.appPackage, appListModel.getPackageName());
        try {
            final String appPackageName = appListModel.getPackageName();
            // The text starts with the app's label, and the store address ends with the package
            // name.
            String shareText = "\n" + appListModel.getName() + " is very interesting app try once\n";
            shareText = shareText + " https://play.google.com/store/apps/details?id=" + appPackageName;
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, context.getResources().getString(R.string.app_name));
            sharingIntent.putExtra(Intent.EXTRA_TEXT, shareText);
            startActivity(Intent.createChooser(sharingIntent, "Refer to...."));
        } catch (Exception e) {
        }

    }

    /**
     * Converts the drawable with ContactsAdapter.drawableToBitmap and compresses it as PNG;
     * because PNG is lossless, the quality value of 100 has no effect.
     */
    public byte[] getDrawableArray(Drawable drawable) {
        Bitmap bitmap = ContactsAdapter.drawableToBitmap(drawable);
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        return stream.toByteArray();
    }

}
