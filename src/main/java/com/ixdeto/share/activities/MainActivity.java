/*
 * Shows the user's installed apps and phone contacts in two tabs, each told what the backend says
 * the user currently shows. onCreate copies Splash_Activity.appsList into installedApps, shows a
 * blinking label and calls getApps, which posts the stored consumer id. Every outcome (a reply,
 * the failure callback or an exception) ends in setupPager, with empty arrays wherever the reply
 * carried nothing, so the tabs always appear. setupPager hides the label, gives both fragments one
 * shared argument bundle and wires them into the ViewPager and TabLayout.
 */
package com.ixdeto.share.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.ixdeto.share.R;
import com.ixdeto.share.database.model.ContactModel;
import com.ixdeto.share.fragments.AppsFragment;
import com.ixdeto.share.fragments.ContactsFragment;
import com.ixdeto.share.request.SignupPayload;
import com.ixdeto.share.response.AppListModel;
import com.ixdeto.share.response.SignResponse;
import com.ixdeto.share.utils.Constants;
import com.ixdeto.share.utils.RestAPI;
import com.ixdeto.share.utils.SharedPreference;
import com.ixdeto.share.utils.SuperClass;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.jackson.JacksonConverterFactory;

/**
 * Apps and Contacts tabs. It first asks the backend which apps and numbers the user shows, then
 * hands them to the two fragments.
 */
public class MainActivity extends SuperClass {

    public static Menu context_menu;
    public static List<ContactModel> contactsPhone = new ArrayList<>();
    /**
     * Replaced by a copy on each onCreate, so later changes to Splash_Activity.appsList do not
     * reach it.
     */
    public static List<AppListModel> installedApps;
    Context context;
    SharedPreference sharedPreference;
    TextView loadingTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        create(this);
        context = this;
        sharedPreference = new SharedPreference(this);
        installedApps = new ArrayList<>(Splash_Activity.appsList);
        loadingTv = findViewById(R.id.loadingTv);
        loadingTv.setVisibility(View.VISIBLE);
        loadingTv.startAnimation(AnimationUtils.loadAnimation(this, R.anim.blink));
        getApps();
    }

    private void getApps() {
        try {
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(Constants.BASE_URL)
                    .addConverterFactory(JacksonConverterFactory.create())
                    .build();
            RestAPI restAPI = retrofit.create(RestAPI.class);
            Call<SignResponse> myResponseCall = restAPI.getApps("application/json", new SignupPayload(sharedPreference.getPrefValue(Constants.consumer_id)));
            myResponseCall.enqueue(new Callback<SignResponse>() {
                @Override
                public void onResponse(Call<SignResponse> call, Response<SignResponse> response) {
                    // Both arrays start empty so the fragments never receive null, even when the
                    // reply lacks either field.
                    String[] apps = new String[0], contacts = new String[0];
                    // Null when the reply is not 2xx, has no body, or has no Contacts object.
                    SignResponse.Contacts respContacts = response.isSuccessful() && response.body() != null ? response.body().getContacts() : null;
                    if (respContacts != null) {
                        if (respContacts.getApps() != null) apps = respContacts.getApps();
                        if (respContacts.getContact() != null) contacts = respContacts.getContact();
                    }
                    setupPager(apps, contacts);
                }

                @Override
                public void onFailure(Call<SignResponse> call, Throwable t) {
                    Log.v("devlog>>", "onFailure : " + t.getMessage());
                    setupPager(new String[0], new String[0]);
                }
            });
        } catch (Exception e) {
            Log.v("TAG", "onFailuree : " + e.getMessage());
            setupPager(new String[0], new String[0]);
        }
    }

    private void setupPager(String[] appsService, String[] contactsService) {
        loadingTv.clearAnimation();
        loadingTv.setVisibility(View.GONE);
        Bundle arguments = new Bundle();
        // A fresh copy goes into the bundle; AppListModel's icon is transient, so any copy written
        // out through serialization comes back without it.
        arguments.putSerializable("appsList", new ArrayList<>(installedApps));
        arguments.putStringArray("appsService", appsService);
        arguments.putStringArray("contactsService", contactsService);
        // Both fragments get the same Bundle object, so each reads all three entries and uses what
        // it needs.
        final Fragment[] fragments = {new AppsFragment(), new ContactsFragment()};
        final String[] titles = {"Apps", "Contacts"};
        for (Fragment fragment : fragments) {
            fragment.setArguments(arguments);
        }
        ViewPager viewPager = findViewById(R.id.viewpager);
        // The fragments are built up front and returned by index: 0 is Apps and 1 is Contacts,
        // matching titles by position.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments[position];
            }

            @Override
            public int getCount() {
                return fragments.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(viewPager);
    }
}
