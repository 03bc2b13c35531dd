/*
 * Displays the privacy_policy string resource in privacyTv. It parses the string with
 * Html.fromHtml, so the HTML tags in the string become text styling instead of showing as raw
 * markup.
 */
package com.ixdeto.share.activities;

import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import com.ixdeto.share.R;
import com.ixdeto.share.utils.SuperClass;

/**
 * Shows the privacy policy string as HTML.
 */
public class PrivacyPolicyActivity extends SuperClass {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
        create(this);
        TextView privacyTv = findViewById(R.id.privacyTv);
        privacyTv.setText(Html.fromHtml(getString(R.string.privacy_policy)));
    }
}
