/*
 * Screen that only inflates the privacy layout; the policy text itself sits in that layout, under
 * a scrolling view.
 */
package com.velvonia.islamicbooks.privacy;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.velvonia.islamicbooks.R;

/**
 * Shows the app's privacy policy.
 */
public class PrivacyPolacy extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);
    }
}
