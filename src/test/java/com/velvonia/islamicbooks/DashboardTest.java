package com.velvonia.islamicbooks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.velvonia.islamicbooks.home.MainActivityNew;
import com.velvonia.islamicbooks.home.MainDashboard;

import org.junit.Test;

public class DashboardTest extends AppRun {
    @Test
    public void launcherShowsEightCards() {
        MainDashboard dashboard = start(MainDashboard.class);
        int[] cards = {R.id.cardBooks, R.id.cardBookmarks, R.id.cardRateApp, R.id.cardShareApp,
                R.id.cardMoreApps, R.id.cardContact, R.id.cardPrivacy, R.id.cardClearCache};
        for (int card : cards) {
            assertTrue(dashboard.findViewById(card) instanceof CardView);
        }
        assertEquals("Clear Cache", ((TextView) ((CardView) dashboard.findViewById(R.id.cardClearCache)).getChildAt(0)).getText().toString());
    }

    @Test
    public void booksAndBookmarksCardsOpenTheirScreens() throws Exception {
        MainDashboard dashboard = start(MainDashboard.class);
        assertTrue(click(dashboard, R.id.cardBooks) instanceof MainActivityNew);
        assertTrue(click(dashboard, R.id.cardBookmarks) instanceof BookMark);
    }
}
