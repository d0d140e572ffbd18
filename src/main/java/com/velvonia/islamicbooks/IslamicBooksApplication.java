/*
 * Runs once per process before any activity starts. It creates the image cache folder and
 * publishes it in a static field, turns on Firebase offline persistence, starts Mobile Ads, and
 * marks the listed devices as test devices for ad requests.
 */
package com.velvonia.islamicbooks;

import android.app.Application;

import com.google.android.gms.ads.MobileAds;
import com.google.firebase.database.FirebaseDatabase;

import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class IslamicBooksApplication extends Application {
    /**
     * Null until onCreate runs; activities read it only after the application has started.
     */
    public static File storageDir;

    @Override
    public void onCreate() {
        super.onCreate();
        // The image loader keeps its files here; Clear cache empties it.
        storageDir = new File(getCacheDir(), "images");
        storageDir.mkdirs();

        // Must run before any other use of the FirebaseDatabase instance, because calling it
        // afterwards throws.
        FirebaseDatabase.getInstance().setPersistenceEnabled(true);

        // The completion callback does nothing.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(final InitializationStatus initializationStatus) {
            }
        });

        // Set your test devices.
        List<String> testDeviceIds = Arrays.asList("163D9345DE1FE07057A4CE6C4D076F6E",
                "49a306f78128b17b");
        // Ad requests from these device ids receive test ads.
        RequestConfiguration requestConfiguration = new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
                MobileAds.setRequestConfiguration(requestConfiguration);
    }
}
