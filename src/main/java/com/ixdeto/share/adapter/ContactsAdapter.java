/*
 * Binds a list of ContactModel rows into contact_item cards, each with a name, a number, a toggle
 * and an Invite/Open button. The rows are driven by two lists of phone-number strings passed in
 * from outside. contactService holds the numbers whose toggle shows checked, and installedContacts
 * holds the numbers that get "Open" and lead to ContactAppsActivity. Every other number leads to a
 * share chooser instead. Flipping a toggle sends the consumer id, number and status through
 * Retrofit, and on status 1 the model and contactService are updated. Every reply or failure then
 * rebinds all rows so the toggles match contactService again. The adapter also gives a fast-scroll
 * bubble the first letter of each name.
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
import com.ixdeto.share.alphascroll.RecyclerViewFastScroller;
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

public class ContactsAdapter extends RecyclerView.Adapter<ContactsAdapter.MyViewHolder> implements Filterable, RecyclerViewFastScroller.BubbleTextGetter {

    private Context mContext;
    /**
     * After construction this is the same list object as contactsFilterList, so addContacts
     * writing here also changes the rows that are shown.
     */
    private List<ContactModel> contactsList;
    /**
     * Everything the adapter reads reads from here: binding, item count, bubble text and
     * updateContact.
     */
    private List<ContactModel> contactsFilterList;
    SharedPreference sharedPreference;
    /**
     * These hold the caller's list objects, and membership is an exact String match on
     * ContactModel.getNumber(). contactService also changes when a server update succeeds.
     */
    List<String> contactService, installedContacts;

    /**
     * Gives the first character of the name at pos, or null when pos is outside the list or the
     * name is null or empty. For example, a contact named "Office" gives "O".
     */
    @Override
    public String getTextToShowInBubble(int pos) {
        if (pos < 0 || pos >= contactsFilterList.size())
            return null;
        String name = contactsFilterList.get(pos).getName();
        if (name == null || name.length() < 1)
            return null;

        return contactsFilterList.get(pos).getName().substring(0, 1);
    }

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
     * Keeps references to the given lists rather than copies, so changes the caller makes to them
     * show up after the next rebind.
     */
    public ContactsAdapter(Context mContext, List<ContactModel> contactList, List<String> contactService, List<String> installedContacts) {
        this.mContext = mContext;
        this.contactsList = contactList;
        this.contactService = contactService;
        this.contactsFilterList = contactList;
        this.installedContacts = installedContacts;
        sharedPreference = new SharedPreference(mContext);
    }

    /**
     * Rebinds every row without touching the data, which is how outside changes to the shared
     * lists reach the toggles and buttons.
     */
    public void refreshList() {
        notifyDataSetChanged();
    }

    /**
     * A null or empty argument keeps the current rows but still rebinds. Otherwise the existing
     * list object is cleared and refilled in place, so contactsFilterList, which is the same
     * object, shows the new contacts.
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
        // attachToRoot is false because RecyclerView adds the item view to the parent itself.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.contact_item, parent, false);

        return new ContactsAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final ContactsAdapter.MyViewHolder holder, final int position) {

        // Each listener below captures this position and looks the contact up again when it fires.
        holder.mobileNo.setText(contactsFilterList.get(position).getNumber());
        holder.name.setText(contactsFilterList.get(position).getName());

        // Detach the recycled row's listener so setting the state does not update another contact
        holder.toggleButton.setOnCheckedChangeListener(null);
        // Checked means the number is in contactService. The model's isShow flag is not what sets
        // the toggle.
        if (contactService.contains(contactsFilterList.get(position).getNumber())) {
            holder.toggleButton.setChecked(true);
        } else {
            holder.toggleButton.setChecked(false);
        }
        // The label follows the same installedContacts test that onClickGo uses, so "Open" rows
        // open ContactAppsActivity and "Invite" rows share the app.
        if (installedContacts.contains(contactsFilterList.get(position).getNumber())) {
            holder.inviteBt.setText("Open");
        } else {
            holder.inviteBt.setText("Invite");
        }
        holder.inviteBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickGo(contactsFilterList.get(position));
            }
        });

        // A request is sent only when the new toggle state differs from the model's isShow. For
        // example, a toggle that is checked while isShow is already true sends nothing.
        holder.toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
                if (isChecked) {
                    if (!contactsFilterList.get(position).isShow()) {
                        //Show My Number..
                        updateContact(contactsFilterList.get(position).getNumber(), "S", position);
                    }
                } else {
                    if (contactsFilterList.get(position).isShow()) {
                        //Hide My Number..
                        updateContact(contactsFilterList.get(position).getNumber(), "H", position);
                    }
                }
            }
        });

        // Tapping the row, the number or the name behaves the same as pressing the button.
        holder.linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickGo(contactsFilterList.get(position));
            }
        });
        holder.mobileNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickGo(contactsFilterList.get(position));
            }
        });
        holder.name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickGo(contactsFilterList.get(position));
            }
        });
    }

    @Override
    public int getItemCount() {
        return contactsFilterList.size();
    }

    /**
     * Numbers in installedContacts start ContactAppsActivity with the number in the "mobileNo"
     * extra. Any other number falls through to the share chooser.
     */
    public void onClickGo(ContactModel contactModel) {
        if (installedContacts.contains(contactModel.getNumber())) {
            mContext.startActivity(new Intent(mContext, ContactAppsActivity.class).putExtra("mobileNo", contactModel.getNumber()));
        } else {
            referFriends();
        }
    }

    /**
     * The progress display is opened here, and both Retrofit callbacks close it. A new Retrofit
     * instance and service are built on every call. Exceptions thrown while building or enqueuing
     * the request are caught and only logged.
     */
    public void updateContact(final String phoneNo, final String status, int position) {
        Constants.progressShow(mContext);
        // The model is fetched before the request, so the callback updates this object even if the
        // row's position changes meanwhile.
        final ContactModel contact = contactsFilterList.get(position);
        try {

            // The body carries the stored consumer id, the phone number and the status letter.
            SignupPayload payload = new SignupPayload(sharedPreference.getPrefValue(Constants.consumer_id), phoneNo, status);

            //request to be made for retrofit
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(Constants.BASE_URL)
                    .addConverterFactory(JacksonConverterFactory.create())
                    .build();
            RestAPI service = retrofit.create(RestAPI.class);
            Call<SignResponse> myResponseCall = service.updateContacts("application/json", payload);
            // enqueue returns at once. Retrofit on Android delivers onResponse and onFailure on
            // the main thread, which lets them touch views and call notifyDataSetChanged.
            myResponseCall.enqueue(new Callback<SignResponse>() {
                @Override
                public void onResponse(Call<SignResponse> call, Response<SignResponse> response) {
                    // Responses that are not 2xx leave the model and contactService unchanged.
                    if (response.isSuccessful()) {
                        SignResponse respBuilder = response.body();
                        // Only status 1 updates the contact's isShow and contactService, but the
                        // server message is shown for any status.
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
                        Constants.showToast(mContext, respBuilder.getMessage());
                    }
                    // Rows are bound again from contactService, so a toggle that was not saved
                    // turns back.
                    notifyDataSetChanged();
                    Constants.progressHide(mContext);
                }

                @Override
                public void onFailure(Call<SignResponse> call, Throwable t) {
                    // A network or conversion failure changes no data, so the rebind returns the
                    // toggle to its saved state before the error toast appears.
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
     * Renders the logo1 drawable to a bitmap, encodes it as PNG and then Base64, and stores the
     * text in shared preferences under Constants.shareIcon. It then opens a chooser for a
     * plain-text ACTION_SEND. Any exception while building or starting the share intent is
     * swallowed.
     */
    public void referFriends() {
        Bitmap bm = drawableToBitmap(mContext.getResources().getDrawable(R.drawable.logo1));
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 100 has no effect on the output.
        bm.compress(Bitmap.CompressFormat.PNG, 100, outStream);
        String icon = Base64.encodeToString(outStream.toByteArray(), Base64.DEFAULT);

        sharedPreference.setPrefValue(Constants.shareIcon, icon);
        try {
            String shareText = "\nDownload the app for any service you need from " + mContext.getString(R.string.app_name) + "\n";
            // The link ends with this app's own package name, so it points at the installed app's
            // store page.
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
     * A BitmapDrawable returns its own bitmap unchanged. Any other drawable is drawn onto a new
     * ARGB_8888 bitmap, sized from its bounds when they are set and from its intrinsic size
     * otherwise.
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

        // Sizes of zero or below are raised to 1. For example, a drawable with no bounds and an
        // intrinsic width of -1, as a ColorDrawable has, gets a 1-pixel width.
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
