/*
 * Launch screen that shows its layout for 1.5 seconds, then chooses the next screen from the
 * stored consumer id and finishes itself.
 */
package com.ixdeto.share.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

import com.ixdeto.share.R;
import com.ixdeto.share.response.AppListModel;
import com.ixdeto.share.utils.Constants;
import com.ixdeto.share.utils.SharedPreference;

import java.util.ArrayList;
import java.util.List;

/**
 * Launcher: shows the logo briefly, then opens the home page when someone is logged in, else login.
 */
public class Splash_Activity extends AppCompatActivity {

    /**
     * The installed user apps; HomePageActivity fills it.
     */
    public static List<AppListModel> appsList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // A Handler created here posts to the main thread's looper; the run happens 1500 ms later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                String consumerId = new SharedPreference(Splash_Activity.this).getPrefValue(Constants.consumer_id);
                // An empty id or "0" counts as logged out; any other value, e.g. "42", opens
                // HomePageActivity.
                boolean loggedIn = !consumerId.equals("") && !consumerId.equals("0");
                startActivity(new Intent(Splash_Activity.this, loggedIn ? HomePageActivity.class : LoginActivity.class));
                // Finishing removes the splash from the back stack, so Back from the next screen
                // does not return here.
                finish();
            }
        }, 1500);
    }
}
