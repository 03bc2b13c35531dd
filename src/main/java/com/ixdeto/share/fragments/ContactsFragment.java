/*
 * Shows the device's contacts in a RecyclerView with an alphabet fast scroller and name search,
 * and flags which contacts appear in the server's contact list. When the view is created it loads
 * contacts from ShareAppDatabase and reads the server list from the fragment arguments;
 * initialiseData then flags each contact and builds the adapter and the alphabet sections.
 * Swipe-to-refresh checks the contacts permission and rereads the phone book through
 * contactsForUpload, which saves the numbers before uploadContacts posts them. A successful answer
 * replaces contactsService, updates app flags in the database and calls initialiseData again.
 * contactListModels, contactsService and MainActivity.contactsPhone are static, so their contents
 * are shared beyond this instance.
 */
package com.ixdeto.share.fragments;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SearchView;
import android.widget.TextView;

import com.ixdeto.share.R;
import com.ixdeto.share.activities.MainActivity;
import com.ixdeto.share.adapter.ContactsAdapter;
import com.ixdeto.share.alphascroll.AlphabetItem;
import com.ixdeto.share.alphascroll.RecyclerViewFastScroller;
import com.ixdeto.share.database.ShareAppDatabase;
import com.ixdeto.share.database.model.ContactModel;
import com.ixdeto.share.request.SignupPayload;
import com.ixdeto.share.response.SignResponse;
import com.ixdeto.share.utils.Constants;
import com.ixdeto.share.utils.RestAPI;
import com.ixdeto.share.utils.SharedPreference;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.jackson.JacksonConverterFactory;

/**
 * Listens to the layout's search bar; the action bar search built in onCreateOptionsMenu has its
 * own listener, but both end in filterData.
 */
public class ContactsFragment extends Fragment implements SearchView.OnQueryTextListener {

    RecyclerViewFastScroller alphaView;
    /**
     * Fast scroller sections, one per distinct first character, each holding the index in
     * contactListModels of the first contact with that character.
     */
    List<AlphabetItem> mAlphabetItems;
    /**
     * The adapter is given this same list object, so a refresh that clears and refills it tells
     * the current adapter so.
     */
    public static List<ContactModel> contactListModels;
    RecyclerView recyclerView;
    String name, phonenumber;
    Context context;
    String[] contacts;
    /**
     * The server's list of normalized numbers. Being static, it is shared across instances and
     * replaced as a whole by each successful upload; initialiseData reads it and every adapter
     * receives it.
     */
    static List<String> contactsService;
    ShareAppDatabase db;
    /**
     * Numbers from db.getAppContacts, handed to each adapter and reloaded after the server reports
     * available contacts.
     */
    List<String> installedContacts;
    SearchView searchView;
    SharedPreference sharedPreference;
    private SwipeRefreshLayout swipeContainer;
    /**
     * The current adapter; initialiseData and filterData each replace it with a new instance.
     */
    ContactsAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contacts, container, false);
        setHasOptionsMenu(true);

        sharedPreference = new SharedPreference(getContext());
        context = getActivity();
        db = new ShareAppDatabase(context);
        installedContacts = db.getAppContacts();

        recyclerView = view.findViewById(R.id.recycler_view);
        alphaView = view.findViewById(R.id.fast_scroller);
        searchView = view.findViewById(R.id.search_bar);
        searchView.setOnQueryTextListener(this);
        alphaView.setRecyclerView(recyclerView);
        Log.v("Cycle", "create2....");

        // Refresh Functionality
        swipeContainer = view.findViewById(R.id.swipeContainer);
        // Every refresh path must end in setRefreshing(false): uploadContacts does so on every
        // outcome, contactsForUpload does so when offline, and onRequestPermissionsResult does so
        // on denial.
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // From API 23, contacts need a runtime grant. The stored "yes" preference is read
                // with the permission itself, which may have been revoked since. Below 23 the
                // manifest grant is enough.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (sharedPreference.getPrefValue(Constants.contact_permission).equals("yes")
                            && ContextCompat.checkSelfPermission(context, android.Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                        contactsForUpload();
                    } else {
                        runtimePermission();
                    }
                } else {
                    contactsForUpload();
                }
            }
        });
        // Configure the refreshing colors
        swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        Bundle bundle = getArguments();
        // Starts from the locally stored contacts, so the list shows before any refresh.
        contactListModels = db.getContacts();

        // Arrays.asList is fixed-size, so the array is copied into an ArrayList. Without this key,
        // contactsService keeps whatever an earlier instance or upload left in it.
        if (bundle != null && bundle.containsKey("contactsService")) {
            contacts = getArguments().getStringArray("contactsService");
            contactsService = new ArrayList<>(Arrays.asList(contacts));
        }
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(mLayoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            initialiseData();

        return view;
    }

    // Create the search view on Action Bar
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Ends any contextual action mode that AppsFragment left open before this fragment's menu
        // is built.
        if (AppsFragment.mActionMode != null) {
            AppsFragment.mActionMode.finish();
        }
        MenuItem item = menu.add("Search");
        item.setIcon(R.drawable.search);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        final SearchView sv = new SearchView(getActivity());
        // Looks up by name the platform id of the SearchView's inner text field, so its hint and
        // colours can be set; it is a framework resource, hence the android: prefix.
        int id = sv.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
        item.setIcon(R.drawable.search);

        TextView textView = sv.findViewById(id);
        textView.setHint("Search...");
        textView.setHintTextColor(getResources().getColor(R.color.silver1));
        textView.setTextColor(getResources().getColor(R.color.white));

        // Submit returns false, so the SearchView still runs its default submit handling; text
        // changes return true as handled. Both paths filter the list.
        sv.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                filterData(s);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                filterData(s);
                return true;
            }
        });
        item.setActionView(sv);
    }

    /**
     * Runs on the main thread, both from onCreateView and from the upload callback. Each contact's
     * shown flag is set first; a section is recorded only when a non-blank name starts with a
     * character not seen yet. Example: Anil, Arun, bob give section A at 0 and section b at 2,
     * because the check is case-sensitive.
     */
    protected void initialiseData() {
        mAlphabetItems = new ArrayList<>();
        List<String> strAlphabets = new ArrayList<>();
        for (int i = 0; i < contactListModels.size(); i++) {
            // The toggle's request is sent only when it differs from isShow, so isShow follows the
            // server's list as the toggle does: a contact is shown only when its normalized
            // 10-digit number exactly matches an entry there.
            contactListModels.get(i).setShow(contactsService.contains(contactListModels.get(i).getNumber()));
            String name = contactListModels.get(i).getName();
            if (name == null || name.trim().isEmpty())
                continue;

            String word = name.substring(0, 1);
            if (!strAlphabets.contains(word)) {
                strAlphabets.add(word);
                mAlphabetItems.add(new AlphabetItem(i, word, false));
            }
        }
        // The adapter gets the full list, not a filtered one, so any search text in effect stops
        // applying until filterData runs again.
        adapter = new ContactsAdapter(getContext(), contactListModels, contactsService, installedContacts);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        alphaView.setRecyclerView(recyclerView);
        alphaView.setUpAlphabet(mAlphabetItems);
    }

    // Fetching the contacts from phone mobile
    public void contactsForUpload() {
        // A null projection returns every column. Rows are sorted by display name, so when several
        // rows share a number, the name that sorts first is the one kept.
        String[] projection = null;
        String selection = null;
        String[] selectionArgs = null;
        String sortOrder = ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC";

        Cursor cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection,
                selection, selectionArgs, sortOrder);

        // MainActivity.contactsPhone is cleared and refilled together with contactListModels, so
        // both end up holding the same deduplicated contacts.
        if (MainActivity.contactsPhone != null)
            MainActivity.contactsPhone.clear();
        List<String> nosList = new ArrayList<>();
        contactListModels.clear();
        while (cursor.moveToNext()) {
            // Strips every non-digit character; for example "+91 98765-43210" becomes
            // "919876543210".
            String mobileNo = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)).replaceAll("[\\D]", "").replaceAll("([-+.^:,])", "");
            // Keeps numbers of more than one digit whose first digit is 9, 8 or 7.
            if (mobileNo.length() > 1 && (mobileNo.substring(0, 1).equals("9") || mobileNo.substring(0, 1).equals("8") ||
                    mobileNo.substring(0, 1).equals("7") || mobileNo.substring(0, 2).equals("+9") ||
                    mobileNo.substring(0, 1).equals("("))) {

                name = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));

                // Keeps the last ten digits, so "919876543210" becomes "9876543210", the form that
                // is compared against contactsService.
                if (mobileNo.length() > 10)
                    mobileNo = mobileNo.substring(mobileNo.length() - 10, mobileNo.length());

                // Numbers already seen in this pass are skipped, so each number appears once even
                // when several contacts or rows share it.
                if (!nosList.contains(mobileNo)) {
                    contactListModels.add(new ContactModel(mobileNo, name));
                    MainActivity.contactsPhone.add(new ContactModel(mobileNo, name));
                    nosList.add(mobileNo);
                }

            }
        }
        cursor.close();
        // The adapter holds contactListModels, so it is told that the list was refilled.
        adapter.notifyDataSetChanged();
        // Must run before uploadContacts, which reads the numbers back through db.getAllContacts.
        db.addContacts(MainActivity.contactsPhone);
        // When offline no callback will stop the spinner, so it is stopped here; the contacts are
        // still saved locally.
        if (Constants.isNetworkAvailable(context))
            uploadContacts();
        else
            swipeContainer.setRefreshing(false);
    }

    // Checking run time permissions for contacts
    public void runtimePermission() {
        // Request code 1 must match the case handled in onRequestPermissionsResult, which resumes
        // the refresh when permission is granted.
        if (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            contactsForUpload();
        } else {
            requestPermissions(new String[]{android.Manifest.permission.READ_CONTACTS}, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                // An empty grantResults, which happens when the request is interrupted, is treated
                // as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    contactsForUpload();
                } else {
                    Constants.showToast(context, "Permission Canceled, Now your application cannot access CONTACTS.");
                    swipeContainer.setRefreshing(false);
                }
                break;
        }
    }


    // Uploading the contacts to compare with the server.
    private void uploadContacts() {
        try {
            // The numbers come from the database just written by contactsForUpload, not from
            // contactListModels.
            String[] contactsList = db.getAllContacts();

            SignupPayload payload = new SignupPayload(sharedPreference.getPrefValue(Constants.consumer_id)
                    , contactsList);

            // A new Retrofit client is built for each upload. Jackson's default mapper writes the
            // payload's unset fields as null.
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(Constants.BASE_URL)
                    .addConverterFactory(JacksonConverterFactory.create())
                    .build();

            RestAPI restAPI = retrofit.create(RestAPI.class);

            Call<SignResponse> myResponseCall = restAPI.getApps("application/json", payload);
            // enqueue runs the call off the main thread, and on Android it delivers the callback
            // on the main thread, so views can be updated directly.
            myResponseCall.enqueue(new Callback<SignResponse>() {
                @Override
                public void onResponse(Call<SignResponse> call, Response<SignResponse> response) {
                    if (response.isSuccessful()) {
                        SignResponse respBuilder = response.body();
                        // Replaces the static contactsService that every later adapter receives;
                        // an answer without contacts leaves it empty.
                        contactsService = new ArrayList<>();
                        if (respBuilder != null && respBuilder.getContacts() != null && respBuilder.getContacts().getContact() != null)
                            contactsService.addAll(Arrays.asList(respBuilder.getContacts().getContact()));
                        Constants.progressHide(context);
                        // Available numbers are written to the database first, so the reloaded
                        // installedContacts reaches the adapter that initialiseData builds next.
                        if (respBuilder != null && null != respBuilder.getAvailable()) {
                            String[] appsContact = respBuilder.getAvailable();
                            db.updateContacts(appsContact);
                            installedContacts = db.getAppContacts();
                        }
                        // Marks the contacts from the new list and builds the adapter.
                        initialiseData();
                    }
                    // Also reached for non-2xx responses, which leave contactsService and the list
                    // unchanged.
                    swipeContainer.setRefreshing(false);
                }

                @Override
                public void onFailure(Call<SignResponse> call, Throwable t) {
                    swipeContainer.setRefreshing(false);
                    Log.v("devlog>>", "Exception::::" + t);
                }
            });

        } catch (Exception e) {
            Log.v("TAG", "onFailuree : " + e.getMessage());
            swipeContainer.setRefreshing(false);
        }
    }

    /**
     * Submitting adds nothing here, because onQueryTextChange already filters on every keystroke.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        filterData(newText);
        return false;
    }

    // Query the A to Z search in the contacts
    public void filterData(String charText) {
        // Both sides are lowercased with the default locale, so matching ignores case, and an
        // empty query restores every contact. Example: "ra" matches Rahul and Kiran.
        charText = charText.toLowerCase(Locale.getDefault());
        List<ContactModel> filterList = new ArrayList<>();
        if (charText.length() == 0) {
            filterList.addAll(contactListModels);
        } else {
            for (ContactModel sr : contactListModels) {
                // A contact with a null name never matches a non-empty query.
                if (sr.getName() != null && sr.getName().toLowerCase(Locale.getDefault()).contains(charText)) {
                    filterList.add(sr);
                }
            }
        }
        // Builds a new adapter over the filtered list, passing the same server and installed lists
        // that initialiseData uses.
        adapter = new ContactsAdapter(context, filterList, contactsService, installedContacts);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }
}
