/*
 * Lists the phone's contacts in pages of about 100 rows, after asking for contact-read permission
 * on Android 6 and later. Each page is read from the phone-number table sorted by display name.
 * Its numbers are cut to their last ten digits, kept only if they start with 7, 8 or 9, and
 * checked against nosList so no number is listed twice across pages. When a network is available
 * the page's numbers are posted to the server, and its answer marks which contacts to flag. Pages
 * go into a shared LazyContactsAdapter and contactModelList; scrolling to the last row loads the
 * next page, and the search menu filters contactModelList by name.
 */
package com.ixdeto.share.activities;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.SearchView;
import android.widget.TextView;

import com.ixdeto.share.R;
import com.ixdeto.share.adapter.LazyContactsAdapter;
import com.ixdeto.share.database.ShareAppDatabase;
import com.ixdeto.share.database.model.ContactModel;
import com.ixdeto.share.request.SignupPayload;
import com.ixdeto.share.response.SignResponse;
import com.ixdeto.share.utils.Constants;
import com.ixdeto.share.utils.EndlessScrollListener;
import com.ixdeto.share.utils.RestAPI;
import com.ixdeto.share.utils.SharedPreference;
import com.ixdeto.share.utils.SuperClass;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.jackson.JacksonConverterFactory;

public class ContactsActivity extends SuperClass implements SearchView.OnQueryTextListener {

    /**
     * loadingTv blinks while the first page loads and is hidden once a page is shown or none can
     * be; noDataTv carries the empty or permission-denied message.
     */
    TextView noDataTv, loadingTv;

    Context context;
    /**
     * nosList holds every number listed so far in this activity, so a number met on an earlier
     * page is skipped on later ones; contactsService and installedContacts gather the server's
     * lists across all responses and are handed to each adapter built here.
     */
    List<String> nosList = new ArrayList<>(), contactsService, installedContacts;
    /**
     * The unfiltered contacts that filterData searches; a page is added to it once it is shown,
     * and the list is cleared first when startPosition is below 100.
     */
    List<ContactModel> contactModelList = new ArrayList<>();
    SharedPreference sharedPreference;
    /**
     * name is scratch space, overwritten with each accepted row's display name.
     */
    String DISPLAY_NAME = ContactsContract.Contacts.DISPLAY_NAME,
            HAS_PHONE_NUMBER = ContactsContract.Contacts.HAS_PHONE_NUMBER,
            name;

    Uri PhoneCONTENT_URI = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
    String Phone_CONTACT_ID = ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
            NUMBER = ContactsContract.CommonDataKinds.Phone.NUMBER,
            _ID = ContactsContract.Contacts._ID;
    /**
     * filterData swaps in a new adapter, which later page loads then append to.
     */
    RecyclerView recyclerView;
    ShareAppDatabase db;
    /**
     * Only contactsLazyLoad uses this field; contactDetails works on its own local cursor.
     */
    Cursor cursor;
    LazyContactsAdapter adapter;
    Animation animBlink;
    private EndlessScrollListener scrollListener;
    boolean isLoad = true;
    boolean progress = false;
    /**
     * Row index of the page being read; after a page it is left where the loop stopped, and
     * uploadContacts compares it with 100.
     */
    int startPosition = 1;
    /**
     * Start row of the next page: the first page starts at 0, so this begins at 100 and grows by
     * 100 for each page request.
     */
    int scrollpos = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts);
        context = this;
        create(context);
        sharedPreference = new SharedPreference(context);
        // These lists must exist before the adapter is built, since the adapter is given them
        // directly.
        contactsService = new ArrayList<>();

        MainActivity.contactsPhone = new ArrayList<>();
        db = new ShareAppDatabase(context);
        animBlink = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.blink);
        loadingTv = findViewById(R.id.loadingTv);
        noDataTv = findViewById(R.id.noDataTv);
        loadingTv.setVisibility(View.VISIBLE);
        loadingTv.startAnimation(animBlink);

        installedContacts = new ArrayList<>();

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(linearLayoutManager);
        // The adapter starts with no rows; every page is appended to it later with addContacts.
        adapter = new LazyContactsAdapter(context, new ArrayList<ContactModel>(), contactsService, installedContacts);
        recyclerView.setAdapter(adapter);
        // Every scroll event that finds the last row fully visible requests the page at scrollpos
        // and then moves scrollpos on by 100; a start past the end of the cursor reads no rows.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (isLastVisible()) {
                    contactDetails(scrollpos);
                    scrollpos = scrollpos + 100;
                }
            }
        });

        // Android 6 (API 23) grants contact access at run time, so the user is asked first; older
        // versions grant it at install and the first page loads at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            EnableRuntimePermission();
        } else {
            contactDetails(0);
        }
    }

    /**
     * Loads the next page from scrollpos, the same step the scroll listener takes.
     */
    public void showing() {
        Log.v("Alex>>", "showing>>" + isLoad);
        contactDetails(scrollpos);
        scrollpos = scrollpos + 100;
    }

    boolean isLastVisible() {
        // True when the last item is fully visible; with no fully visible item the position is -1,
        // and an empty list has no last item.
        LinearLayoutManager layoutManager =
                ((LinearLayoutManager) recyclerView.getLayoutManager());
        int pos = layoutManager.findLastCompletelyVisibleItemPosition();


        // Example: with 100 rows numItems - 1 is 99, so the check is true once row 99 is fully on
        // screen.
        int numItems = recyclerView.getAdapter().getItemCount();
        return (numItems > 0 && pos >= numItems - 1);
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_contact, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Chooses between passing the item on to SuperClass's handler and consuming it here by
        // returning true.
        boolean toCallSuperClass = false;
        int id = item.getItemId();
        if (id == R.id.action_logout) {
            // Logout stores "0" as the consumer id, removes email and mobile, and starts
            // LoginActivity in a cleared task so Back cannot return here.
            sharedPreference.setPrefValue(Constants.consumer_id, "0");
            sharedPreference.removePrefValue(Constants.email_id);
            sharedPreference.removePrefValue(Constants.mobile_no);
            startActivity(new Intent(context, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        } else if (id == R.id.action_privacy) {
            if (!(context instanceof PrivacyPolicyActivity)) {
                startActivity(new Intent(context, PrivacyPolicyActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            }
        } else if (id == R.id.action_search) {
            // Each time search is picked a fresh SearchView becomes the item's action view; its
            // inner text field is found by the framework id search_src_text so its hint and
            // colours can be set.
            SearchView sv = new SearchView(context);
            int searchImgId = sv.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
            item.setIcon(R.drawable.search);
            TextView searchTextView = sv.findViewById(searchImgId);
            searchTextView.setHint("Search...");
            searchTextView.setHintTextColor(getResources().getColor(R.color.silver1));
            searchTextView.setTextColor(getResources().getColor(R.color.white));
            sv.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    //Here u can get the value "query" which is entered in the search box.
                    filterData(query);
                    // Returning false lets the SearchView run its default submit action after
                    // filtering; the change handler returns true to mark the text as handled.
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    filterData(newText);
                    return true;
                }
            });
            item.setActionView(sv);
            toCallSuperClass = true;
        } else if (id == R.id.action_disclaimer) {
            if (!(context instanceof DisclaimerActivity)) {
                startActivity(new Intent(context, DisclaimerActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            }
        } else {
            toCallSuperClass = true;
        }
        return toCallSuperClass ? super.onOptionsItemSelected(item) : true;
    }


    /**
     * Matched in onRequestPermissionsResult to recognise the answer to this request.
     */
    public static final int RequestPermissionCode = 1;


    public void EnableRuntimePermission() {

        String permission = Manifest.permission.READ_CONTACTS;
        // When access is already held the first page loads now; otherwise the system dialog's
        // answer arrives in onRequestPermissionsResult.
        int res = context.checkCallingOrSelfPermission(permission);
        if (res == PackageManager.PERMISSION_GRANTED) {
            contactDetails(0);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.READ_CONTACTS
            }, RequestPermissionCode);
        }
    }

    /**
     * The result arrays are empty when the request is interrupted, so the length check comes
     * before reading grantResults[0].
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case RequestPermissionCode:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    contactDetails(0);
                } else {
                    // On denial the blinking loader stops and noDataTv explains why; no page is
                    // read.
                    loadingTv.clearAnimation();
                    loadingTv.setVisibility(View.GONE);
                    noDataTv.setText("Contacts permission Denied");
                    Constants.showToast(context, "Permission Canceled, Now your application cannot access CONTACTS.");
                }
                break;
        }
    }

    /**
     * Shows pos in a dialog, and on OK loads the page that starts one row after it.
     */
    public void alertForContacts(final int pos) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setTitle(" Mobile No");
        alertDialog.setMessage("Contacts showing in screen" + pos);
        alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                contactDetails(pos + 1);
                dialog.dismiss();
            }
        });
        alertDialog.show();
    }

    /**
     * Reads rows position to position + 99 of the contacts table, and for each contact with a
     * number queries the phone table by contact id. It then filters, deduplicates and uploads the
     * numbers just as contactDetails does.
     */
    private void contactsLazyLoad(int position) {

        // Only the first page restarts the blink, and only if it is not already running.
        if (position == 0) {
            Animation animation = loadingTv.getAnimation();
            if (animation == null || (!animation.hasStarted() || animation.hasEnded())) {
                loadingTv.startAnimation(animBlink);
            }
        }

        List<ContactModel> contacts = new ArrayList<>();
        List<String> mobileList = new ArrayList<>();

        ContentResolver contentResolver = getContentResolver();

        Cursor cursor1 = getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, null, null, ContactsContract.Data.DISPLAY_NAME + " ASC");
        try {
            cursor = getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, null, null, ContactsContract.Data.DISPLAY_NAME + " ASC");

            if (cursor1 != null) {
                int endPosition = 0;
                // endPosition is exclusive here: with 250 contacts and position 200, 300 is not
                // below 250, so rows 200 to 249 are read.
                if (position + 100 < cursor1.getCount()) {
                    endPosition = position + 100;
                } else {
                    endPosition = cursor1.getCount();
                }

                for (int i = position; i < endPosition; i++) {

                    if (cursor.moveToPosition(i)) {

                        String mobileNo = "";

                        // A HAS_PHONE_NUMBER value that fails to parse jumps to the catch, and the
                        // contacts gathered up to that row still go on to the upload step.
                        int hasPhoneNumber = Integer.parseInt(cursor.getString(cursor.getColumnIndex(HAS_PHONE_NUMBER)));

                        String contact_id = cursor.getString(cursor.getColumnIndex(_ID));

                        if (hasPhoneNumber > 0) {

                            Cursor phoneCursor = contentResolver.query(PhoneCONTENT_URI, null, Phone_CONTACT_ID + " = ?", new String[]{contact_id}, null);

                            // When a contact has several numbers, only the last row returned is
                            // kept.
                            while (phoneCursor.moveToNext()) {
                                mobileNo = phoneCursor.getString(phoneCursor.getColumnIndex(NUMBER));
                            }
                            phoneCursor.close();

                            // Removes every non-digit: "+91 98 7654 3210" becomes "919876543210".
                            mobileNo = mobileNo.replaceAll("[\\D]", "");

                            mobileNo = mobileNo.replaceAll("([-+.^:,])", "");

                            // A number must have at least two digits and start with 9, 8 or 7 to
                            // be listed.
                            if (mobileNo.length() > 1 &&
                                    (mobileNo.substring(0, 1).equals("9") || mobileNo.substring(0, 1).equals("8") || mobileNo.substring(0, 1).equals("7")
                                            || mobileNo.substring(0, 2).equals("+9") || mobileNo.substring(0, 1).equals("("))) {
                                name = cursor.getString(cursor.getColumnIndex(DISPLAY_NAME));
                                // Keeps the last ten digits, dropping a country prefix:
                                // "919876543210" becomes "9876543210".
                                if (mobileNo.length() > 10)
                                    mobileNo = mobileNo.substring(mobileNo.length() - 10, mobileNo.length());

                                // A number already in nosList, from this page or an earlier one,
                                // is skipped, so the first name met for a number is the one shown.
                                if (!nosList.contains(mobileNo)) {
                                    contacts.add(new ContactModel(mobileNo, name));

                                    nosList.add(mobileNo);
                                    mobileList.add(mobileNo);
                                }
                            }
                        }
                    }
                }
            }
            cursor.close();
        } catch (Exception e) {
            Log.v("alex>>", "::" + e.toString());
        }
        // Only a page with contacts goes on: online it is uploaded and shown in the callback,
        // offline it is shown at once without server flags.
        if (contacts.size() > 0) {
            String[] ph = new String[mobileList.size()];
            final String[] phoneNos = mobileList.toArray(ph);
            if (Constants.isNetworkAvailable(context)) {
                uploadContacts(phoneNos, contacts);
            } else {
                adapter.addContacts(contacts, new ArrayList<String>(), new ArrayList<String>());
                loadingTv.setVisibility(View.GONE);
                loadingTv.clearAnimation();
            }
        }
    }


    /**
     * Reads one page from the phone-number table, where each number is its own row, so a contact
     * with two numbers takes two rows. The accepted numbers are uploaded, or shown at once when
     * offline.
     */
    private void contactDetails(int position) {
        isLoad = false;

        if (position == 0) {
            Animation animation = loadingTv.getAnimation();
            if (animation == null || (!animation.hasStarted() || animation.hasEnded())) {
                loadingTv.startAnimation(animBlink);
            }
        }

        Log.v("Alex>>", "contact details>>" + position);
        List<ContactModel> contacts = new ArrayList<>();
        List<String> mobileList = new ArrayList<>();
        // Sorting by display name gives page offsets the same order on every call as long as the
        // contacts do not change.
        Cursor cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, ContactsContract.Data.DISPLAY_NAME + " ASC");

        Log.v("Alex>>", "contact details>>" + cursor.getCount());
        startPosition = position;
        try {
            // A start at or past the last row reads nothing and goes straight to the empty check.
            if (position < cursor.getCount()) {
                int endPosition = 0;
                // The loop below stops after handling row endPosition itself, or when
                // moveToPosition fails past the end. With 250 rows and position 100 it reads rows
                // 100 to 200; with position 200 it stops after row 249.
                if (position + 100 < cursor.getCount()) {
                    endPosition = position + 100;
                } else {
                    endPosition = cursor.getCount();
                }
                while (cursor.moveToPosition(startPosition)) {

                    // A row with no number makes this throw into the catch below, which ends the
                    // page.
                    String mobileNo = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    mobileNo = mobileNo.replaceAll("[\\D]", "");

                    mobileNo = mobileNo.replaceAll("([-+.^:,])", "");

                    // As in contactsLazyLoad, numbers of one digit or none are passed over.
                    if (mobileNo.length() > 1 && (mobileNo.substring(0, 1).equals("9") || mobileNo.substring(0, 1).equals("8") || mobileNo.substring(0, 1).equals("7")
                            || mobileNo.substring(0, 2).equals("+9") || mobileNo.substring(0, 1).equals("("))) {
                        name = cursor.getString(cursor.getColumnIndex(DISPLAY_NAME));
                        if (mobileNo.length() > 10)
                            mobileNo = mobileNo.substring(mobileNo.length() - 10, mobileNo.length());

                        if (!nosList.contains(mobileNo)) {
                            contacts.add(new ContactModel(mobileNo, name));
                            mobileList.add(mobileNo);
                            nosList.add(mobileNo);
                        }
                    }

                    // Stops once row endPosition has been handled; otherwise moves on to the next
                    // row.
                    if (startPosition == endPosition) {
                        break;
                    } else {
                        startPosition++;
                    }
                }
                progress = true;
                if (contacts.size() > 0) {
                    String[] ph = new String[mobileList.size()];

                    final String[] phoneNos = mobileList.toArray(ph);
                    if (Constants.isNetworkAvailable(context)) {
                        uploadContacts(phoneNos, contacts);
                    } else {
                        // Below 100 the list is reset before adding. The page is also pushed to the
                        // adapter.
                        if (startPosition < 100) {
                            contactModelList.clear();
                        }
                        contactModelList.addAll(contacts);
                        adapter.addContacts(contacts, new ArrayList<String>(), new ArrayList<String>());
                        loadingTv.setVisibility(View.GONE);
                        loadingTv.clearAnimation();
                    }
                }
            } else
                isLoad = false;
            // Nothing listed after this page: the phone has no number to list.
            if (contacts.isEmpty() && adapter.getItemCount() == 0) {
                loadingTv.clearAnimation();
                loadingTv.setVisibility(View.GONE);
                noDataTv.setText("No contacts found");
            }
        } catch (Exception e) {
            Log.v("Alex>>", "contact details  ee>>" + e.toString());
            // If the failure hits row 0, loading restarts from row 1, skipping that row. A failure
            // on any later row ends the page before its upload, so nothing from it is shown.
            if (startPosition == 0) {
                startPosition = 1;
                contactDetails(1);
            }
        } finally {
            // The cursor is closed on every path, including after the retry call returns.
            cursor.close();
        }
    }

    /**
     * Posts the stored consumer id with the page's numbers; the call is asynchronous, and Retrofit
     * delivers its callbacks on the Android main thread, where the adapter and views are updated.
     */
    private void uploadContacts(String[] contactsUpload, final List<ContactModel> contactModels) {
        try {

            SignupPayload payload = new SignupPayload(sharedPreference.getPrefValue(Constants.consumer_id),
                    contactsUpload);

            // A new Retrofit client is built for every page uploaded.
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(Constants.BASE_URL)
                    .addConverterFactory(JacksonConverterFactory.create())
                    .build();
            Call<SignResponse> myResponseCall = retrofit.create(RestAPI.class).getApps("application/json",
                    payload);

            myResponseCall.enqueue(new Callback<SignResponse>() {

                @Override
                public void onResponse(Call<SignResponse> call, Response<SignResponse> response) {

                    if (response.isSuccessful()) {

                        SignResponse respBuilder = response.body();
                        // A list missing from the answer counts as empty.
                        final List<String> installed = respBuilder.getAvailable() != null
                                ? Arrays.asList(respBuilder.getAvailable()) : new ArrayList<String>();
                        final List<String> contactsServ = respBuilder.getContacts() != null && respBuilder.getContacts().getContact() != null
                                ? Arrays.asList(respBuilder.getContacts().getContact()) : new ArrayList<String>();

                        // Added to the shared lists, which decide the flags for this and later
                        // pages and are handed to the adapters filterData builds.
                        contactsService.addAll(contactsServ);
                        installedContacts.addAll(installed);
                        // The installed numbers are also stored in the local database.
                        db.addInstalledContacts(installed);
                        // startPosition holds where the latest page read stopped: a first page
                        // over 50 rows leaves it at 50 and the list is cleared, while a first page
                        // of a 250-row list leaves it at 100 and nothing is cleared.
                        if (startPosition < 100) {
                            contactModelList.clear();
                        }
                        Log.v("alex>>", "contacts size::" + contactsService.size());
                        if (contactModels != null && contactModels.size() > 0) {
                            for (int i = 0; i < contactModels.size(); i++) {
                                // A contact is flagged when its number appears in the accumulated
                                // contactsService, which includes lists from earlier responses.
                                if (contactsService.contains(contactModels.get(i).getNumber())) {
                                    contactModels.get(i).setShow(true);
                                } else {
                                    contactModels.get(i).setShow(false);
                                }
                            }
                        }
                        contactModelList.addAll(contactModels);
                        // The adapter gets the flagged page with only this response's lists.
                        adapter.addContacts(contactModels, contactsServ, installed);
                        isLoad = true;

                        Animation animation = loadingTv.getAnimation();
                        // The loader is hidden only while its blink is still running; after
                        // clearAnimation getAnimation is null, so later pages skip this.
                        if (animation != null && (animation.hasStarted() && !animation.hasEnded())) {
                            loadingTv.clearAnimation();
                            loadingTv.setVisibility(View.GONE);
                        }
                    } else {
                        // An error status is taken as a failure: the page is shown without flags.
                        onFailure(call, null);
                    }
                }

                @Override
                public void onFailure(Call<SignResponse> call, Throwable t) {
                    // t is null when this is reached from an error status rather than a network
                    // failure.
                    Log.v("alex>>", "Exception::::" + t);
                    Animation animation = loadingTv.getAnimation();
                    if (animation != null && (animation.hasStarted() && !animation.hasEnded())) {
                        loadingTv.clearAnimation();
                        loadingTv.setVisibility(View.GONE);
                    }
                    isLoad = true;
                    // A failed upload still shows the page, with empty server lists.
                    adapter.addContacts(contactModels, new ArrayList<String>(), new ArrayList<String>());
                }
            });
        } catch (Exception e) {
            Log.v("TAG", "onFailuree : " + e.getMessage());
            // Any exception while building or queueing the call is handled like a failed response,
            // so the page is still shown.
            Constants.progressHide(context);
            Animation animation = loadingTv.getAnimation();
            if (animation != null && (animation.hasStarted() && !animation.hasEnded())) {
                loadingTv.clearAnimation();
                loadingTv.setVisibility(View.GONE);
            }
            isLoad = true;
            adapter.addContacts(contactModels, new ArrayList<String>(), new ArrayList<String>());
        }

    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit to the SearchView's default action.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Every change of the query text refilters the list at once.
        filterData(newText);
        return false;
    }

    public void filterData(String charText) {

        List<ContactModel> filterList = new ArrayList<>();
        // Both the query and names are lowercased with the default locale, so matching ignores
        // case: "an" matches "Anna" and "Brian". Empty text restores the whole list.
        charText = charText.toLowerCase(Locale.getDefault());
        if (charText.length() == 0) {
            filterList.addAll(contactModelList);
        } else {
            for (ContactModel sr : contactModelList) {
                // A contact without a name never matches a non-empty query.
                if (sr.getName() != null && sr.getName().toLowerCase(Locale.getDefault()).contains(charText)) {
                    filterList.add(sr);
                }
            }
        }
        // A new adapter replaces the current one, so page loads after a search append to the
        // filtered list.
        adapter = new LazyContactsAdapter(context, filterList, contactsService, installedContacts);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }


}
