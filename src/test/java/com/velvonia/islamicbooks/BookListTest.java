/*
 * Drives the book list screen on the sample database. It checks loading in sort order after a
 * denied permission, failure toasts and the delayed search. It also checks opening a book, and
 * that the review request and banner side effects happen. Titles are read straight from the
 * laid-out grid.
 */
package com.velvonia.islamicbooks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;
import com.velvonia.islamicbooks.home.MainActivityNew;
import com.velvonia.islamicbooks.home.MainDashboard;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class BookListTest extends AppRun {
    /**
     * Reads the title at every adapter position, so all items must already be laid out;
     * findViewHolderForAdapterPosition returns null for one that is not.
     */
    static List<String> titles(Activity list) {
        RecyclerView grid = list.findViewById(R.id.book_grid);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            titles.add(((TextView) grid.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.textView1)).getText().toString());
        }
        return titles;
    }

    @Test
    public void booksLoadInSortOrderAfterPermissionDenied() throws Exception {
        // Storage is not granted here, so the screen asks for it, and the test answers the
        // recorded request with a denial.
        MainActivityNew list = click(start(MainDashboard.class), R.id.cardBooks);
        ShadowActivity.PermissionsRequest request = shadowOf(list).getLastRequestedPermission();
        list.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
        idle();
        assertEquals(List.of("Stories of the Prophets", "Forty Hadith", "Etiquette of Prayer"), titles(list));
        RecyclerView grid = list.findViewById(R.id.book_grid);
        for (int i = 0; i < 3; i++) {
            RecyclerView.ViewHolder holder = grid.findViewHolderForAdapterPosition(i);
            // The progress bar going away marks the end of each cover's background load, after
            // which the image must hold a drawable.
            waitFor(() -> hidden(holder.itemView.findViewById(R.id.progressBar)));
            assertNotNull(((ImageView) holder.itemView.findViewById(R.id.imageView1)).getDrawable());
        }
    }

    @Test
    public void missingDatabaseFileToastsFailure() throws Exception {
        // This is set after the base class's @Before, so the missing path replaces the sample
        // file.
        System.setProperty("firebase.database.file", "stubs/sample/missing.json");
        bookList();
        assertEquals("Failed to load books data", toast());
    }

    @Test
    public void loadingDialogClosesWhenNoEntryCanBeRead() throws Exception {
        // One entry has a non-numeric sort value and the other is a string instead of an object,
        // so no entry is read and the dialog must still close.
        useDatabase("{\"Maindata\": {\"a\": {\"iburl\": \"x\", \"ibname\": \"y\", \"ibsort\": \"first\"}, \"b\": \"text\"}}");
        bookList();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void searchFiltersTitlesAfterDelayAndClearShowsAll() throws Exception {
        Activity list = bookList();
        EditText search = list.findViewById(R.id.search_input);
        search.setText("PROPH");
        // At 290 ms the filter has not run yet, so all three titles stay; the following 20 ms idle
        // passes the delay, and the upper-case query then matches.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(290));
        assertEquals(3, titles(list).size());
        idle();
        assertEquals(List.of("Stories of the Prophets"), titles(list));
        search.setText("zzz");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(List.of(), titles(list));
        list.findViewById(R.id.search_clear).performClick();
        idle();
        assertEquals(3, titles(list).size());
    }

    @Test
    public void tappingBookOpensItsPages() throws Exception {
        // Position 1 is the second title in sort order, whose pages screen reports three pages.
        GmActivity2 pages = openBook(bookList(), 1);
        assertEquals("Forty Hadith", ((TextView) pages.findViewById(R.id.textView1)).getText().toString());
        assertEquals("Pages: 3", ((TextView) pages.findViewById(R.id.textView2)).getText().toString());
    }

    @Test
    public void reviewRequestFailureIsLoggedAndBannerIsPlaced() throws Exception {
        Activity list = bookList();
        // The review request fails under the test runner and is only logged under the screen's
        // tag, while the banner ad is still added as the container's first child.
        assertTrue(ShadowLog.getLogsForTag("MainActivityNew").stream().anyMatch(log -> log.msg.equals("In-app review request failed")));
        assertTrue(((FrameLayout) list.findViewById(R.id.ad_container)).getChildAt(0) instanceof AdView);
    }
}
