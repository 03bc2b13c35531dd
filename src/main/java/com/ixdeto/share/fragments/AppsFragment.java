/*
 * Lists the device's user-installed apps, lets the user share one, and lets them mark a selection
 * as shown or hidden on a server. The starting list and the package names the server marks shown
 * arrive as fragment arguments, and each item's show flag is set from whether its package name is
 * in that set. A tap shares an app, while a long click opens an action mode in which taps toggle
 * items in multiselect_list; the Hide and Show actions send that selection through updateApp. A
 * swipe rescans installed packages into appListModels and the database, then asks the server for
 * the shown set again. The list, adapter, recycler view, context and action mode are static
 * fields, so every instance and the static actionModeRefresh share them.
 */
package com.ixdeto.share.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.util.Log;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ixdeto.share.R;
import com.ixdeto.share.activities.MainActivity;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.jackson.JacksonConverterFactory;

public class AppsFragment extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Shared list that every adapter built here is given; getInstalledApps clears and refills it
     * in place, so the same object stays attached to the adapter.
     */
    static List<AppListModel> appListModels;
    /**
     * Package names the server reports as shown; an item whose package name is in this list gets
     * show set to true, and any other item gets false.
     */
    static List<String> appsService;
    RecyclerView.LayoutManager mLayoutManager;
    /**
     * The host activity, set in onCreateView; network callbacks and the action-mode start use it,
     * and the long-click path casts it to MainActivity.
     */
    static Context context;
    ShareAppDatabase db;
    SharedPreference sharedPreference;
    LinearLayout clearLayout;
    private SwipeRefreshLayout swipeContainer;
    static RecyclerView recyclerView;
    static AppsAdapter adapter;
    /**
     * True from the first long click until the action mode is destroyed; while it is true, a tap
     * toggles selection instead of sharing.
     */
    boolean isMultiSelect = false;
    /**
     * Items picked in the action mode. It is replaced by a new empty list when a selection starts
     * and when it ends, and adapter.selectedList is pointed at it so the adapter can mark picked
     * rows.
     */
    ArrayList<AppListModel> multiselect_list = new ArrayList<>();
    /**
     * Null when no selection is in progress; multi_select does nothing while it is null, and
     * onLongClick only starts a new mode when it is null.
     */
    static ActionMode mActionMode;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_apps, container, false);
        sharedPreference = new SharedPreference(getContext());
        db = new ShareAppDatabase(getActivity());
        recyclerView = view.findViewById(R.id.recycler_view);
        context = getActivity();
        Bundle arguments = getArguments();
        Log.v("Cycle","create1....");
        // Read before the null check on arguments, so the caller must always pass a bundle that
        // holds the serialized list under "appsList".
        appListModels = (List<AppListModel>) getArguments().getSerializable("appsList");
        // appsService is only replaced when the key is present; otherwise the static value from an
        // earlier instance or server fetch remains.
        if (arguments != null && arguments.containsKey("appsService")) {
            String[] apps = getArguments().getStringArray("appsService");
            appsService = Arrays.asList(apps);
        }
        swipeContainer = view.findViewById(R.id.swipeContainer);
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getInstalledApps();
            }
        });
        // Configure the refreshing colors
        swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Marks each item from the shown set, e.g. with appsService holding only "p.one", the item
        // for "p.one" gets show true and every other item gets false. With an empty list no
        // adapter is set here, and the static adapter keeps its earlier value.
        if (appListModels != null && appListModels.size() > 0){
            for (int i = 0; i < appListModels.size(); i++) {
                if (appsService.contains(appListModels.get(i).getPackageName())) {
                    appListModels.get(i).setShow(true);
                } else {
                    appListModels.get(i).setShow(false);
                }
            }
            adapter = new AppsAdapter(getContext(), appListModels,multiselect_list);
            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), recyclerView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                // In selection mode a tap toggles the tapped row, and the toolbar is hidden again
                // because the action mode takes its place.
                if (isMultiSelect){
                    multi_select(position);
                    SuperClass.toolbar.setVisibility(View.GONE);
                } else {
                    // Outside selection mode a tap shares the app, and a toast tells the user that
                    // a long click starts show/hide selection.
                    shareApp(appListModels.get(position));
                    Toast.makeText(getActivity(), "Long click to show or hide app", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onLongClick(View view, int position) {
                // Only the first long click resets the selection and opens the action mode; later
                // long clicks during the mode just toggle a row like a tap does.
                if (!isMultiSelect){
                    multiselect_list = new ArrayList<AppListModel>();
                    isMultiSelect = true;
                    SuperClass.toolbar.setVisibility(View.GONE);
                    if (mActionMode == null) {
                        mActionMode = ((MainActivity) context).startActionMode(mActionModeCallback);
                    }
                }
                multi_select(position);
            }
        }));
        return view;
    }

    /**
     * Nothing is inflated here; building the options menu only makes the shared toolbar visible
     * again.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        SuperClass.toolbar.setVisibility(View.VISIBLE);
    }

    public ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // The menu is cleared first so only the multi-select items appear, and the menu is
            // kept in MainActivity.context_menu for use elsewhere.
            menu.clear();
            mode.getMenuInflater().inflate(R.menu.menu_multi_select, menu);
            MainActivity.context_menu = menu;
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the framework the menu was not changed.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // Hide sends status "H" and Show sends "S" for every selected app; any other item id
            // is ignored but still reported as handled.
            switch (item.getItemId()) {
                case R.id.action_hide: {
                    updateApp("H");
                    break;
                }
                case R.id.action_show: {
                    updateApp("S");
                    break;
                }
            }
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Resets all selection state so the next long click starts a fresh selection, points
            // the adapter at the new empty list so no row stays marked, then redraws and shows the
            // toolbar.
            mActionMode = null;
            isMultiSelect = false;
            multiselect_list = new ArrayList<AppListModel>();
            adapter.selectedList = multiselect_list;
            refreshAdapter();
            SuperClass.toolbar.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Toggles the item at position in the selection: an item already picked is removed, a new one
     * is added and has its icon cached in the database. With two items picked, the title reads
     * "2"; removing the last one clears the title.
     */
    public void multi_select(int position) {
        if (mActionMode != null) {
            if (multiselect_list != null && multiselect_list.size() > 0) {
                if (multiselect_list.contains(appListModels.get(position)))
                    multiselect_list.remove(appListModels.get(position));
                else {
                    multiselect_list.add(appListModels.get(position));
                    // On removal the adapter is not reassigned, because it already refers to this
                    // same list from an earlier add.
                    adapter.selectedList = multiselect_list;
                    insertDbImage(position);
                }
            } else{
                multiselect_list.add(appListModels.get(position));
                adapter.selectedList = multiselect_list;
                insertDbImage(position);
            }
            if (multiselect_list.size() > 0)
                mActionMode.setTitle("" + multiselect_list.size());
            else
                mActionMode.setTitle("");

            refreshAdapter();
        }
    }

    /**
     * Caches the app's icon as PNG bytes keyed by package name, writing only when the database has
     * no bytes or an empty array for it, so later shares and updates can read it instead of
     * redrawing.
     */
    public void insertDbImage(int position){
        byte [] iconArray = db.getAppIcon(appListModels.get(position).getPackageName()); // check app icon from db
        // insert app icon in db if it is not stored yet
        if (iconArray == null || iconArray.length == 0){
            byte[] bitmapdata = getDrawableArray(appListModels.get(position).getIcon());
            db.addAppIcon(appListModels.get(position).getPackageName(),bitmapdata);
        }
    }

    /**
     * Static so that other classes can end the selection; mActionMode is used directly, so it
     * should only be called while a selection is active.
     */
    public static void actionModeRefresh() {
        mActionMode.finish();
    }

    /**
     * Re-attaches the shared list and redraws all rows, which also updates the selection marks.
     */
    public void refreshAdapter() {
        adapter.appsList = appListModels;
        adapter.notifyDataSetChanged();
    }

    /**
     * Rebuilds the app list from the package manager. The db table and both in-memory lists are
     * cleared before the scan, and the full result is written once with addApps. Offline, the
     * refresh indicator stops here; otherwise the fetch callbacks stop it.
     */
    public void getInstalledApps() {
        // Flag value 0 asks for basic package data only, which is enough for the label, icon and
        // install times read below.
        List<PackageInfo> packs = context.getPackageManager().getInstalledPackages(0);
        db.deleteAppsTable();
        appListModels.clear();
        if (MainActivity.installedApps != null) {
            MainActivity.installedApps.clear();
        }
        for (int i = 0; i < packs.size(); i++) {
            PackageInfo p = packs.get(i);
            String appName = p.applicationInfo.loadLabel(context.getPackageManager()).toString();
            // Skips system apps and updated system apps first, then any package whose name or
            // label contains ".android". A package such as "org.example.notes" with neither flag
            // passes all three tests and is added.
            if ((p.applicationInfo.flags & (ApplicationInfo.FLAG_UPDATED_SYSTEM_APP | ApplicationInfo.FLAG_SYSTEM)) > 0) {
                Log.d("Test", "System apps: " + p.packageName);
            } else if (p.packageName.contains(".android")) {
                Log.d("Test", "android apps: " + p.packageName);
            } else if (appName.contains(".android")) {
                Log.d("Test", "android apps: " + p.packageName);
            } else {
                Log.d("Test", "User Apps: " + p.packageName);
                Drawable icon = p.applicationInfo.loadIcon(context.getPackageManager());
                // Both install times are stored as formatted strings, so updateApp later sends the
                // text rather than the raw millisecond value.
                appListModels.add(new AppListModel(appName, icon, setDateFormat(p.firstInstallTime), setDateFormat(p.lastUpdateTime), p.packageName));
            }
        }
        db.addApps(appListModels);
        // The adapter holds appListModels, so it is told that the list was refilled.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        // The server is only contacted when a network is available; otherwise the indicator is
        // stopped here, since no callback will stop it.
        if (Constants.isNetworkAvailable(context)){
            fetchShownApps();
        } else {
            swipeContainer.setRefreshing(false);
        }

    }

    @SuppressLint("SimpleDateFormat")
    private String setDateFormat(long time) {
        Date date = new Date(time);
        SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy HH:mm");
        String strDate = formatter.format(date);
        return strDate;
    }

    /**
     * Tests only FLAG_SYSTEM, unlike the scan filter in getInstalledApps, which also excludes
     * updated system apps; the flags are logged before the test.
     */
    private boolean isSystemPackage(PackageInfo pkgInfo) {

        Log.v("anand??","flag  " + pkgInfo.applicationInfo.flags + "   flag system   :1:::"+pkgInfo.packageName);
        return (pkgInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    /**
     * Fetches the package names the server has marked shown, then marks the scanned list and builds
     * a new adapter. Every callback path stops the refresh indicator.
     */
    private void fetchShownApps(){
        try {
            // The server finds the shown set by the consumer id held in shared preferences.
            SignupPayload payload = new SignupPayload(sharedPreference.getPrefValue(Constants.consumer_id));
            // A Retrofit client with a Jackson converter is built for each call, so the JSON body
            // maps straight to SignResponse.
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(Constants.BASE_URL)
                    .addConverterFactory(JacksonConverterFactory.create())
                    .build();
            RestAPI restAPI = retrofit.create(RestAPI.class);
            Call<SignResponse> myResponseCall = restAPI.getApps("application/json", payload);
            myResponseCall.enqueue(new Callback<SignResponse>() {

                @Override
                public void onResponse(Call<SignResponse> call, Response<SignResponse> response) {
                    // On a non-success HTTP code the list and adapter are left as they were and
                    // only the refresh indicator is stopped.
                    if (response.isSuccessful()) {
                        SignResponse respBuilder =  response.body();

                        // Any package missing from this response is flagged hidden, all of them
                        // when it has no contacts.
                        appsService = respBuilder.getContacts() != null && respBuilder.getContacts().getApps() != null
                                ? Arrays.asList(respBuilder.getContacts().getApps()) : new ArrayList<String>();
                        Constants.progressHide(context);
                        if (appListModels!= null && appListModels.size() > 0){
                            for (int i = 0; i < appListModels.size(); i++){
                                if (appsService.contains(appListModels.get(i).getPackageName())){
                                    appListModels.get(i).setShow(true);
                                } else {
                                    appListModels.get(i).setShow(false);
                                }
                            }
                        }
                        // A new empty selection and a new adapter replace the old ones, so
                        // selections made before the refresh are dropped and every row is redrawn
                        // with the new show flags.
                        multiselect_list = new ArrayList<AppListModel>();
                        adapter = new AppsAdapter(context, appListModels,multiselect_list);
                        recyclerView.setAdapter(adapter);
                    }
                    swipeContainer.setRefreshing(false);
                }

                @Override
                public void onFailure(Call<SignResponse> call, Throwable t) {
                    swipeContainer.setRefreshing(false);
                }
            });

        } catch (final Exception e) {
            Log.v("TAG", "onFailuree : " + e.getMessage());
            swipeContainer.setRefreshing(false);
        }
    }

    /**
     * Sends the current selection to the server with one status for all of it, "H" or "S". The
     * five arrays are parallel, so index i in each one describes the same selected app; an empty
     * selection sends arrays of length zero.
     */
    public void updateApp(String status) {
        Constants.progressShow(context);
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

                // Each icon is sent as Base64 text, taken from the database cache when present;
                // otherwise it is drawn, encoded, and stored so the next request finds it.
                byte [] iconArray = db.getAppIcon(multiselect_list.get(i).getPackageName());
                if (iconArray != null && iconArray.length > 0){
                    appIcons[i] = Base64.encodeToString(iconArray, Base64.DEFAULT);
                } else {
                    byte[] bitmapdata = getDrawableArray(multiselect_list.get(i).getIcon());
                    appIcons[i] = Base64.encodeToString(bitmapdata, Base64.DEFAULT);
                    db.addAppIcon(multiselect_list.get(i).getPackageName(),bitmapdata);
                }
            }
            // The request also carries the mobile number and consumer id from shared preferences
            // to identify the user.
            MultiAppsUpdateModel multiAppsUpdateModel = new MultiAppsUpdateModel(
                    sharedPreference.getPrefValue(Constants.mobile_no),
                    sharedPreference.getPrefValue(Constants.consumer_id)
                    , packageNames,
                    appNames,
                    appIcons,installedDates,statuses);

            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(Constants.BASE_URL)
                    .addConverterFactory(JacksonConverterFactory.create())
                    .build();
            RestAPI restAPI = retrofit.create(RestAPI.class);
            Call<SignResponse> myResponseCall = restAPI.updateApps("application/json", multiAppsUpdateModel);
            myResponseCall.enqueue(new Callback<SignResponse>() {

                @Override
                public void onResponse(Call<SignResponse> call, Response<SignResponse> response) {
                    if (response.isSuccessful()) {
                        SignResponse respBuilder =  response.body();
                        // Only a body status of 1 changes the local flags, but the server's
                        // message is shown either way.
                        if (respBuilder.getStatus() == 1){
                            updateList(status);
                        }
                        Constants.showToast(context,respBuilder.getMessage());

                    }
                    // The progress dialog opened at the start is closed on every response,
                    // successful or not.
                    Constants.progressHide(context);
                }

                @Override
                public void onFailure(Call<SignResponse> call, Throwable t) {
                    Constants.progressHide(context);
                    Constants.showToast(context,"Oops! Something went wrong.\n  Please try again..");
                }
            });

        } catch (final Exception e) {
            Log.v("TAG", "onFailuree : " + e.getMessage());
        }
    }

    /**
     * Applies the server-confirmed status to the local list: "S" sets show true and any other
     * value sets false. Each selected item is matched by package name and the inner loop stops at
     * the first match, so two picked apps in a list of 50 take at most 100 comparisons.
     */
    public void updateList(String status){
        boolean show = status.equals("S");
        for (int i = 0; i < multiselect_list.size(); i++){
            for (int j = 0; j < appListModels.size(); j++){
                if (multiselect_list.get(i).getPackageName().equals(appListModels.get(j).getPackageName())){
                    appListModels.get(j).setShow(show);
                    break;
                }
            }
        }
        // Finishing the action mode runs onDestroyActionMode, which clears the selection state,
        // restores the toolbar and ends multi-select taps.
        mActionMode.finish();
        // A new adapter is built so every row is redrawn with its updated show flag.
        adapter = new AppsAdapter(context, appListModels,multiselect_list);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    public void shareApp(AppListModel appListModel){
        // The icon is read from the database cache or, when missing, drawn, encoded and stored,
        // the same way updateApp does.
        byte [] iconArray = db.getAppIcon(appListModel.getPackageName());
        String icon;
        if (iconArray != null && iconArray.length > 0){
            icon = Base64.encodeToString(iconArray, Base64.DEFAULT);
        } else {
            byte[] bitmapdata = getDrawableArray(appListModel.getIcon());
            icon = Base64.encodeToString(bitmapdata, Base64.DEFAULT);
            db.addAppIcon(appListModel.getPackageName(),bitmapdata);
        }

        // The icon, name and package of the shared app are saved to shared preferences, where
        // other code can read back the last app shared.
        sharedPreference.setPrefValue(Constants.shareIcon,icon);
        sharedPreference.setPrefValue(Constants.appName,appListModel.getName());
        sharedPreference.setPrefValue(Constants.appPackage,appListModel.getPackageName());

        try {
            // The text names the app and adds a Play Store details link built from its package
            // name, and the system chooser lets the user pick the receiving app.
            String shareText = "\n"+ appListModel.getName() + " is very interesting app try once\n";
            shareText = shareText + " https://play.google.com/store/apps/details?id=" + appListModel.getPackageName();
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, context.getResources().getString(R.string.app_name));
            sharingIntent.putExtra(Intent.EXTRA_TEXT, shareText);
            startActivity(Intent.createChooser(sharingIntent, "Refer to...."));
        } catch (Exception e) {

        }
    }

    /**
     * Any drawable, an adaptive icon too, is drawn to a bitmap first. PNG is lossless, so the
     * quality value 100 has no effect.
     */
    public byte[] getDrawableArray(Drawable drawable){
        Bitmap bitmap = ContactsAdapter.drawableToBitmap(drawable);
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        return stream.toByteArray();
    }
}
