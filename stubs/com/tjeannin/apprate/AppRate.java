// Stand-in for the AppRate library (not served here), written from its caller: asks the user to
// rate the app once enough launches and days have passed since the first launch.
package com.tjeannin.apprate;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

public class AppRate {
    private static final String PREFS = "apprate_prefs";
    private static final String LAUNCH_COUNT = "launch_count";
    private static final String FIRST_LAUNCH = "date_firstlaunch";
    private static final String DONT_SHOW_AGAIN = "dont_show_again";
    private static final String APP_HAS_CRASHED = "pref_app_has_crashed";

    private final Activity activity;
    private final SharedPreferences prefs;
    private AlertDialog.Builder dialogBuilder;
    private boolean showIfAppHasCrashed = true;
    private long minDaysUntilPrompt;
    private long minLaunchesUntilPrompt;

    public AppRate(Activity activity) {
        this.activity = activity;
        this.prefs = activity.getSharedPreferences(PREFS, 0);
    }

    public AppRate setCustomDialog(AlertDialog.Builder builder) {
        dialogBuilder = builder;
        return this;
    }

    public AppRate setShowIfAppHasCrashed(boolean show) {
        showIfAppHasCrashed = show;
        return this;
    }

    public AppRate setMinDaysUntilPrompt(long days) {
        minDaysUntilPrompt = days;
        return this;
    }

    public AppRate setMinLaunchesUntilPrompt(long launches) {
        minLaunchesUntilPrompt = launches;
        return this;
    }

    /**
     * Counts this launch and shows the dialog when it is due.
     */
    public void init() {
        if (!showIfAppHasCrashed) {
            recordCrashes();
        }
        if (prefs.getBoolean(DONT_SHOW_AGAIN, false)
                || (!showIfAppHasCrashed && prefs.getBoolean(APP_HAS_CRASHED, false))) {
            return;
        }
        long now = System.currentTimeMillis();
        long launches = prefs.getLong(LAUNCH_COUNT, 0) + 1;
        long firstLaunch = prefs.getLong(FIRST_LAUNCH, now);
        prefs.edit().putLong(LAUNCH_COUNT, launches).putLong(FIRST_LAUNCH, firstLaunch).apply();
        if (launches >= minLaunchesUntilPrompt && now - firstLaunch >= minDaysUntilPrompt * 24 * 60 * 60 * 1000) {
            showDialog();
        }
    }

    private void showDialog() {
        AlertDialog dialog = dialogBuilder.create();
        dialog.show();
        // The caller's buttons come without listeners: each gets its action here.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(v -> {
            Uri uri = Uri.parse("market://details?id=" + activity.getPackageName());
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
            } catch (ActivityNotFoundException e) {
                activity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName())));
            }
            prefs.edit().putBoolean(DONT_SHOW_AGAIN, true).apply();
            dialog.dismiss();
        });
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(v -> {
            prefs.edit().putBoolean(DONT_SHOW_AGAIN, true).apply();
            dialog.dismiss();
        });
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setOnClickListener(v -> {
            prefs.edit().remove(LAUNCH_COUNT).remove(FIRST_LAUNCH).apply();
            dialog.dismiss();
        });
    }

    /**
     * Records an uncaught exception, then hands it on to the handler that was there before.
     */
    private void recordCrashes() {
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        if (previous instanceof CrashRecorder) {
            return;
        }
        SharedPreferences crashPrefs = activity.getApplicationContext().getSharedPreferences(PREFS, 0);
        Thread.setDefaultUncaughtExceptionHandler((CrashRecorder) (thread, error) -> {
            crashPrefs.edit().putBoolean(APP_HAS_CRASHED, true).commit();
            if (previous != null) {
                previous.uncaughtException(thread, error);
            }
        });
    }

    private interface CrashRecorder extends Thread.UncaughtExceptionHandler {
    }
}
