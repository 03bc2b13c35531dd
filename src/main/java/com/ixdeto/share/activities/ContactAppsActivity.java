/*
 * Fetches the apps that the contact whose number arrives in the intent extra "mobileNo" shows, and
 * lists each one by name and decoded icon. onCreate binds the views and calls getContactApps.
 * getContactApps shows a blinking loading label and posts an AppsRequest through Retrofit with a
 * Jackson converter. On the reply it either installs AppsListAdapter or shows the server's message
 * in noDataTv. Every way out of the request (a reply, the failure callback, or an exception while
 * building the call) ends in stopAnimation, so the loading label is always removed.
 */
package com.ixdeto.share.activities;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdeto.share.R;
import com.ixdeto.share.request.AppsRequest;
import com.ixdeto.share.response.ContactAppsResponse;
import com.ixdeto.share.utils.Constants;
import com.ixdeto.share.utils.RestAPI;
import com.ixdeto.share.utils.SuperClass;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.jackson.JacksonConverterFactory;

/**
 * Lists the apps the contact given as "mobileNo" shows, by name and icon.
 */
public class ContactAppsActivity extends SuperClass {

    Context context;
    TextView loadingTv, noDataTv;
    RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_apps);
        create(this);
        context = this;
        loadingTv = findViewById(R.id.loadingTv);
        noDataTv = findViewById(R.id.noDataTv);
        recyclerView = findViewById(R.id.recyclerview);
        // A RecyclerView lays out no rows without a layout manager, so this must be set before the
        // adapter arrives from the callback.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // getStringExtra returns null when the extra is absent; the value is passed into the
        // request unchanged.
        getContactApps(getIntent().getStringExtra("mobileNo"));
    }

    /**
     * Clearing the animation first stops the blink; hiding the view alone would leave it attached.
     */
    public void stopAnimation() {
        loadingTv.clearAnimation();
        loadingTv.setVisibility(View.GONE);
    }

    private void getContactApps(String mobileNo) {
        loadingTv.setVisibility(View.VISIBLE);
        loadingTv.startAnimation(AnimationUtils.loadAnimation(this, R.anim.blink));
        try {
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(Constants.BASE_URL)
                    .addConverterFactory(JacksonConverterFactory.create())
                    .build();
            RestAPI restAPI = retrofit.create(RestAPI.class);
            Call<ContactAppsResponse> myResponseCall = restAPI.contactApps("application/json", new AppsRequest(mobileNo));
            // enqueue returns at once and Retrofit on Android delivers the callbacks on the main
            // thread, so the views can be touched inside them.
            myResponseCall.enqueue(new Callback<ContactAppsResponse>() {
                @Override
                public void onResponse(Call<ContactAppsResponse> call, Response<ContactAppsResponse> response) {
                    // A non-2xx reply skips both branches, so only the loading label is removed
                    // and nothing else is shown.
                    if (response.isSuccessful()) {
                        ContactAppsResponse respBuilder = response.body();
                        // Only status 1 with a non-empty list fills the list; status 0, a null
                        // list or an empty list all show the message instead, e.g. status 1 with
                        // Apps [] shows the message.
                        if (respBuilder.getStatus() == 1 && respBuilder.getApps() != null && respBuilder.getApps().size() > 0) {
                            recyclerView.setAdapter(new AppsListAdapter(respBuilder.getApps()));
                        } else {
                            noDataTv.setText(respBuilder.getMessage());
                            noDataTv.setVisibility(View.VISIBLE);
                        }
                    }
                    stopAnimation();
                }

                @Override
                public void onFailure(Call<ContactAppsResponse> call, Throwable t) {
                    Log.v("devlog>>", "onFailure : " + t.getMessage());
                    Constants.showToast(context, "Oops! Something went wrong.\n  Please try again..");
                    stopAnimation();
                }
            });
        } catch (Exception e) {
            // Catches exceptions thrown while building the client or the call, such as Retrofit
            // rejecting the base URL, before any callback exists.
            Log.v("TAG", "onFailuree : " + e.getMessage());
            stopAnimation();
        }
    }

    private class AppsListAdapter extends RecyclerView.Adapter<AppsListAdapter.MyViewHolder> {

        /**
         * Held by reference; the adapter reads this same list for both counting and binding.
         */
        private List<ContactAppsResponse.App> apps;

        AppsListAdapter(List<ContactAppsResponse.App> apps) {
            this.apps = apps;
        }

        class MyViewHolder extends RecyclerView.ViewHolder {
            ImageView imageIv;
            TextView nameTv;

            MyViewHolder(View view) {
                super(view);
                imageIv = view.findViewById(R.id.imageIv);
                nameTv = view.findViewById(R.id.nameTv);
            }
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Passing false lets RecyclerView attach the row itself, as it requires.
            return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.pie_item, parent, false));
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            ContactAppsResponse.App app = apps.get(position);
            holder.nameTv.setText(app.getApp_Name());
            // The icon arrives as Base64 text; BitmapFactory returns null for bytes that are not
            // an image, and setImageBitmap(null) leaves the row without an icon.
            byte[] icon = Base64.decode(app.getApp_Icon(), Base64.DEFAULT);
            holder.imageIv.setImageBitmap(BitmapFactory.decodeByteArray(icon, 0, icon.length));
        }

        @Override
        public int getItemCount() {
            return apps.size();
        }
    }
}
