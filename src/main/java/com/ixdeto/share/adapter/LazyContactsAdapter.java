/*
 * Shows the same contact rows and toggles as ContactsAdapter, but it reads only contactsList and
 * can grow in pages. Its three-argument addContacts appends a batch of contacts together with that
 * batch's toggled and installed numbers, then rebinds. While rows bind, every fiftieth position
 * calls ContactsActivity.showing() on the context. Toggle changes go to the server as in
 * ContactsAdapter: status 1 updates the model and contactService, and any reply or failure rebinds
 * so the toggles match contactService. On success no server message is shown.
 */
package com.ixdeto.share.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ixdeto.share.R;
import com.ixdeto.share.activities.ContactAppsActivity;
import com.ixdeto.share.activities.ContactsActivity;
import com.ixdeto.share.database.model.ContactModel;
import com.ixdeto.share.request.SignupPayload;
import com.ixdeto.share.response.SignResponse;
import com.ixdeto.share.utils.Constants;
import com.ixdeto.share.utils.RestAPI;
import com.ixdeto.share.utils.SharedPreference;

import java.io.ByteArrayOutputStream;
import java.util.Collections;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.jackson.JacksonConverterFactory;

public class LazyContactsAdapter extends RecyclerView.Adapter<LazyContactsAdapter.MyViewHolder> implements Filterable {

    private Context mContext;
    /**
     * The only list this adapter reads for binding, item count and updates. It is the caller's own
     * list object, not a copy.
     */
    private List<ContactModel> contactsList;
    private List<ContactModel> contactsFilterList;
    SharedPreference sharedPreference;
    /**
     * Both lists belong to the caller. The paging addContacts appends to them, and a successful
     * update changes contactService.
     */
    List<String> contactService, installedContacts;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView name, mobileNo;
        public CardView cardView;
        ToggleButton toggleButton;
        LinearLayout linearLayout;
        private Button inviteBt;

        public MyViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.nameTv);
            mobileNo = view.findViewById(R.id.contactTv);
            cardView = view.findViewById(R.id.cardView);
            toggleButton = view.findViewById(R.id.toggleButton1);
            linearLayout = view.findViewById(R.id.linearLL);
            inviteBt = view.findViewById(R.id.inviteBt);

        }
    }

    @Override
    public Filter getFilter() {
        return null;
    }

    /**
     * Appends rather than replaces, and nothing checks for duplicates, so a contact already shown
     * appears twice if it comes again. contactList must not be null because addAll would throw.
     * Null or empty number lists are skipped.
     */
    public void addContacts(List<ContactModel> contactList, List<String> hideShow, List<String> installContacts) {
        contactsList.addAll(contactList);
        if (hideShow != null && hideShow.size() > 0) {
            contactService.addAll(hideShow);
        }
        if (installContacts != null && installContacts.size() > 0) {
            installedContacts.addAll(installContacts);
        }
        notifyDataSetChanged();
    }

    public LazyContactsAdapter(Context mContext, List<ContactModel> contactList, List<String> contactService, List<String> installedContacts) {
        this.mContext = mContext;
        this.contactsList = contactList;
        this.contactService = contactService;
        this.installedContacts = installedContacts;
        sharedPreference = new SharedPreference(mContext);
    }

    public void refreshList() {
        notifyDataSetChanged();
    }

    /**
     * A null or empty list keeps the current rows but still rebinds. Otherwise the existing list
     * is cleared and refilled in place, which drops any pages appended earlier.
     */
    public void addContacts(List<ContactModel> contactList) {
        if (contactList != null && contactList.size() > 0) {
            contactsList.clear();
            contactsList.addAll(contactList);
        }
        notifyDataSetChanged();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.contact_item, parent, false);

        return new LazyContactsAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final LazyContactsAdapter.MyViewHolder holder, final int position) {

        // Each listener below captures this position and looks the contact up in contactsList when
        // it fires.
        holder.mobileNo.setText(contactsList.get(position).getNumber());
        holder.name.setText(contactsList.get(position).getName());

        // Detach the recycled row's listener so setting the state does not update another contact
        holder.toggleButton.setOnCheckedChangeListener(null);
        // Checked means the number is in contactService, compared as an exact string. The model's
        // isShow flag does not set the toggle.
        if (contactService.contains(contactsList.get(position).getNumber())) {
            holder.toggleButton.setChecked(true);
        } else {
            holder.toggleButton.setChecked(false);
        }
        if (installedContacts.contains(contactsList.get(position).getNumber())) {
            holder.inviteBt.setText("Open");
        } else {
            holder.inviteBt.setText("Invite");
        }
        // Only the button has a click listener here, so tapping the row, the name or the number
        // does nothing.
        holder.inviteBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickGo(contactsList.get(position));
            }
        });
        // This fires at positions 0, 50, 100 and so on, again on each rebind or scroll back. The
        // cast throws ClassCastException unless the context is a ContactsActivity.
        if (position % 50 == 0) {
            Log.v("Tester>>", "contact adapter>>" + position);
            ((ContactsActivity) mContext).showing();
        }

        // A request is sent only when the new state differs from the model's isShow. For example,
        // unchecking a row whose isShow is already false sends nothing.
        holder.toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
                if (isChecked) {
                    if (!contactsList.get(position).isShow()) {
                        //Show My Number..
                        updateContact(contactsList.get(position).getNumber(), "S", position);
                    }
                } else {
                    if (contactsList.get(position).isShow()) {
                        //Hide My Number..
                        updateContact(contactsList.get(position).getNumber(), "H", position);
                    }
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return contactsList.size();
    }

    /**
     * Numbers in installedContacts open ContactAppsActivity with the number in the "mobileNo"
     * extra. Any other number opens the share chooser.
     */
    public void onClickGo(ContactModel contactModel) {
        if (installedContacts.contains(contactModel.getNumber())) {
            mContext.startActivity(new Intent(mContext, ContactAppsActivity.class).putExtra("mobileNo", contactModel.getNumber()));
        } else {
            referFriends();
        }
    }

    /**
     * Builds a new Retrofit client for each call and sends the stored consumer id, the number and
     * the status letter. Both callbacks call progressHide and rebind all rows. Exceptions thrown
     * before the request is queued are only logged.
     */
    public void updateContact(final String phoneNo, final String status, int position) {
        // Fetched before the request, so the callback changes this model object even if the rows
        // shift meanwhile.
        final ContactModel contact = contactsList.get(position);
        try {

            SignupPayload payload = new SignupPayload(sharedPreference.getPrefValue(Constants.consumer_id), phoneNo, status);

            //request to be made for retrofit
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(Constants.BASE_URL)
                    .addConverterFactory(JacksonConverterFactory.create())
                    .build();
            RestAPI service = retrofit.create(RestAPI.class);
            Call<SignResponse> myResponseCall = service.updateContacts("application/json", payload);
            myResponseCall.enqueue(new Callback<SignResponse>() {
                @Override
                public void onResponse(Call<SignResponse> call, Response<SignResponse> response) {
                    if (response.isSuccessful()) {
                        SignResponse respBuilder = response.body();
                        // Only status 1 updates the contact's isShow and contactService, and no
                        // server message is shown.
                        if (respBuilder.getStatus() == 1) {
                            if (status.equals("H")) {
                                contact.setShow(false);
                                // removeAll drops every copy of the number, while showing adds
                                // only one. For example, ["123","123"] becomes [] after a hide.
                                contactService.removeAll(Collections.singleton(phoneNo));
                            } else {
                                contact.setShow(true);
                                contactService.add(phoneNo);
                            }
                        }

                    }
                    // Rows are bound again from contactService, so a toggle that was not saved
                    // turns back.
                    notifyDataSetChanged();
                    Constants.progressHide(mContext);
                }

                @Override
                public void onFailure(Call<SignResponse> call, Throwable t) {
                    // A failure changes no data, so the rebind returns the toggle to its saved
                    // state before the error toast appears.
                    notifyDataSetChanged();
                    Constants.progressHide(mContext);
                    Constants.showToast(mContext, "Oops! Something went wrong.\n  Please try again..");
                }
            });
        } catch (Exception e) {
            Log.v("TAG", "onFailuree : " + e.getMessage());
        }
    }


    /**
     * Encodes the logo1 image as Base64 PNG into shared preferences under Constants.shareIcon,
     * then opens a plain-text share chooser. Exceptions while building or starting the share
     * intent are swallowed.
     */
    public void referFriends() {
        Bitmap bm = drawableToBitmap(mContext.getResources().getDrawable(R.drawable.logo1));
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.PNG, 100, outStream);
        String icon = Base64.encodeToString(outStream.toByteArray(), Base64.DEFAULT);

        sharedPreference.setPrefValue(Constants.shareIcon, icon);
        try {
            String shareText = "\nDownload the app for any service you need from " + mContext.getString(R.string.app_name) + "\n";
            shareText = shareText + " https://play.google.com/store/apps/details?id=" + mContext.getPackageName();

            Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, mContext.getResources().getString(R.string.app_name));
            sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
            mContext.startActivity(Intent.createChooser(sharingIntent, "Refer this app to...."));
        } catch (Exception e) {

        }


    }

    /**
     * A BitmapDrawable returns its own bitmap. Other drawables are drawn onto a new ARGB_8888
     * bitmap sized from their bounds or their intrinsic size, with sizes of zero or below raised
     * to 1.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bitmap;

        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            return bitmapDrawable.getBitmap();
        }

        int width = drawable.getBounds().isEmpty() ? drawable.getIntrinsicWidth() : drawable
                .getBounds().width();

        int height = drawable.getBounds().isEmpty() ? drawable.getIntrinsicHeight() : drawable
                .getBounds().height();

        bitmap = Bitmap.createBitmap((width > 0) ? width : 1, (height > 0) ? height : 1, Bitmap.Config.ARGB_8888);
        Log.v("Bitmap width - Height :", width + " : " + height);
        Canvas canvas = new Canvas(bitmap);
        // This overwrites the bounds of the drawable that was passed in, so it draws to fill the
        // whole canvas.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return bitmap;
    }
}
