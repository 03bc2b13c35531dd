package com.ixdeto.share.utils;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import com.ixdeto.share.R;

/**
 * Base of the screens that show the layout's toolbar as their action bar.
 */
public class SuperClass extends AppCompatActivity {

    /**
     * The toolbar of the screen created last; screens hide it while an action mode shows.
     */
    public static Toolbar toolbar;

    public void create(Context context) {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
    }

    /**
     * Blinks the loading label and disables the button until the request answers.
     */
    public void startAnimation(TextView loadingTv, Button button) {
        loadingTv.setVisibility(View.VISIBLE);
        loadingTv.startAnimation(AnimationUtils.loadAnimation(this, R.anim.blink));
        button.setEnabled(false);
        button.setBackgroundResource(R.drawable.button_gray);
    }
}
