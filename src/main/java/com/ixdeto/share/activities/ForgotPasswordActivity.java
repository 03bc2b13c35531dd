/*
 * Completes password recovery for the number received in the phoneNo intent extra. The user enters
 * the OTP and a new password twice, which validateFields checks before submitNewPassword posts
 * them as a ForgotPasswordPayload. The reset button instead calls resendOTP to request a fresh OTP
 * for the same number. Both requests use the submit button as a busy flag: it is disabled and
 * grayed, and a blinking loading label is shown, while a call runs, and each callback restores
 * them. Status 1 on submission starts LoginActivity in a cleared task, and a transport failure in
 * either call replaces the form with an error panel.
 */
package com.ixdeto.share.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixdeto.share.R;
import com.ixdeto.share.request.ForgotPasswordPayload;
import com.ixdeto.share.request.MobilePayload;
import com.ixdeto.share.response.ResponseOfLogin;
import com.ixdeto.share.response.ResponseOfServiece;
import com.ixdeto.share.utils.Constants;
import com.ixdeto.share.utils.RestAPI;
import com.ixdeto.share.utils.SharedPreference;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.jackson.JacksonConverterFactory;

public class ForgotPasswordActivity extends Activity implements View.OnClickListener{

    TextInputLayout otpLayout,passwordLayout,confirmPwLayout;
    EditText otpEt,passwordEt,confirmPwEt;
    Button submit,resend;
    SharedPreference sharedPreference;
    Context context;
    TextView loadingTv;
    Animation animBlink;
    /**
     * Set once from the launching intent's phoneNo extra and sent unchanged by both submission and
     * resend.
     */
    String phoneNo;
    private Retrofit retrofit;
    private RestAPI restAPI;
    private Call<ResponseOfLogin> myResponseCall;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);

        sharedPreference=new SharedPreference(this);
        context=this;
        loadingTv = findViewById(R.id.loadingTv);
        animBlink = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.blink);
        otpLayout=findViewById(R.id.input_layout_otp);
        passwordLayout=findViewById(R.id.input_layout_password);
        confirmPwLayout=findViewById(R.id.input_layout_repassword);
        otpEt=findViewById(R.id.input_otp);
        passwordEt=findViewById(R.id.input_password);
        confirmPwEt=findViewById(R.id.input_repassword);
        submit=findViewById(R.id.submit);
        resend=findViewById(R.id.reset);
        // ForgotActivity puts this extra only after its OTP request returned status 1.
        phoneNo=getIntent().getStringExtra("phoneNo");
        submit.setOnClickListener(this);
        resend.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.submit:
                // Hides the soft keyboard before validation, but only when some view currently
                // holds focus.
                View view = this.getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                validateFields();
                break;
            case R.id.reset:
                resendOTP();
                break;
        }
    }

    /**
     * Asks the view for focus and, only if it is granted, sets the window's soft input mode to
     * keep the keyboard shown for that field.
     */
    private void requestFocus(View view) {
        if (view.requestFocus()) {
            this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }
    /**
     * Turns off error display on all three layouts, removing any message left from an earlier
     * failed check.
     */
    private void resetErrorFields(){
        otpLayout.setErrorEnabled(false);
        passwordLayout.setErrorEnabled(false);
        confirmPwLayout.setErrorEnabled(false);
    }
    /**
     * Reads the three fields trimmed and, when every check passes, submits only if a network is
     * reported; the confirmation value is compared but never sent.
     */
    public void validateFields() {


        String otp = otpEt.getText().toString().trim();
        String pw = passwordEt.getText().toString().trim();
        String rpw = confirmPwEt.getText().toString().trim();

        // Checks stop at the first failure, and each clears the errors before setting its own.
        if (otp.length() == 0) {
            requestFocus(otpEt);
            resetErrorFields();
            Constants.showToast(this,"Please enter OTP");
            otpLayout.setError("Please enter OTP");
        } else if (pw.length() == 0) {
            requestFocus(passwordEt);
            resetErrorFields();
            Constants.showToast(this,"please enter password");
            passwordLayout.setError("please enter password");
        } else if (pw.length() < 4 || pw.length() > 8) {
            // The range is inclusive: "abcd" (4) and "abcdefgh" (8) pass, while "abc" (3) and
            // "abcdefghi" (9) fail. Length is measured after trimming, so leading or trailing
            // spaces are neither counted nor sent.
            requestFocus(passwordEt);
            resetErrorFields();
            Constants.showToast(this,"password must be between 4-8 characters");
            passwordLayout.setError("password must be between 4-8 characters");
        }
        else if (rpw.length() == 0) {
            resetErrorFields();
            requestFocus(confirmPwEt);
            Constants.showToast(this,"please enter confirm password");
            confirmPwLayout.setError("please enter confirm password");
        } else if (!rpw.equals(pw)) {
            // The comparison is exact and case-sensitive on the trimmed text, so "Pass1" and
            // "pass1" differ.
            resetErrorFields();
            requestFocus(confirmPwEt);
            Constants.showToast(this,"password and confirm password must be same");
            confirmPwLayout.setError("password and confirm password must be same");
        }
        else {
            // Errors are cleared even when the network check then fails and nothing is sent.
            resetErrorFields();
            if (Constants.isNetworkAvailable(context)) {
            submitNewPassword(otp, pw);
        }

    }
    }
    /**
     * Posts phoneNo, the OTP and the new password to forgotPassword. Because this disables submit
     * and resendOTP returns early while submit is disabled, a resend cannot start while this call
     * runs.
     */
    public void submitNewPassword(String otp,String password){
        loadingTv.setVisibility(View.VISIBLE);
        loadingTv.startAnimation(animBlink);
        submit.setEnabled(false);
        submit.setBackgroundResource(R.drawable.button_gray);

        try {

            ForgotPasswordPayload  forgotPasswordPayload = new ForgotPasswordPayload(phoneNo,otp,password);
            // A new Retrofit instance and RestAPI proxy are built on every request and stored in
            // the fields.
            retrofit = new Retrofit.Builder()
                    .baseUrl(Constants.BASE_URL)

                    .addConverterFactory(JacksonConverterFactory.create())
                    .build();
            restAPI = retrofit.create(RestAPI.class);
            Call<ResponseOfServiece> myResponseCall = restAPI.forgotPassword("application/json", forgotPasswordPayload);
            myResponseCall.enqueue(new Callback<ResponseOfServiece>() {
                @Override
                public void onResponse(Call<ResponseOfServiece> call, Response<ResponseOfServiece> response) {
                    if (response.isSuccessful()) {


                        ResponseOfServiece respBuilder = response.body();

                        // Status 1 means the change was accepted. FLAG_ACTIVITY_NEW_TASK with
                        // FLAG_ACTIVITY_CLEAR_TASK clears the existing task, including this screen
                        // and ForgotActivity, before LoginActivity starts.
                        if (respBuilder.getStatus() == 1) {
                            startActivity(new Intent(context, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                            // Toasts are not tied to an activity window, so this message stays
                            // visible after the switch to the login screen.
                            Constants.showToast(context, respBuilder.getMessage());

                            Constants.progressHide(context);
                        } else {
                            // Any other status keeps the entered fields so the user can retry
                            // after reading the server message.
                            Constants.progressHide(context);
                            Constants.showToast(context, respBuilder.getMessage());
                        }

                    } else {

                        // A non-2xx response shows no message; only the busy state below is reset.
                        Constants.progressHide(context);
                    }
                    // Runs for every response, successful or not, so submit is enabled again.
                    submit.setEnabled(true);
                    submit.setBackgroundResource(R.drawable.button_bg);
                    loadingTv.clearAnimation();
                    loadingTv.setVisibility(View.GONE);
                }

                @Override
                public void onFailure(Call<ResponseOfServiece> call, Throwable t) {
                    // Network or conversion failure: the form is replaced by the error panel and
                    // the busy state is reset.
                    Log.v("devlog>>", "onFailure : " + t.getMessage());
                    Constants.progressHide(context);
                    errorLayout();
                    submit.setEnabled(true);
                    submit.setBackgroundResource(R.drawable.button_bg);
                    loadingTv.clearAnimation();
                    loadingTv.setVisibility(View.GONE);
                }
            });

        }  catch (Exception e) {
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
    /**
     * Resends to the same phoneNo. It disables submit rather than resend while the call is in
     * flight, and does nothing while a submission or another resend is in flight.
     */
    public void resendOTP() {
        if (!submit.isEnabled()) return;
        loadingTv.setVisibility(View.VISIBLE);
        loadingTv.startAnimation(animBlink);
        // Disabling submit here makes the guard above reject another tap on reset until a callback
        // re-enables it.
        submit.setEnabled(false);
        submit.setBackgroundResource(R.drawable.button_gray);
        try {

            // Builds the same MobilePayload shape that ForgotActivity sends, here from the stored
            // phoneNo and aimed at the resendOTP endpoint.
            MobilePayload mobilePayload = new MobilePayload(phoneNo);
            retrofit = new Retrofit.Builder()
                    .baseUrl(Constants.BASE_URL)

                    .addConverterFactory(JacksonConverterFactory.create())
                    .build();
            restAPI = retrofit.create(RestAPI.class);
            Call<ResponseOfServiece> myResponseCall = restAPI.resendOTP("application/json",mobilePayload);
            myResponseCall.enqueue(new Callback<ResponseOfServiece>() {
                @Override
                public void onResponse(Call<ResponseOfServiece> call, Response<ResponseOfServiece> response) {
                    if (response.isSuccessful()) {
                        ResponseOfServiece respBuilder = response.body();
                        Constants.progressHide(context);
                        Constants.showToast(context,respBuilder.getMessage());
                        Log.v("TAG", "onSuccess : " + respBuilder.getMessage());
                        // After one resend returns status 1, the reset button is hidden and
                        // disabled, so this screen allows at most one successful resend; any other
                        // status leaves it available.
                        if (respBuilder.getStatus()==1){
                            resend.setClickable(false);
                            resend.setEnabled(false);
                            resend.setVisibility(View.GONE);
                        }

                    }
                    // Re-enabled on every response, which also reopens the guard at the top of
                    // this method.
                    submit.setEnabled(true);
                    submit.setBackgroundResource(R.drawable.button_bg);
                    loadingTv.clearAnimation();
                    loadingTv.setVisibility(View.GONE);
                }

                @Override
                public void onFailure(Call<ResponseOfServiece> call, Throwable t) {
                    // Same failure handling as submission: the error panel replaces the form and
                    // the busy state is reset.
                    Log.v("devlog>>", "onFailure : " + t.getMessage());
                    Constants.progressHide(context);
                    errorLayout();
                    submit.setEnabled(true);
                    submit.setBackgroundResource(R.drawable.button_bg);
                    loadingTv.clearAnimation();
                    loadingTv.setVisibility(View.GONE);
                }
            });

        }  catch (Exception e) {
            // Exceptions thrown while building or enqueuing the request are only logged here.
            Log.v("TAG", "onFailuree : " + e.getMessage());
        }

    }
}
