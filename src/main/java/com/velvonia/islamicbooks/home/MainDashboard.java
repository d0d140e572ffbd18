/*
 * Landing screen whose cards each open a screen of the app or an external action such as rating in
 * the store, sharing, emailing or viewing the privacy policy. One card also deletes the files in
 * the application's storage directory. onCreate looks up the cards, wires each click through a
 * short scale animation to its handler, and starts the consent flow from the User Messaging
 * Platform SDK. When the consent information update succeeds, showConsentForm runs, which shows a
 * form only if one is required; failures are only logged.
 */
package com.velvonia.islamicbooks.home;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.velvonia.islamicbooks.BookMark;
import com.velvonia.islamicbooks.IslamicBooksApplication;
import com.velvonia.islamicbooks.R;
import com.velvonia.islamicbooks.privacy.PrivacyPolacy;

import java.io.File;

public class MainDashboard extends AppCompatActivity {


    /**
     * Assigned in initViews, which must run before setupClickListeners or the listener calls would
     * hit null fields.
     */
    private CardView cardBooks, cardBookmarks, cardRateApp, cardShareApp, cardMoreApps, cardContact, cardPrivacy, cardClearCache;

    private ConsentInformation consentInfo;



    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main_dashboard);
        setupActionBar();
        initViews();
        setupClickListeners();
        requestConsent();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void setupActionBar() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        // Sets a black status bar because the action bar is hidden.
        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.black));
    }

    private void initViews() {
        cardBooks = findViewById(R.id.cardBooks);
        cardBookmarks = findViewById(R.id.cardBookmarks);
        cardRateApp = findViewById(R.id.cardRateApp);
        cardShareApp = findViewById(R.id.cardShareApp);
        cardMoreApps = findViewById(R.id.cardMoreApps);
        cardContact = findViewById(R.id.cardContact);
        cardPrivacy = findViewById(R.id.cardPrivacy);
        cardClearCache = findViewById(R.id.cardClearCache);
    }

    private void setupClickListeners() {
        cardBooks.setOnClickListener(this::openBooks);
        cardBookmarks.setOnClickListener(this::openBookmarks);
        cardRateApp.setOnClickListener(this::rateApp);
        cardShareApp.setOnClickListener(this::shareApp);
        cardMoreApps.setOnClickListener(this::openMoreApps);
        cardContact.setOnClickListener(this::contactSupport);
        cardPrivacy.setOnClickListener(this::openPrivacy);
        cardClearCache.setOnClickListener(this::onClearCacheClicked);
    }

    private void openBooks(View view) {
        animateClick(view);
        startActivity(new Intent(this, MainActivityNew.class));
    }

    private void openBookmarks(View view) {
        animateClick(view);
        startActivity(new Intent(this, BookMark.class));
    }

    private void rateApp(View view) {
        animateClick(view);
        try {
            // The market scheme opens the Play Store app directly; if no app handles it,
            // ActivityNotFoundException leads to the web page instead.
            Uri uri = Uri.parse("market://details?id=" + getPackageName());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            startActivity(intent);
        } catch (ActivityNotFoundException ignored) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
        }
    }

    private void shareApp(View view) {
        animateClick(view);
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Islamic Book Collection");
        // Joining the parsed HTML with a String turns it into its plain text, so the extra carries
        // the label followed by the store link.
        sharingIntent.putExtra(Intent.EXTRA_TEXT,
                Html.fromHtml("<b>Islamic Book Collection App:</b>") +
                        " https://play.google.com/store/apps/details?id=" + getPackageName());
        startActivity(Intent.createChooser(sharingIntent, "Share App"));
    }

    private void openMoreApps(View view) {
        animateClick(view);
        // Any exception from the market search, not only a missing handler, falls back to the web
        // developer page, whose launch is not caught.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://search?q=pub:sample+studio"));
            startActivity(intent);
        } catch (Exception e) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store/apps/developer?id=sample+studio"));
            startActivity(intent);
        }
    }

    private void contactSupport(View view) {
        animateClick(view);
        Intent email = new Intent(Intent.ACTION_SEND);
        email.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@bookapp.example"});
        email.putExtra(Intent.EXTRA_SUBJECT, "Islamic Books Urdu");
        email.putExtra(Intent.EXTRA_TEXT, "Your Message");
        // The RFC 822 MIME type limits the chooser mostly to email apps.
        email.setType("message/rfc822");
        try {
            startActivity(Intent.createChooser(email, "Choose Email Client"));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(this, "No email client installed", Toast.LENGTH_SHORT).show();
        }
    }

    private void openPrivacy(View view) {
        animateClick(view);
        startActivity(new Intent(this, PrivacyPolacy.class));
    }

    // Animation helper
    private void animateClick(View view) {
        // Shrinks the view to 95% over 100 ms, then the end action scales it back over another 100
        // ms. The animation runs alongside the handler's action rather than delaying it.
        view.animate()
                .scaleX(0.95f)
                .scaleY(0.95f)
                .setDuration(100)
                .withEndAction(() -> view.animate()
                        .scaleX(1f)
                        .scaleY(1f)
                        .setDuration(100)
                        .start())
                .start();
    }

    private void onClearCacheClicked(View view) {
        animateClick(view);
        clearCache();
    }

    private void clearCache() {
        try {
            // Uses the storage directory held by the application class; if it is null or missing,
            // nothing is deleted and a not-found toast is shown.
            if (IslamicBooksApplication.storageDir != null && IslamicBooksApplication.storageDir.exists()) {
                File[] files = IslamicBooksApplication.storageDir.listFiles();
                if (files != null && files.length > 0) {
                    for (File file : files) {
                        // Only plain files at the top level are deleted; subdirectories and their
                        // contents are left in place.
                        if (file.isFile()) {
                            file.delete();
                        }
                    }
                    // The success message depends on there being files to list, not on the result
                    // of each delete call.
                    showToast("Cache cleared successfully");
                } else {
                    showToast("Cache already cleared");
                }
            } else {
                showToast("Cache directory not found");
            }
        } catch (Exception e) {
            Log.e("MainDashboard", "Error clearing cache", e);
            showToast("Error clearing cache");
        }
    }

    private void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Requests an update of the user's consent information.
     */
    private void requestConsent() {
        // Marking the user as not under the age of consent affects which consent requirements the
        // SDK applies.
        ConsentRequestParameters params = new ConsentRequestParameters.Builder()
                .setTagForUnderAgeOfConsent(false)
                .build();

        consentInfo = UserMessagingPlatform.getConsentInformation(this);
        consentInfo.requestConsentInfoUpdate(
                this, params,
                () -> {
                    // The consent information state was updated.
                    // You are now ready to check if a form is available.
                    showConsentForm();
                },
                formError -> onConsentInfoFailed(formError)
        );
    }

    private void onConsentInfoFailed(FormError formError) {
        Log.w("MainDashboard", String.format("Consent request failed: %s", formError.getMessage()));
    }

    private void showConsentForm() {
        // The SDK loads and shows the form only when consent is required, so the callback may run
        // with no form shown and a null error.
        UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                this,
                (FormError formError) -> {
                    if (formError != null) {
                        Log.w("MainDashboard", String.format("Consent form error: %s: %s", formError.getErrorCode(), formError.getMessage()));
                    }
                });
    }
}
