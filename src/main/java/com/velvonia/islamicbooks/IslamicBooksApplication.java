package com.velvonia.islamicbooks;

import android.app.Application;

import com.google.android.gms.ads.MobileAds;
import com.google.firebase.database.FirebaseDatabase;

import i1.t_2;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import o1.b_2;
import o1.c_2;

/**
 * Runs once per process, before any activity. This makes the ad SDK setup here come before every
 * banner and interstitial request.
 */
public class IslamicBooksApplication extends Application {
    public static File storageDir;

    @Override
    public void onCreate() {
        super.onCreate();

        FirebaseDatabase.c().h(true);

        MobileAds.a(this, new c_2() {
            @Override
            public void a(final b_2 initializationStatus) {
            }
        });

        // Set your test devices.
        List<String> testDeviceIds = Arrays.asList("16A1462FA472D5E1420D8A2C0658C16B",
                "499c836a39330a73");
        t_2 requestConfiguration = new t_2.a_2().b(testDeviceIds).a();
                MobileAds.b(requestConfiguration);
    }
}
