/*
 * Shows text shared into the screen through Intent.EXTRA_TEXT next to an icon rebuilt from a
 * Base64 string in preferences, and on a button press posts a share record with the installed
 * contacts from the local database to the server. onCreate reads the contacts, icon bytes and the
 * link part of the text once, and the click handler uses them. With no contacts the click opens a
 * dialog; otherwise postApp greys the button through startAnimation and enqueues a Retrofit call.
 * Both callbacks end in stopAnimation, and a status of 1 closes the activity.
 */
package com.ixdeto.share.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdeto.share.R;
import com.ixdeto.share.database.ShareAppDatabase;
import com.ixdeto.share.request.SharePostModel;
import com.ixdeto.share.response.ResponseOfServiece;
import com.ixdeto.share.utils.Constants;
import com.ixdeto.share.utils.RestAPI;
import com.ixdeto.share.utils.SharedPreference;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.jackson.JacksonConverterFactory;

public class PostActivity extends AppCompatActivity {
    Context context;
    TextView loadingTv;
    Animation animBlink;
    ShareAppDatabase db;
    /**
     * Contacts captured in onCreate; the click handler reads them to choose between posting and
     * the dialog.
     */
    String installedCont[];
    SharedPreference sharedPreference;
    Button postBt;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_compose);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        sharedPreference=new SharedPreference(this);
        context=this;
        db=new ShareAppDatabase(context);
        loadingTv=findViewById(R.id.loadingTv);
        animBlink = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.blink);
        // toArray fills the pre-sized array in place, so an empty list gives a length-zero array
        // and the click handler then shows the dialog.
        List<String> installed=db.getInstalledContacts();
        installedCont= new String[installed.size()];
        installedCont = installed.toArray(installedCont);
        ImageView iv = findViewById(R.id.appIcon);
        TextView message = findViewById(R.id.messageTv);
         postBt = findViewById(R.id.postBt);
        Intent i=getIntent();
        String extra=i.getStringExtra(Intent.EXTRA_TEXT);
        // Splits on single spaces, e.g. "Try MyApp now" gives ["Try", "MyApp", "now"].
        final String[] appName = extra.split(" ");
        message.setText(extra);
        // Position of the first "http"; the link runs from there to the end of the text, e.g. "abc
        // http xyz" gives index 4 and "http xyz".
        int index=extra.indexOf("http");
        // Text without a link gives an empty link.
        final String packName=index < 0 ? "" : extra.substring(index,extra.length());
        String icon=sharedPreference.getPrefValue(Constants.shareIcon);
        // The icon preference is decoded with Base64.DEFAULT; if the bytes are not an image,
        // BitmapFactory returns null and the ImageView shows nothing.
        final byte[] array = Base64.decode(icon, Base64.DEFAULT);
        Bitmap bmp = BitmapFactory.decodeByteArray(array, 0, array.length);
        iv.setImageBitmap(bmp);
        Log.v("devlog:::","img::::"+array);

        postBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The link text is passed as postApp's status argument.
                if(installedCont!=null && installedCont.length > 0)
                postApp(appName,packName,array,installedCont);
                else
                    fireDialog();
            }
        });

    }
    /**
     * Disables the button while a post is in flight so a second tap cannot send another request;
     * stopAnimation undoes each step.
     */
    private void startAnimation()
    {
        loadingTv.setVisibility(View.VISIBLE);
        loadingTv.startAnimation(animBlink);
        postBt.setEnabled(false);
        postBt.setBackgroundResource(R.drawable.button_gray);

    }
    private void stopAnimation()
    {
        postBt.setEnabled(true);
        postBt.setBackgroundResource(R.drawable.button_bg);
        loadingTv.clearAnimation();
        loadingTv.setVisibility(View.GONE);

    }
    /**
     * The request body takes the mobile number, consumer id, app package and app name from
     * preferences, plus the contacts and image bytes given here.
     */
    public void postApp(String[] appName,String status,byte[] img, String[] contacts)
    {
        startAnimation();
        try {
            SharePostModel sharePostModel = new SharePostModel(sharedPreference.getPrefValue(Constants.mobile_no),
                    sharedPreference.getPrefValue(Constants.consumer_id),sharedPreference.getPrefValue(Constants.appPackage)
                    ,sharedPreference.getPrefValue(Constants.appName),contacts,img);
            // A new Retrofit client is built on each post; the Jackson converter turns
            // SharePostModel into the JSON body.
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(Constants.BASE_URL)
                    .addConverterFactory(JacksonConverterFactory.create())
                    .build();
            RestAPI postInappAPI = retrofit.create(RestAPI.class);
            Call<ResponseOfServiece> myResponseCall = postInappAPI.postApp("application/json", sharePostModel);
            myResponseCall.enqueue(new Callback<ResponseOfServiece>() {
                @Override
                public void onResponse(Call<ResponseOfServiece> call, Response<ResponseOfServiece> response) {
                    if (response.isSuccessful()) {

                        ResponseOfServiece respBuilder = response.body();
                        // Status 1 shows the server message and closes the screen; any other
                        // status shows the message and keeps the screen so the user can retry. An
                        // unsuccessful HTTP code shows no toast.
                        if(respBuilder.getStatus()==1) {
                            Constants.showToast(context,respBuilder.getMessage());
                            finish();
                        }else {
                            Constants.showToast(context, respBuilder.getMessage());
                        }
                    }
                    Constants.progressHide(context);


                    stopAnimation();
                }

                @Override
                public void onFailure(Call<ResponseOfServiece> call, Throwable t) {

                    // Reached on network or conversion errors; the button is re-enabled and a
                    // generic message is shown.
                    Constants.progressHide(context);
                    Log.v("exception", "eeeeee" + t);
                    stopAnimation();
                    Constants.showToast(context, "Oops! Something went wrong.\n  Please try again..");
                }
            });

        } catch (Exception e) {
            // Exceptions thrown while building or enqueuing the request are only logged.
            Log.v("TAG", "onFailuree : " + e.getMessage());
        }

    }

    /**
     * Shown when there are no installed contacts to post to: full width, height wrapping its
     * content, closed by its OK button.
     */
    private void fireDialog(){
            final Dialog dialog = new Dialog(this);
            dialog.setContentView(R.layout.dialog);
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            dialog.show();
        Button declineButton = dialog.findViewById(R.id.okBt);

        declineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }
}
