/*
 * Runs the first step of password recovery: it takes a mobile number, checks it locally, and posts
 * it to the forgotSendOTP endpoint through Retrofit. onCreate loads the layout and the blink
 * animation, then init wires the submit button to onClick, which validates the number and hands it
 * to mobileNoRegistration. While the request runs, the button is disabled and grayed and a
 * blinking loading label is shown, and both callbacks undo that. A response with status 1 opens
 * ForgotPasswordActivity with the number in the phoneNo extra, and a transport failure replaces
 * the form with an error panel.
 */
package com.ixdeto.share.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatButton;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixdeto.share.R;
import com.ixdeto.share.request.MobilePayload;
import com.ixdeto.share.response.ResponseOfServiece;
import com.ixdeto.share.utils.Constants;
import com.ixdeto.share.utils.RestAPI;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.jackson.JacksonConverterFactory;

public class ForgotActivity extends Activity implements View.OnClickListener  {
    /**
     * Holds the same instance as context; both are set in onCreate and used interchangeably as the
     * Context for toasts and intents.
     */
    private ForgotActivity mContext;
    private TextView phoneInput;
    private TextInputLayout phoneInputLayout;
    private Button submitBtn;
    Animation animBlink;
    private RestAPI restAPI;
    private Retrofit retrofit;
    TextView loadingTv;
    private EditText otpEdit,editNewPass,confirmNewPass;
    private AppCompatButton submitOTP,resendOTP;
    private AlertDialog alertDialog;
    private TextView confirmPassLabel, newPassLabel;
    Context context;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_pass);
        mContext=this;
        context=this;
        loadingTv = findViewById(R.id.loadingTv);
        // Loaded once and reused by each request to make the loading label blink; it is ready
        // before init attaches the click listener, so no request can start without it.
        animBlink = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.blink);
        init();

    }
    private void init(){


        phoneInputLayout=findViewById(R.id.phoneInputLayout);
        phoneInput=findViewById(R.id.phoneInput);
        submitBtn=findViewById(R.id.submitBtn);
        submitBtn.setOnClickListener(this);

    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.submitBtn:
                // Hides the soft keyboard before validating, but only when some view currently
                // holds focus.
                View view = this.getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                // Surrounding spaces are trimmed before the checks, so " 9876543210 " counts as
                // ten characters.
                String number=phoneInput.getText().toString().trim();
                if (number.length() == 0) {
                    Constants.showToast(mContext, "Please enter mobile no");

                } else if (number.length() < 10) {
                    Constants.showToast(mContext, "Please valid enter mobile no");

                } else if (number.charAt(0) != '9'
                        && number.charAt(0) != '8'
                        && number.charAt(0) != '7') {

                    // Reached when the first character is not 9, 8 or 7; for example "6123456789"
                    // has the right length but fails here. Characters after the first are not
                    // checked.
                    Constants.showToast(mContext, "Please valid enter mobile no");

                } else {
                    // When no network is reported, the request is skipped.
                    if(Constants.isNetworkAvailable(mContext)) {
                        mobileNoRegistration(number);
                    }
                }
        }
    }

    /**
     * Sends the number as a MobilePayload to forgotSendOTP with a JSON content type. mobileNo is
     * final because the anonymous callback reads it later to forward it to ForgotPasswordActivity.
     */
    public  void mobileNoRegistration(final String mobileNo){
        loadingTv.setVisibility(View.VISIBLE);
        loadingTv.startAnimation(animBlink);
        // Disabling the button blocks repeat taps while the call is in flight; the callbacks
        // re-enable it and restore button_bg.
        submitBtn.setEnabled(false);
        submitBtn.setBackgroundResource(R.drawable.button_gray);
        try {

            MobilePayload mobilePayload = new MobilePayload(mobileNo);
            // A new Retrofit instance and RestAPI proxy are built on every request and stored in
            // the fields, replacing the previous ones.
            retrofit = new Retrofit.Builder()
                    .baseUrl(Constants.BASE_URL)

                    .addConverterFactory(JacksonConverterFactory.create())
                    .build();
            restAPI = retrofit.create(RestAPI.class);
            Call<ResponseOfServiece> myResponseCall = restAPI.forgotSendOTP("application/json",mobilePayload);
            // enqueue runs the call asynchronously; on Android, Retrofit delivers these callbacks
            // on the main thread, so they update views directly.
            myResponseCall.enqueue(new Callback<ResponseOfServiece>() {
                @Override
                public void onResponse(Call<ResponseOfServiece> call, Response<ResponseOfServiece> response) {
                    // Non-2xx responses skip this block, so no message is shown; only the UI reset
                    // below runs.
                    if (response.isSuccessful()) {
                        ResponseOfServiece respBuilder = response.body();
                        Constants.progressHide(context);
                        Constants.showToast(context,respBuilder.getMessage());
                        Log.v("TAG", "onSuccess : " + respBuilder.getMessage());
                        // Status 1 is the only value that advances the flow; any other status
                        // leaves the entered number in place after the server message is shown.
                        if (respBuilder.getStatus()==1){
                            // Clearing the field means that returning to this screen shows an
                            // empty input.
                            phoneInput.setText("");
                            startActivity(new Intent(context,ForgotPasswordActivity.class).putExtra("phoneNo",mobileNo));

                        }

                    }
                    submitBtn.setEnabled(true);
                    submitBtn.setBackgroundResource(R.drawable.button_bg);
                    loadingTv.clearAnimation();
                    loadingTv.setVisibility(View.GONE);
                }

                @Override
                public void onFailure(Call<ResponseOfServiece> call, Throwable t) {
                    // Called for network errors or when the body cannot be converted; unlike a
                    // non-2xx response, this swaps the form for the error panel.
                    Log.v("devlog>>", "onFailure : " + t.getMessage());
                    Constants.progressHide(context);
                    errorLayout();
                    submitBtn.setEnabled(true);
                    submitBtn.setBackgroundResource(R.drawable.button_bg);
                    loadingTv.clearAnimation();
                    loadingTv.setVisibility(View.GONE);
                }
            });

        }  catch (Exception e) {
            // Exceptions thrown while building or enqueuing the request land here and are only
            // logged.
            Log.v("TAG", "onFailuree : " + e.getMessage());
        }

    }


    /**
     * Shows the popUp view and hides the grandLayout scroll view that holds the form; nothing in
     * this class switches them back.
     */
    public void errorLayout() {
        findViewById(R.id.popUp).setVisibility(View.VISIBLE);
        ScrollView scrollView = findViewById(R.id.grandLayout);
        scrollView.setVisibility(View.GONE);
    }

    /**
     * Inflates oops_dialog with zero view spacing and, after showing it, stretches the dialog
     * window to fill the screen.
     */
    public void oopsError() {

        LayoutInflater mInflater = LayoutInflater.from(context);
        View confirmDialog = mInflater.inflate(R.layout.oops_dialog, null);
        final AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setView(confirmDialog, 0, 0, 0, 0);
        AlertDialog alertDialog = alert.create();
        alertDialog.show();

        alertDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
    }
}
