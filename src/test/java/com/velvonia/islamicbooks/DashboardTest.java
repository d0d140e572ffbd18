/*
 * Checks the dashboard that the launcher opens: its eight cards, the cards that open the Books and
 * Bookmarks screens, and the store, share and email intents. It also covers the fallback when no
 * store app is present, the privacy page, clearing kept images, and what the application sets up
 * on start. Intents are read from the shadow's record of started activities, so nothing is really
 * launched.
 */
package com.velvonia.islamicbooks;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.ViewGroup;
import android.widget.ScrollView;

import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.google.android.gms.ads.MobileAds;
import com.velvonia.islamicbooks.home.MainActivityNew;
import com.velvonia.islamicbooks.home.MainDashboard;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

public class DashboardTest extends AppRun {
    @Test
    public void launcherShowsEightCards() {
        // The launcher intent for the package must resolve to MainDashboard, which ties the
        // manifest's launcher entry to this screen.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.velvonia.islamicbooks");
        assertEquals(MainDashboard.class.getName(), launcher.getComponent().getClassName());
        MainDashboard dashboard = start(MainDashboard.class, launcher);
        int[] cards = {R.id.cardBooks, R.id.cardBookmarks, R.id.cardRateApp, R.id.cardShareApp,
                R.id.cardMoreApps, R.id.cardContact, R.id.cardPrivacy, R.id.cardClearCache};
        for (int card : cards) {
            assertTrue(dashboard.findViewById(card) instanceof CardView);
        }
        // The card's first child is its label.
        assertEquals("Clear Cache", ((TextView) ((CardView) dashboard.findViewById(R.id.cardClearCache)).getChildAt(0)).getText().toString());
    }

    @Test
    public void booksAndBookmarksCardsOpenTheirScreens() throws Exception {
        MainDashboard dashboard = start(MainDashboard.class);
        // click returns the screen each card started, so both cards are tested on the same
        // dashboard.
        assertTrue(click(dashboard, R.id.cardBooks) instanceof MainActivityNew);
        assertTrue(click(dashboard, R.id.cardBookmarks) instanceof BookMark);
    }

    static Intent clickCard(MainDashboard dashboard, int card) {
        dashboard.findViewById(card).performClick();
        // Returns and removes the latest started intent, or null if the card started nothing.
        return shadowOf(dashboard).getNextStartedActivity();
    }

    @Test
    public void rateAndMoreAppsOpenTheStore() {
        MainDashboard dashboard = start(MainDashboard.class);
        Intent rate = clickCard(dashboard, R.id.cardRateApp);
        assertEquals("market://details?id=com.velvonia.islamicbooks", rate.getDataString());
        // The store page opens as its own document, without history and in a separate task.
        assertEquals(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK, rate.getFlags());
        assertEquals("market://search?q=pub:sample+studio", clickCard(dashboard, R.id.cardMoreApps).getDataString());
    }

    @Test
    public void withoutStoreAppRateAndMoreAppsOpenTheWebPages() {
        MainDashboard dashboard = start(MainDashboard.class);
        // From here a started intent must resolve to a registered activity. Only a browser for
        // https is registered, so the store-scheme intent cannot open and the cards fall back to
        // the web pages.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addDataScheme("https");
        web.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(dashboard.getPackageManager()).addActivityIfNotPresent(new ComponentName("browser", "Browser"));
        shadowOf(dashboard.getPackageManager()).addIntentFilterForActivity(new ComponentName("browser", "Browser"), web);
        assertEquals("https://play.google.com/store/apps/details?id=com.velvonia.islamicbooks", clickCard(dashboard, R.id.cardRateApp).getDataString());
        assertEquals("https://play.google.com/store/apps/developer?id=sample+studio", clickCard(dashboard, R.id.cardMoreApps).getDataString());
    }

    @Test
    public void shareOffersStoreLink() {
        Intent chooser = clickCard(start(MainDashboard.class), R.id.cardShareApp);
        // Sharing the app goes through a chooser whose inner intent carries the app's name and
        // store link as text.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Islamic Book Collection App: https://play.google.com/store/apps/details?id=com.velvonia.islamicbooks", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void contactOpensEmailChooserOrToastsWithoutEmailApp() {
        MainDashboard dashboard = start(MainDashboard.class);
        Intent email = clickCard(dashboard, R.id.cardContact).getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[] {"support@bookapp.example"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        // With activity checks on and no email app registered, the same card toasts instead of
        // starting anything.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        dashboard.findViewById(R.id.cardContact).performClick();
        assertEquals("No email client installed", toast());
    }

    @Test
    public void privacyCardShowsPolicy() throws Exception {
        Activity privacy = click(start(MainDashboard.class), R.id.cardPrivacy);
        // The content root's first child is the ScrollView, which holds the policy text as its
        // first child.
        ScrollView page = (ScrollView) ((ViewGroup) privacy.findViewById(android.R.id.content)).getChildAt(0);
        String policy = ((TextView) page.getChildAt(0)).getText().toString();
        assertTrue(policy.startsWith("Privacy Policy") && policy.contains("online database") && policy.contains("consent"));
    }

    @Test
    public void clearCacheDeletesKeptImages() throws Exception {
        bookList();
        // Opening the book list keeps one file per cover of the three sample books; the test waits
        // for the background downloads to finish.
        waitFor(() -> IslamicBooksApplication.storageDir.list().length == 3);
        MainDashboard dashboard = start(MainDashboard.class);
        dashboard.findViewById(R.id.cardClearCache).performClick();
        assertEquals("Cache cleared successfully", toast());
        assertEquals(0, IslamicBooksApplication.storageDir.list().length);
        // A second tap finds the folder empty and reports that instead.
        dashboard.findViewById(R.id.cardClearCache).performClick();
        assertEquals("Cache already cleared", toast());
    }

    @Test
    public void applicationStartKeepsImageFolderAndAdTestDevices() {
        start(MainDashboard.class);
        assertTrue(IslamicBooksApplication.storageDir.isDirectory());
        // Application start puts these two ids into the ad library's request configuration as test
        // devices.
        assertEquals(List.of("163D9345DE1FE07057A4CE6C4D076F6E", "49a306f78128b17b"), MobileAds.getRequestConfiguration().getTestDeviceIds());
    }
}
