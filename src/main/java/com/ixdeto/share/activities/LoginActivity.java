/*
 * Signs a user in with a mobile number and password. Taps reach onClick, which either opens
 * ForgotActivity or hides the keyboard and runs validateFields. Only input that passes every check
 * while a network is connected reaches login. login greys out the button, shows a blinking label
 * and posts a SignupPayload. On status 1 it saves the account in SharedPreference and opens
 * HomePageActivity as a fresh task. stopAnimation runs on every outcome and restores the button
 * and label.
 */
package com.ixdeto.share.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixdeto.share.R;
import com.ixdeto.share.request.SignupPayload;
import com.ixdeto.share.response.ResponseOfLogin;
import com.ixdeto.share.utils.Constants;
import com.ixdeto.share.utils.RestAPI;
import com.ixdeto.share.utils.SharedPreference;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.jackson.JacksonConverterFactory;

/**
 * Login with mobile number and password. On status 1 the account is stored and the home page opens.
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener {

    Context context;
    SharedPreference sharedPreference;
    TextView loadingTv;
    Animation animBlink;
    EditText phoneInput, passwordInput;
    Button loginBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        context = this;
        sharedPreference = new SharedPreference(this);
        loadingTv = findViewById(R.id.loadingTv);
        // Loaded once with the application context and reused for every login attempt.
        animBlink = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.blink);
        phoneInput = findViewById(R.id.phoneInput);
        passwordInput = findViewById(R.id.passwordInput);
        loginBtn = findViewById(R.id.loginBtn);
        loginBtn.setOnClickListener(this);
        findViewById(R.id.forgotTv).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.forgotTv:
                startActivity(new Intent(context, ForgotActivity.class));
                break;
            case R.id.loginBtn:
                // With no focused view no keyboard is up; the clicked view's window token is
                // enough to hide it.
                if (getCurrentFocus() != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                validateFields();
                break;
        }
    }

    /**
     * Checks run in order and the first failure shows its toast and stops. For example, "98765"
     * fails the length check, "6123456789" fails the first-digit check (7, 8 or 9 only), and the
     * password "abc" fails the 4–8 range. Only a lower bound is put on the number, so an 11-digit
     * number starting with 9 passes.
     */
    public void validateFields() {
        String number = phoneInput.getText().toString().trim();
        String password = passwordInput.getText().toString().trim();
        if (number.length() == 0) {
            Constants.showToast(context, "Please enter mobile no");
        } else if (number.length() < 10 || (number.charAt(0) != '9' && number.charAt(0) != '8' && number.charAt(0) != '7')) {
            Constants.showToast(context, "Please valid enter mobile no");
        } else if (password.length() == 0) {
            Constants.showToast(context, "please enter password");
        } else if (password.length() < 4 || password.length() > 8) {
            Constants.showToast(context, "password must be between 4-8 characters");
        } else if (Constants.isNetworkAvailable(context)) {
            login(number, password);
        }
    }

    public void stopAnimation() {
        loginBtn.setEnabled(true);
        loginBtn.setBackgroundResource(R.drawable.button_bg);
        loadingTv.clearAnimation();
        loadingTv.setVisibility(View.GONE);
    }

    public void login(String number, String password) {
        loadingTv.setVisibility(View.VISIBLE);
        loadingTv.startAnimation(animBlink);
        // Disabling the button keeps a second tap from sending another request while this one is
        // pending.
        loginBtn.setEnabled(false);
        loginBtn.setBackgroundResource(R.drawable.button_gray);
        try {
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(Constants.BASE_URL)
                    .addConverterFactory(JacksonConverterFactory.create())
                    .build();
            RestAPI restAPI = retrofit.create(RestAPI.class);
            Call<ResponseOfLogin> myResponseCall = restAPI.login("application/json", new SignupPayload(number, password));
            myResponseCall.enqueue(new Callback<ResponseOfLogin>() {
                @Override
                public void onResponse(Call<ResponseOfLogin> call, Response<ResponseOfLogin> response) {
                    if (response.isSuccessful()) {
                        ResponseOfLogin respBuilder = response.body();
                        // Any other status shows the server's message and stays on this screen.
                        if (respBuilder.getStatus() == 1) {
                            String email = respBuilder.getEmail_ID();
                            sharedPreference.setPrefValue(Constants.consumer_id, respBuilder.getCustomer_ID());
                            sharedPreference.setPrefValue(Constants.mobile_no, respBuilder.getPhone_Number());
                            sharedPreference.setPrefValue(Constants.email_id, email);
                            // "0" opens the profile screen in edit mode until an email is saved.
                            sharedPreference.setPrefValue(Constants.profile, email == null || email.isEmpty() ? "0" : "1");
                            // NEW_TASK with CLEAR_TASK empties the back stack, so Back from the
                            // home page does not return to login.
                            startActivity(new Intent(context, HomePageActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                        } else {
                            Constants.showToast(context, respBuilder.getMessage());
                        }
                    }
                    // This also runs after success and after a non-2xx reply; in the latter case
                    // nothing else tells the user what happened.
                    stopAnimation();
                }

                @Override
                public void onFailure(Call<ResponseOfLogin> call, Throwable t) {
                    Log.v("devlog>>", "onFailure : " + t.getMessage());
                    Constants.showToast(context, "Oops! Something went wrong.\n  Please try again..");
                    stopAnimation();
                }
            });
        } catch (Exception e) {
            // Reached only when building the client or call throws; the button is still
            // re-enabled.
            Log.v("TAG", "onFailuree : " + e.getMessage());
            stopAnimation();
        }
    }
}
