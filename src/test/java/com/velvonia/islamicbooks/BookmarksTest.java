/*
 * Saves bookmarks through the viewer or straight into BookmarkDatabase, then checks the Bookmarks
 * rows, deleting, and reopening a saved page and paging through its book. It also checks saving
 * again from the page screen, sharing, and a page whose image never loads. The helpers chain
 * screens through AppRun and wait on background image loads wherever a screen shows one.
 */
package com.velvonia.islamicbooks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velvonia.islamicbooks.home.MainDashboard;

import data.BookmarkDatabase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class BookmarksTest extends AppRun {
    /** The Bookmarks screen, opened from the dashboard. */
    static BookMark bookmarks() throws Exception {
        return click(start(MainDashboard.class), R.id.cardBookmarks);
    }

    /** Saves a bookmark on this page of the first book in the viewer. */
    static void saveInViewer(int page) throws Exception {
        ViewerTest.viewer(page).findViewById(R.id.bookmark).performClick();
    }

    static String row(BookMark screen, int position) {
        ListView list = screen.findViewById(R.id.listView1);
        // Asks the adapter for a new row with nothing to recycle, so its text is read without a
        // layout pass.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.text)).getText().toString();
    }

    static BimageActivity open(BookMark screen, int position) throws Exception {
        tap(screen.findViewById(R.id.listView1), position);
        BimageActivity pageView = next(screen);
        ImageView image = pageView.findViewById(R.id.imageView1);
        // The page screen loads its image in the background, so the test polls until a drawable is
        // set.
        waitFor(() -> image.getDrawable() != null);
        return pageView;
    }

    /** Clicks Next or Prev and waits until the new page's image is shown. */
    static void turn(BimageActivity pageView, int button) throws Exception {
        ImageView image = pageView.findViewById(R.id.imageView1);
        Drawable before = image.getDrawable();
        pageView.findViewById(button).performClick();
        // Compares by identity: a new page counts as shown once the view holds a different
        // Drawable object.
        waitFor(() -> image.getDrawable() != before);
    }

    /** From page 3 to the last page and back to the first, each page's image shown. */
    static void readWholeBook(BimageActivity pageView) throws Exception {
        TextView title = pageView.findViewById(R.id.pagetitleTv);
        assertEquals("Page: 3/11", title.getText().toString());
        // Eight Next taps move the counter from 3 to 11, each waiting for a new image; one more
        // tap at the end only toasts.
        for (int i = 3; i < 11; i++) turn(pageView, R.id.button1);
        assertEquals("Page: 11/11", title.getText().toString());
        pageView.findViewById(R.id.button1).performClick();
        assertEquals("End Of Book", toast());
        // Eleven Prev taps must each change the image; the extra tap after them finds no earlier
        // page and toasts instead.
        for (int i = 11; i > 0; i--) turn(pageView, R.id.button2);
        pageView.findViewById(R.id.button2).performClick();
        assertEquals("Please Click Next", toast());
    }

    @Test
    public void savedBookmarkIsListedUnderStyledTitle() throws Exception {
        saveInViewer(3);
        BookMark screen = bookmarks();
        assertEquals("Stories of the Prophets Page: 3", row(screen, 0));
        assertEquals("Bookmarks", ((TextView) screen.getSupportActionBar().getCustomView()).getText().toString());
    }

    @Test
    public void deleteRemovesBookmark() throws Exception {
        saveInViewer(3);
        saveInViewer(5);
        BookMark screen = bookmarks();
        ListView list = screen.findViewById(R.id.listView1);
        // The delete button acts on row 0, the older bookmark, because the database returns rows
        // in id order.
        list.getAdapter().getView(0, null, list).findViewById(R.id.deleteButton).performClick();
        idle();
        // Deleting starts a fresh Bookmarks screen, so the updated list is read from the screen
        // started next.
        BookMark refreshed = next(screen);
        assertEquals(1, ((ListView) refreshed.findViewById(R.id.listView1)).getAdapter().getCount());
        assertEquals("Stories of the Prophets Page: 5", row(refreshed, 0));
    }

    @Test
    public void bookmarkReopensItsPageAndReachesEveryPage() throws Exception {
        saveInViewer(3);
        readWholeBook(open(bookmarks(), 0));
    }

    @Test
    public void bookmarkSavedAgainReopensTheSameWay() throws Exception {
        saveInViewer(3);
        open(bookmarks(), 0).findViewById(R.id.bkmrkBtn).performClick();
        BookMark screen = bookmarks();
        // A row saved from the page screen has two spaces before "Page:", unlike the single space
        // of one saved from the viewer, yet it reopens and pages through the book the same way.
        assertEquals("Stories of the Prophets  Page: 3", row(screen, 1));
        readWholeBook(open(screen, 1));
    }

    @Test
    public void shareCarriesShownPageAndTitle() throws Exception {
        saveInViewer(3);
        BimageActivity pageView = open(bookmarks(), 0);
        pageView.findViewById(R.id.shareBtn).performClick();
        // The share goes through a chooser, whose wrapped intent carries the title with the store
        // link as text and the shown image as a stream from the app's file provider.
        Intent share = shadowOf(pageView).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Stories of the Prophets :https://play.google.com/"));
        assertEquals("com.velvonia.islamicbooks.fileprovider", ((android.net.Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority());
    }

    @Test
    public void pageThatDoesNotLoadHidesProgressAndShowsNothing() throws Exception {
        BookmarkDatabase db = new BookmarkDatabase(RuntimeEnvironment.getApplication());
        db.open();
        // The last column holds the page list, here a single file URL that does not exist, with
        // the page stored as "0".
        db.insert("Lost Book", "0", "file:stubs/sample/missing.png");
        db.close();
        BookMark screen = bookmarks();
        tap(screen.findViewById(R.id.listView1), 0);
        BimageActivity pageView = next(screen);
        waitFor(() -> hidden(pageView.findViewById(R.id.progressBar1)));
        assertNull(((ImageView) pageView.findViewById(R.id.imageView1)).getDrawable());
        pageView.findViewById(R.id.shareBtn).performClick();
        assertEquals("Unable to share image. Please try again.", toast());
    }
}
