/*
 * Lets the user view and edit the email and mobile number kept in preferences and send the changes
 * to the server. init fills both fields from preferences and hides the submit button; edit mode
 * starts at once when the stored profile flag is "0", otherwise only after a tap on editTv. Submit
 * hides the keyboard and runs validateFields, which on valid input and an available network calls
 * profileUpdate. That enqueues a Retrofit call, and on status 1 the new values and profile flag
 * "1" are saved and editFalse returns the form to view mode. The options menu handles logout,
 * which resets the consumer id, and opens the privacy and disclaimer screens.
 */
package com.ixdeto.share.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixdeto.share.R;
import com.ixdeto.share.request.ProfileRequest;
import com.ixdeto.share.response.ResponseOfServiece;
import com.ixdeto.share.utils.Constants;
import com.ixdeto.share.utils.RestAPI;
import com.ixdeto.share.utils.SharedPreference;
import com.ixdeto.share.utils.SuperClass;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.jackson.JacksonConverterFactory;

public class ProfileUpdateActivity extends SuperClass implements View.OnClickListener {
    TextView loadingTv;
    SharedPreference sharedPreference;
    Context context;
    Button submit;
    /**
     * Set to true by the update call's onFailure.
     */
    boolean networkFail = false;

    /**
     * Each profileUpdate replaces these three with a fresh client and call.
     */
    private Call<ResponseOfServiece> myResponseCall;
    private RestAPI restAPI;
    private Retrofit retrofit;
    EditText emailInput, phoneInput;
    TextInputLayout emailLayout, phoneLayout;
    TextView editProfileTv;
    boolean profileLoad;
    EditText otpEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        create(this);
        loadingTv = findViewById(R.id.loadingTv);
        sharedPreference = new SharedPreference(this);
        context = this;
        init();
    }

    public void init() {
        emailLayout = findViewById(R.id.input_layout_email);
        phoneLayout = findViewById(R.id.input_layout_adressLine1);
        emailInput = findViewById(R.id.input_email);
        phoneInput = findViewById(R.id.input_addressLine1);

        editProfileTv = findViewById(R.id.editTv);

        // Logs the stored email and number together, separated by three spaces.
        String shr = sharedPreference.getPrefValue(Constants.email_id) + "   " + sharedPreference.getPrefValue(Constants.mobile_no);
        Log.v("devlog::::", shr);

        emailInput.setText(sharedPreference.getPrefValue(Constants.email_id));
        phoneInput.setText(sharedPreference.getPrefValue(Constants.mobile_no));
        submit = findViewById(R.id.submit);
        submit.setOnClickListener(this);
        submit.setVisibility(View.GONE);
        editProfileTv.setOnClickListener(this);
        // profileUpdate stores "0" when the server answers with a status other than 1 and "1" on
        // success, so a "0" opens the screen straight into edit mode.
        if (sharedPreference.getPrefValue(Constants.profile).equals("0")) {
            editProfile();
        }
    }

    private void setData() {

    }


    /**
     * Counterpart to startAnimation(loadingTv, submit): re-enables submit, restores its normal
     * background and hides the loading text.
     */
    public void stopAnimation() {
        submit.setEnabled(true);
        submit.setBackgroundResource(R.drawable.button_bg);
        loadingTv.clearAnimation();
        loadingTv.setVisibility(View.GONE);

    }


    /**
     * Checks run in order and only the first failure is reported. Email errors mark the field
     * layout and show a toast; number errors only show a toast. The number needs at least 10
     * characters and a first character of 9, 8 or 7, e.g. "912345678" fails on length,
     * "6123456789" fails on its first digit and "9876543210" passes; longer values are not
     * rejected here.
     */
    public void validateFields() {

        String email = emailInput.getText().toString().trim();
        String number = phoneInput.getText().toString().trim();
        if (email.equals("")) {
            fieldsError();


            // setError on the TextInputLayout turns error display back on after fieldsError
            // disabled it.
            emailLayout.setError("Please enter email");
            Constants.showToast(this, "Please enter email");
            requestFocus(emailInput);


        } else if (!email.equals("") && !isValidEmail(email)) {
            fieldsError();
            Constants.showToast(this, "Please enter valid email");
            emailLayout.setError("Please enter valid email");
            requestFocus(emailInput);
        } else if (number.length() == 0) {
            Constants.showToast(context, "Please enter mobile no");
        } else if (number.length() < 10) {
            Constants.showToast(context, "Please valid enter mobile no");

        } else if (number.charAt(0) != '9' && number.charAt(0) != '8' && number.charAt(0) != '7') {
            Constants.showToast(context, "Please valid enter mobile no");
        } else {

            // Clears any earlier field errors before sending; profileUpdate runs only when
            // Constants.isNetworkAvailable returns true.
            fieldsError();
            if (Constants.isNetworkAvailable(this))
            profileUpdate(email,number);

        }


    }

    /**
     * True when the text has at least one lowercase ASCII letter anywhere, e.g. "ABc" is true and
     * "ABC" is false.
     */
    public boolean isAlpha(String name) {
        return name.matches(".*[a-z].*");
    }

    public void fieldsError() {
        emailLayout.setErrorEnabled(false);
        phoneLayout.setErrorEnabled(false);
    }

    /**
     * The whole string must match Android's EMAIL_ADDRESS pattern, not just a part of it.
     */
    private static boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * The keyboard is forced visible only when the view actually took focus.
     */
    private void requestFocus(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.submit:
                // The keyboard is hidden only when some view has focus, using the clicked button's
                // window token.
                View focusedView = this.getCurrentFocus();
                if (focusedView != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                validateFields();
                break;
            case R.id.editTv:
                editProfile();
                break;
        }
    }

    /**
     * Makes both fields editable and tints them, and puts the cursor at the end of the email.
     */
    public void editProfile() {
        editProfileTv.setVisibility(View.GONE);
        submit.setVisibility(View.VISIBLE);
        emailInput.setFocusable(true);
        emailInput.setEnabled(true);
        emailInput.setFocusableInTouchMode(true);
        emailInput.setSelection(emailInput.getText().toString().length());
        emailInput.requestFocus();
        phoneInput.setFocusable(true);
        phoneInput.setEnabled(true);
        phoneInput.setFocusableInTouchMode(true);
        emailInput.getBackground().setColorFilter(getResources().getColor(R.color.colorStatus), PorterDuff.Mode.SRC_ATOP);
        phoneInput.getBackground().setColorFilter(getResources().getColor(R.color.colorStatus), PorterDuff.Mode.SRC_ATOP);


    }

    /**
     * Reverse of editProfile: locks both fields, greys them with light_hash, hides submit and
     * shows the edit link again.
     */
    private void editFalse() {
        editProfileTv.setVisibility(View.VISIBLE);
        submit.setVisibility(View.GONE);
        emailInput.setFocusable(false);
        emailInput.setEnabled(false);
        emailInput.setFocusableInTouchMode(false);
        phoneInput.setFocusable(false);
        phoneInput.setEnabled(false);
        phoneInput.setFocusableInTouchMode(false);
        emailInput.getBackground().setColorFilter(getResources().getColor(R.color.light_hash), PorterDuff.Mode.SRC_ATOP);
        phoneInput.getBackground().setColorFilter(getResources().getColor(R.color.light_hash), PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * Returns true only for a non-empty email matching isValidEmail; otherwise marks the layout
     * with "enter valid" and focuses the field.
     */
    private boolean validateEmail() {

        boolean valid = false;
        String email = emailInput.getText().toString().trim();

        if (email.isEmpty() || !isValidEmail(email)) {
            emailLayout.setError("enter valid");
            requestFocus(emailInput);

        } else {
            emailLayout.setErrorEnabled(false);
            valid = true;
        }

        return valid;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean flag = true;
        int id = item.getItemId();

        // Logout writes "0" as the consumer id; NEW_TASK with CLEAR_TASK starts the login screen
        // in a cleared task, so Back cannot return here.
        if (id == R.id.action_logout) {
            sharedPreference.setPrefValue(Constants.consumer_id, "0");
            startActivity(new Intent(context, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        } else if (id == R.id.action_privacy) {

            // CLEAR_TOP reuses an existing privacy screen in the task by closing the activities
            // above it.
            startActivity(new Intent(context, PrivacyPolicyActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        } else if (id == R.id.action_disclaimer) {
            startActivity(new Intent(context, DisclaimerActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));

        } else
            flag = super.onOptionsItemSelected(item);
        return flag;
    }
    /**
     * The request carries the stored consumer id with the new email and number; the new values
     * reach preferences only after the server confirms them.
     */
    private  void profileUpdate(final String email, final String number)
    {
        startAnimation(loadingTv,submit);
        try {
            ProfileRequest profileUpdatePayload = new ProfileRequest(sharedPreference.getPrefValue(Constants.consumer_id),email,number);
            retrofit = new Retrofit.Builder()
                    .baseUrl(Constants.BASE_URL)

                    .addConverterFactory(JacksonConverterFactory.create())
                    .build();
            restAPI = retrofit.create(RestAPI.class);
            myResponseCall = restAPI.updateProfile("application/json", profileUpdatePayload);
            myResponseCall.enqueue(new Callback<ResponseOfServiece>() {
                @Override
                public void onResponse(Call<ResponseOfServiece> call, Response<ResponseOfServiece> response) {
                    if (response.isSuccessful()) {

                        ResponseOfServiece respBuilder = response.body();
                        Log.v("devlog>>", "fail on responce");
                        Constants.showToast(context, respBuilder.getMessage());
                        // On status 1 the values the user entered are saved and the form returns
                        // to view mode; the server message is shown in every successful HTTP case.
                        if(respBuilder.getStatus() == 1) {
                            sharedPreference.setPrefValue(Constants.profile, "1");
                            sharedPreference.setPrefValue(Constants.email_id,email);
                            sharedPreference.setPrefValue(Constants.mobile_no,number);
                            editFalse();
                        }else {
                            // Keeping the flag at "0" makes init open the screen in edit mode next
                            // time.
                            sharedPreference.setPrefValue(Constants.profile, "0");
                        }


                    }
                    // Runs for both successful and unsuccessful HTTP codes, so submit is
                    // re-enabled either way.
                    stopAnimation();
                }

                @Override
                public void onFailure(Call<ResponseOfServiece> call, Throwable t) {
                    // Network or conversion errors leave preferences unchanged and just re-enable
                    // the form.
                    Constants.progressHide(context);
                    Log.v("devlog>>", "onFailure : " + t.getMessage());
                    networkFail=true;
                    stopAnimation();
                }
            });

        } catch (Exception e) {
            // Exceptions while building the call also reset the loading state, so submit stays
            // usable.
            Constants.progressHide(context);
            stopAnimation();
            Log.v("devlog>>", "oncatch : " + e.getMessage());
        }
    }
}
