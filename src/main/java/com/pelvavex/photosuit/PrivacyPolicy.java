/*
 * Activity that calls the base onCreate and then shows the privacy-policy layout.
 */
package com.pelvavex.photosuit;

import android.os.Bundle;

/**
 * Shows the app's privacy policy text.
 */
public class PrivacyPolicy extends LocalBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
    }
}
