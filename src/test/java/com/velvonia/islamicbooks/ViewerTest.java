/*
 * Tests of the book viewer, reached by tapping a page on the first book's pages screen. They check
 * that next and prev stop at the ends with a toast, the bookmark toast, what the share intent
 * carries, and the toast when there is no image to share. The viewer helper returns only once the
 * page image is a BitmapDrawable and the progress bar is hidden, so later clicks act on a loaded
 * page.
 */
package com.velvonia.islamicbooks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvonia.islamicbooks.bookviewer.BookViewerActivity;

import org.junit.Test;

public class ViewerTest extends AppRun {
    /** Opens the viewer from the pages of the first book, at this page (0-based). */
    static BookViewerActivity viewer(int page) throws Exception {
        GmActivity2 pages = openBook(bookList(), 0);
        tap(pages.findViewById(R.id.gridView1), page);
        BookViewerActivity viewer = next(pages);
        ImageView image = viewer.findViewById(R.id.bookImageView);
        // Waiting on both conditions keeps clicks from racing the page load; sharing needs the
        // loaded bitmap.
        waitFor(() -> image.getDrawable() instanceof BitmapDrawable && hidden(viewer.findViewById(R.id.progressBar)));
        return viewer;
    }

    static String label(BookViewerActivity viewer) {
        return ((TextView) viewer.findViewById(R.id.page)).getText().toString();
    }

    @Test
    public void nextAndPrevStopAtTheEndsOfTheBook() throws Exception {
        // Index 10 is page 11 of 12. One next reaches 12/12, and a second next would go past the
        // end, so it toasts instead.
        BookViewerActivity viewer = viewer(10);
        viewer.findViewById(R.id.nextButton).performClick();
        assertEquals("Page: 12/12", label(viewer));
        viewer.findViewById(R.id.nextButton).performClick();
        assertEquals("End of Book", toast());
        // Index 1 is page 2. Prev reaches 1/12, and a second prev toasts.
        viewer = viewer(1);
        viewer.findViewById(R.id.prevButton).performClick();
        assertEquals("Page: 1/12", label(viewer));
        viewer.findViewById(R.id.prevButton).performClick();
        assertEquals("Please Click Next", toast());
    }

    @Test
    public void bookmarkIsSaved() throws Exception {
        viewer(3).findViewById(R.id.bookmark).performClick();
        // Index 3 is page 4, which the toast names.
        assertEquals("Bookmark saved for page: 4", toast());
    }

    @Test
    public void shareCarriesPageImageAndBookTitle() throws Exception {
        BookViewerActivity viewer = viewer(4);
        viewer.findViewById(R.id.shareButton).performClick();
        // The started intent carries the send intent in EXTRA_INTENT, as a chooser intent does.
        Intent share = shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Stories of the Prophets :https://play.google.com/store/apps/details?id="));
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The image goes out as a content URI under the app's FileProvider authority, inside the
        // shared_images path.
        assertEquals("com.velvonia.islamicbooks.fileprovider", stream.getAuthority());
        assertTrue(stream.getPath().startsWith("/shared_images/"));
    }

    @Test
    public void shareWithoutImageToasts() throws Exception {
        BookViewerActivity viewer = viewer(4);
        // Lets loading work still in flight finish before the image is cleared, so the cleared
        // state holds when share is clicked.
        Thread.sleep(100);
        idle();
        ((ImageView) viewer.findViewById(R.id.bookImageView)).setImageDrawable(null);
        // With no drawable, share shows a toast instead of starting an activity.
        viewer.findViewById(R.id.shareButton).performClick();
        assertEquals("Unable to share image. Please try again.", toast());
    }
}
