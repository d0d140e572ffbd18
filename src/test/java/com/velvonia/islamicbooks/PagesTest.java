/*
 * Robolectric tests of the pages screen that opens from the book list. They cover the title, page
 * count, cover and grid, the loading dialog closing after a failed or empty read, a tap opening
 * the viewer, the app bar folding on scroll, and the rate prompt. The book data comes from the
 * JSON file named by the firebase.database.file property, which the Firebase stub reads each time
 * a listener's posted callback runs. The rate prompt's state lives in the "apprate_prefs" shared
 * preferences: each launch() adds to the launch count, and firstLaunchOneDayAgo rewrites the
 * stored first-launch time.
 */
package com.velvonia.islamicbooks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.android.material.appbar.AppBarLayout;
import com.velvonia.islamicbooks.bookviewer.BookViewerActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class PagesTest extends AppRun {
    @Test
    public void pagesScreenShowsTitleCountCoverAndGrid() throws Exception {
        GmActivity2 pages = openBook(bookList(), 0);
        assertEquals("Stories of the Prophets", ((TextView) pages.findViewById(R.id.textView1)).getText().toString());
        assertEquals("Pages: 12", ((TextView) pages.findViewById(R.id.textView2)).getText().toString());
        ImageView cover = pages.findViewById(R.id.cover_image);
        // The cover is set after the screen opens, so the test polls until a drawable is in place
        // rather than checking once.
        waitFor(() -> cover.getDrawable() != null);
        assertEquals(12, ((GridView) pages.findViewById(R.id.gridView1)).getAdapter().getCount());
    }

    @Test
    public void failedPagesReadClosesLoadingDialog() throws Exception {
        Activity list = bookList();
        // The property is set after the list is open but before the book is opened, so the pages
        // read finds no file: Files.readAllBytes throws and the stub answers through onCancelled.
        System.setProperty("firebase.database.file", "stubs/sample/missing.json");
        assertFalse(openBook(list, 0).loadingDialog.isShowing());
    }

    @Test
    public void bookWithNoPagesShowsNone() throws Exception {
        // The only book under Maindata has a cover, a name and a sort key and nothing else, so its
        // pages screen must report zero pages and still close the loading dialog.
        useDatabase("{\"Maindata\": {\"a\": {\"iburl\": \"file:stubs/sample/cover1.png\", \"ibname\": \"Empty Book\", \"ibsort\": 1}}}");
        GmActivity2 pages = openBook(bookList(), 0);
        assertEquals("Pages: 0", ((TextView) pages.findViewById(R.id.textView2)).getText().toString());
        assertFalse(pages.loadingDialog.isShowing());
    }

    @Test
    public void tappingPageOpensViewerAtThatPage() throws Exception {
        GmActivity2 pages = openBook(bookList(), 0);
        // Grid positions are 0-based, so position 3 opens the viewer at page 4 of 12.
        tap(pages.findViewById(R.id.gridView1), 3);
        BookViewerActivity viewer = next(pages);
        assertEquals("Page: 4/12", ((TextView) viewer.findViewById(R.id.page)).getText().toString());
    }

    @Test
    @Config(qualifiers = "xxhdpi")
    public void appBarHidesScrollingDownAndShowsScrollingUp() throws Exception {
        // A finger on the screen: the grid keeps no selection to jump back to.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        GmActivity2 pages = openBook(bookList(), 0);
        GridView grid = pages.findViewById(R.id.gridView1);
        AppBarLayout bar = pages.findViewById(R.id.appbarlayout);
        // The measured height is taken before any scrolling, because scrolling back up must
        // restore exactly this value.
        int height = bar.getHeight();
        assertTrue(height > 0);
        grid.scrollListBy(1500);
        idle();
        // A layout height of 0 means the bar has folded away after the downward scroll.
        assertEquals(0, bar.getLayoutParams().height);
        grid.scrollListBy(-1500);
        idle();
        assertEquals(height, bar.getLayoutParams().height);
    }

    /** Opens the pages screen once more, the launch count going up each time. */
    static GmActivity2 launch() throws Exception {
        return openBook(bookList(), 0);
    }

    static void firstLaunchOneDayAgo() {
        // Backdates the first launch by 86,400,000 ms (24*60*60*1000), so a one-day minimum passes
        // AppRate.init's check. init writes the stored first-launch time back unchanged, so the
        // backdate persists, and commit writes it synchronously before the next launch reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("apprate_prefs", 0).edit()
                .putLong("date_firstlaunch", System.currentTimeMillis() - 24 * 60 * 60 * 1000L).commit();
    }

    /** The rate prompt, if one is showing: the dialog whose title is the alertrate view. */
    static AlertDialog ratePrompt() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Other dialogs, such as the loading dialog, can be in the shown list, so the rate
            // prompt is picked out by its appTv view.
            if (dialog.isShowing() && dialog.findViewById(R.id.appTv) != null) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }

    @Test
    public void ratePromptShowsOnThirdLaunchAfterADay() throws Exception {
        launch();
        launch();
        // Two launches without the backdate: the day has not passed, so no prompt yet.
        assertNull(ratePrompt());
        firstLaunchOneDayAgo();
        // On the third launch the count is 3 and the first launch is a day old, so both thresholds
        // are met.
        launch();
        AlertDialog dialog = ratePrompt();
        assertNotNull(dialog);
        assertEquals("Islamic Books Collection", ((TextView) dialog.findViewById(R.id.appTv)).getText().toString());
    }

    @Test
    public void declinedRatePromptNeverShowsAgain() throws Exception {
        launch();
        firstLaunchOneDayAgo();
        // The backdate comes after the first launch has stored its time, so the next two launches
        // bring the count to 3 with a day elapsed.
        launch();
        launch();
        AlertDialog dialog = ratePrompt();
        // AppRate's negative listener stores dont_show_again and dismisses the dialog; from then
        // on, init returns before counting.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertFalse(dialog.isShowing());
        launch();
        assertNull(ratePrompt());
    }
}
