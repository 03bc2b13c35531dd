/*
 * Builds a home screen that sorts the device's user-installed apps by store category and shows the
 * counts as a pie chart with a color legend grid, and also copies the phone's contacts into shared
 * lists and a local database. onCreate lists non-system packages into Splash_Activity.appsList and
 * the database, starts the contacts path, reloads the apps from the database into installedApps,
 * and, when a network is available, runs FetchCategoryTask. That task fetches each app's store
 * page in the background, tallies categories into pieList, then calls pieChartUpdate on the UI
 * thread. pieChartUpdate fills yvalue, which AppCountFormatter later reads by slice index.
 * Contacts are read through contactsForUpload, either at once or after the permission result.
 */
package com.ixdeto.share.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.menu.MenuView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.ixdeto.share.R;
import com.ixdeto.share.adapter.PiechartAdapter;
import com.ixdeto.share.database.ShareAppDatabase;
import com.ixdeto.share.database.model.ContactModel;
import com.ixdeto.share.response.AppListModel;
import com.ixdeto.share.response.SignResponse;
import com.ixdeto.share.utils.BottomNavigationViewHelper;
import com.ixdeto.share.utils.Constants;
import com.ixdeto.share.utils.SharedPreference;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class HomePageActivity extends AppCompatActivity implements
        OnChartValueSelectedListener {

    /**
     * Set to this activity in onCreate, so the instanceof checks in the navigation listener always
     * see a HomePageActivity: tapping home starts nothing, while contacts and profile always start
     * their screens.
     */
    Context context;
    ShareAppDatabase db;
    SharedPreference sharedPreference;
    List<AppListModel> installedApps;
    /**
     * The package name is appended to this prefix to form the store details page that getCategory
     * fetches for each app.
     */
    public static String GOOGLE_URL = "https://play.google.com/store/apps/details?id=";
    /**
     * Category recorded when a page cannot be fetched or parsed; all such apps share this one key,
     * and pieChartUpdate leaves it out of the chart.
     */
    public static final String ERROR = "error";
    /**
     * Category name mapped to the number of apps in it; written by the background task and read
     * afterwards by pieChartUpdate.
     */
    HashMap<String, Integer> pieList = null;
    /**
     * App counts as strings, in the same order as the chart entries, so the formatter can find a
     * slice's count by its x index.
     */
    ArrayList<String> yvalue;

    //Requirements for ContactsPermissions
    public static final int RequestPermissionCode = 1;
    /**
     * Cleared and refilled by contactsForUpload, holding one entry per distinct normalized number.
     */
    public static List<SignResponse> storeContacts;
    Cursor cursor;
    String name, phonenumber;

    //Creating recycler view variables.
    RecyclerView recyclerView;

    /**
     * Fifty-one color resource ids; the same array goes to the chart data set and to the legend
     * adapter, so slice i and legend cell i get the same color.
     */
    int[] colors = {
            R.color.c1, R.color.c2, R.color.c3, R.color.c4, R.color.c5,
            R.color.c6, R.color.c7, R.color.c8, R.color.c9, R.color.c10,
            R.color.c11, R.color.c12, R.color.c13, R.color.c14, R.color.c15,
            R.color.c16, R.color.c17, R.color.c18, R.color.c19, R.color.c20,
            R.color.c21, R.color.c22, R.color.c23, R.color.c24, R.color.c25,
            R.color.c26, R.color.c27, R.color.c28, R.color.c29, R.color.c30,
            R.color.c31, R.color.c32, R.color.c33, R.color.c34, R.color.c35,
            R.color.c36, R.color.c37, R.color.c38, R.color.c39, R.color.c40,
            R.color.c41, R.color.c42, R.color.c43, R.color.c44, R.color.c45,
            R.color.c46, R.color.c47, R.color.c48, R.color.c49, R.color.c50,
            R.color.c51,
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        context = this;
        pieList = new HashMap<String, Integer>();
        sharedPreference = new SharedPreference(context);
        db = new ShareAppDatabase(context);
        // Must come after the database is created on the line above, because the app list is
        // written into it.
        getInstalledApps();

        recyclerView = findViewById(R.id.recycler_view);
        // The legend is laid out as a three-column grid.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));

        BottomNavigationView bnav = findViewById(R.id.navigation);
        BottomNavigationViewHelper.disableShiftMode(bnav);
        bnav.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.action_home:
                        if (!(context instanceof HomePageActivity)){
                            startActivity(new Intent(context, HomePageActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                                    Intent.FLAG_ACTIVITY_NEW_TASK));
                        }
                        break;

                    case R.id.action_contacts:
                        if (!(context instanceof ContactsActivity)){
                            startActivity(new Intent(context, ContactsActivity.class));
                        }
                        break;

                    case R.id.action_profile:
                        if (!(context instanceof ProfileUpdateActivity)){
                            startActivity(new Intent(context, ProfileUpdateActivity.class));
                        }
                        break;

                    case R.id.action_refer:
                        referFriends();
                        break;
                }

                // Returning false means the tapped item is not shown as the selected one.
                return false;
            }
        });

        // Only the first three menu items lose their text labels, so the menu must hold at least
        // three items or getItem throws.
        for (int i = 0; i < 3; i++) {
            removeTextLabel(bnav, bnav.getMenu().getItem(i).getItemId());
        }

        // Must exist before EnableRuntimePermission, since contactsForUpload clears it at once
        // when permission is already granted.
        storeContacts = new ArrayList<>();
        EnableRuntimePermission();
        // Read back from the database that getInstalledApps has just filled.
        installedApps = db.getAllApps();
        // Without a network the task never runs, so the chart and legend are never filled.
        if (Constants.isNetworkAvailable(context)){
            new FetchCategoryTask(context).execute();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_logout) {
            // Logging out resets the consumer id to "0"; the flags clear the task so Back cannot
            // return to this screen.
            sharedPreference.setPrefValue(Constants.consumer_id, "0");
            startActivity(new Intent(context, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                    Intent.FLAG_ACTIVITY_NEW_TASK));
        } else if (id == R.id.action_privacy){
            startActivity(new Intent(context, PrivacyPolicyActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        } else {
            // Unhandled menu ids go to the default handling, which is why only handled ids fall
            // through to return true.
            return super.onOptionsItemSelected(item);
        }

        return true;
    }

    /**
     * Shares the app name and a store link for this package through a chooser; any exception while
     * building or starting it is caught and dropped.
     */
    public void referFriends() {
        try {
            String shareText = "\nDownload the app for any service you need from "+getString(R.string.app_name)+"\n";
            shareText = shareText + " https://play.google.com/store/apps/details?id="+getPackageName();
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
            sharingIntent.putExtra(Intent.EXTRA_TEXT, shareText);
            startActivity(Intent.createChooser(sharingIntent, "Refer this app to...."));
        } catch(Exception e) {
        }
    }

    /**
     * Turns pieList into chart data using parallel lists: xVals keeps category names for the
     * legend, blankLabels keeps slices unlabeled, yvalues holds entries of count and index, and
     * yvalue keeps counts as text. i only grows for kept categories, so indices stay dense.
     * Example: {Tools=3, error=2, Games=1} skips error and could yield Tools at index 0 and Games
     * at index 1, with yvalue ["3","1"]; HashMap order is not fixed, but all four lists come from
     * one loop, so they agree.
     */
    private void pieChartUpdate() {
        PieChart mChart = findViewById(R.id.piechart);
        // Slice values reach the formatter as percentages, but the formatter shows app counts from
        // yvalue instead.
        mChart.setUsePercentValues(true);

        ArrayList<String> xVals=new ArrayList<String>();
        ArrayList<String> blankLabels=new ArrayList<String>();
        ArrayList<Entry> yvalues=new ArrayList<Entry>();

        yvalue = new ArrayList<String>();
        int i=0;
        if (pieList != null && pieList.size() > 0) {
            for (Map.Entry m : pieList.entrySet()) {
                if (!(m.getKey() + "").equals(ERROR)){
                    xVals.add(m.getKey() + "");
                    blankLabels.add("");
                    int val = Integer.parseInt(m.getValue() + "");
                    yvalue.add(m.getValue() + "");
                    yvalues.add(new Entry(val, i));

                    Log.v("Categories", m.getKey() + " " + m.getValue());
                    i++;
                }
            }
        }

        PieDataSet dataSet ;
            dataSet = new PieDataSet(yvalues, "");
            PieData data ;
            // Empty x labels keep category names off the slices; names appear only in the legend
            // grid.
            data = new PieData(blankLabels, dataSet);
            data.setValueFormatter(new AppCountFormatter());
            mChart.setData(data);
            mChart.setDescription("");
            mChart.setDrawHoleEnabled(true);
            mChart.setTransparentCircleRadius(25f);
            mChart.setHoleRadius(25f);
            // This overload resolves the resource ids to actual colors through the context.
            dataSet.setColors(colors, context);
            data.setValueTextSize(12f);
            data.setValueTextColor(Color.DKGRAY);
            // Slice taps are routed to onValueSelected.
            mChart.setOnChartValueSelectedListener(this);
            mChart.animateXY(1400, 1400);

        PiechartAdapter adapter = new PiechartAdapter(context, xVals, colors);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Builds each slice label from yvalue at the entry's x index rather than from the drawn value:
     * a count of "1" gives "1 App" and "3" gives "3 Apps". It relies on pieChartUpdate having
     * filled yvalue before the chart draws.
     */
    private class AppCountFormatter implements ValueFormatter {
        private DecimalFormat mFormat;

        public AppCountFormatter() {
            mFormat = new DecimalFormat("###,###,##0.0"); // use one decimal
        }

        @Override
        public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
            int k = Integer.parseInt(String.valueOf(Float.toString(value).charAt(0)));
            int num = entry.getXIndex();
            String s=k + "";
            // label shows the app count of the slice, not the percentage
            if(yvalue.get(num).equalsIgnoreCase("1"))
                 s=yvalue.get(num) + " App";
            else s=yvalue.get(num) + " Apps";
            return s;
        }
    }

    /**
     * Hides an item's label by removing its child view groups from the item view, keeping the
     * height of the last one removed. It then sets the top padding to half of the item's top
     * padding plus that height, e.g. (8 + 20) / 2 = 14, which moves the icon down.
     */
    private void removeTextLabel(@NonNull BottomNavigationView bottomNavigationView, @IdRes int menuItemId) {
        View view = bottomNavigationView.findViewById(menuItemId);

        if (view != null && view instanceof MenuView.ItemView) {
            ViewGroup parentView = (ViewGroup) view;
            int iconHeight = 0;

            for (int id = 0; id < parentView.getChildCount(); id++) {
                View v = parentView.getChildAt(id);

                if (v instanceof ViewGroup) {
                    iconHeight = v.getHeight();
                    parentView.removeViewAt(id);
                }
            }
            view.setPadding(view.getPaddingLeft(), (parentView.getPaddingTop() + iconHeight)/2, view.getPaddingRight(), view.getPaddingBottom());

        }

    }

    @Override
    public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
        // Every slice opens MainActivity whatever slice was chosen; the entry is only logged.
        startActivity(new Intent(context, MainActivity.class));
        Log.i("VAL SELECTED",
                "Value: " + e.getVal() + ", xIndex: " + e.getXIndex()
                        + ", DataSet index: " + dataSetIndex);
    }

    @Override
    public void onNothingSelected() {
        Log.i("PieChart", "nothing selected");
    }

    /**
     * Shows the progress dialog, looks up each app's category in the background, then hides the
     * dialog and draws the chart; the string result is always null and unused.
     */
    private class FetchCategoryTask extends AsyncTask<String, Void, String> {

        private final String TAG = FetchCategoryTask.class.getSimpleName();
        Context mContext;
        ProgressDialog pb;
        private PackageManager pm ;

        public FetchCategoryTask(Context context) {
            mContext = context;

        }

        @Override
        protected void onPreExecute() {
            Constants.progressShow(mContext);
        }

        @Override
        protected String doInBackground(String... errors) {
            pm = getPackageManager();

            // One blocking page fetch per app, one after another, so total time grows with the
            // number of installed apps.
            for(int i = 0; i < installedApps.size(); i++){
                String query_url = GOOGLE_URL + installedApps.get(i).getPackageName();
                Log.v("casey::data", query_url);
                String category = getCategory(query_url);
                // Counts each category; two apps whose pages both read "Tools" leave Tools=2, and
                // failures pile up under ERROR.
                if(pieList.containsKey(category)){
                    int val = pieList.get(category);
                    val++;
                    pieList.put(category, val);
                } else {
                    pieList.put(category, 1);
                }
                    Log.v("Categories1", "" + category);
            }

            for (Map.Entry m : pieList.entrySet()) {
                Log.v("Categories", m.getKey() + " " + m.getValue());
            }

            return null;
        }

        /**
         * Downloads the page with Jsoup and takes the text of the first span whose itemprop is
         * genre. Any exception yields ERROR, including a page with no such span, where first()
         * returns null and reading its text throws.
         */
        private String getCategory(String query_url) {
            String category = ERROR;
            try {

                Document doc = Jsoup.connect(query_url).get();

                Element link = doc.select("span[itemprop=genre]").first();

                category = link.text();

            }  catch (Exception e) {
            }
           return category;
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the UI thread once doInBackground returns, so the chart can be touched here.
            Constants.progressHide(mContext);
            pieChartUpdate();
        }
    }
    /**
     * Lists every installed package, clears the shared Splash_Activity.appsList, and adds each
     * non-system app with its label, icon, package name and formatted install and update times,
     * then saves the list to the database.
     */
    public void getInstalledApps() {

        List<PackageInfo> packs = getPackageManager().getInstalledPackages(0);
        if(Splash_Activity.appsList != null)
        Splash_Activity.appsList.clear();
        for (int i = 0; i < packs.size(); i++) {
            PackageInfo p = packs.get(i);

            if (!isSystemPackage(p)) {
                String appName = p.applicationInfo.loadLabel(getPackageManager()).toString();
                Drawable icon = p.applicationInfo.loadIcon(getPackageManager());

                Splash_Activity.appsList.add(new AppListModel(appName, icon, p.packageName, setDateFormat(p.firstInstallTime), setDateFormat(p.lastUpdateTime), false));
            }
        }
        db.addApps(Splash_Activity.appsList);
    }

    @SuppressLint("SimpleDateFormat")
    private String setDateFormat(long updateTime) {
        Date date = new Date(updateTime);
        SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy HH:mm");
        String strDate = formatter.format(date);
        return strDate;
    }

    private boolean isSystemPackage(PackageInfo pkgInfo) {
        Log.v("casey??","flag  "+pkgInfo.applicationInfo.flags+"   flag system   :"+ApplicationInfo.FLAG_SYSTEM+":::"+pkgInfo.packageName);
        // A package counts as system when the FLAG_SYSTEM bit is set in its flags.
        return (pkgInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    /**
     * Reads phone rows sorted by display name and keeps those whose raw number starts with 9, 8,
     * 7, +9 or "(". Each kept number loses whitespace, hyphens and the characters in the class and
     * is cut to its last ten digits; the first row seen for each number wins. Example: "+91
     * 90000-00001" becomes "+919000000001", then "919000000001", then "9000000001".
     */
    public void contactsForUpload() {
        cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
            null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC");

        if(MainActivity.contactsPhone!=null) {
            MainActivity.contactsPhone.clear();
        }

    // Records that contacts have been read, before any row is processed.
    sharedPreference.setPrefValue(Constants.contact_permission, "yes");

        List<String> nosList = new ArrayList<>();

        storeContacts.clear();
        while (cursor.moveToNext()) {
            String rawNumber = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
            // The prefix test runs on the raw string, so a number starting with a space or a 0 is
            // skipped.
            if(rawNumber.startsWith("9") || rawNumber.startsWith("8")
                    || rawNumber.startsWith("7") || rawNumber.startsWith("+9")
                    || rawNumber.startsWith("(")) {
                SignResponse signResponse = new SignResponse();

                name = cursor
                        .getString(cursor
                                .getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                phonenumber = cursor
                        .getString(cursor
                                .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                phonenumber = phonenumber.replaceAll("\\s+","");
                phonenumber = phonenumber.replaceAll("-","");
                phonenumber = phonenumber.replaceAll("[(-+.^:,)]","");
                // keep only the last 10 digits
                if (phonenumber.length() > 10) {
                    phonenumber = phonenumber.substring(phonenumber.length() - 10, phonenumber.length());
                }
                signResponse.setPhoneNo(phonenumber);
                signResponse.setName(name);
                // Duplicates are checked against the normalized number, so differently formatted
                // copies of one number collapse into one entry.
                if(!nosList.contains(phonenumber)) {
                    storeContacts.add(signResponse);
                    MainActivity.contactsPhone.add(new ContactModel(phonenumber, name));
                    nosList.add(phonenumber);
                }
            }
        }
    cursor.close();
        // The whole deduplicated list is written in one call after the cursor is closed, and the
        // progress dialog is then hidden.
        db.addContacts(MainActivity.contactsPhone);
        Constants.progressHide(context);
}

    /**
     * Contacts are read at once only when the permission is already granted. Otherwise the
     * permission is requested and the read happens in onRequestPermissionsResult.
     */
    public void EnableRuntimePermission(){

        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED){
            contactsForUpload();
        }
        else {
            // The result arrives in onRequestPermissionsResult under request code 1.
            ActivityCompat.requestPermissions(this,new String[]{
                    Manifest.permission.READ_CONTACTS}, RequestPermissionCode);
        }
    }



    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {

            case RequestPermissionCode:
                // grantResults can be empty when the request is interrupted, so its length is
                // checked before index 0 is read.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    contactsForUpload();

                } else {
                    // On denial only a toast is shown, and the contact lists stay as they were.
                    Constants.showToast(context, "Permission Canceled, Now your application cannot access CONTACTS.");
                }
                break;
        }
    }

}
