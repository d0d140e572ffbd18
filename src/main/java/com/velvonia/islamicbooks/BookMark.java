/*
 * Lists every saved bookmark as "title Page: n" from BookmarkDatabase and receives delete requests
 * from BookmarkAdapter through onAction. onCreate reads the table twice: first to build the list
 * text, then to fill static arrays of page lists, page numbers and row ids that share the list's
 * positions. A delete removes the row by id and restarts this screen, so the list and the arrays
 * are rebuilt. An adaptive banner is loaded once the container is laid out and is paused, resumed
 * and destroyed with the activity.
 */
package com.velvonia.islamicbooks;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import data.BookmarkDatabase;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Random;

public class BookMark extends AppCompatActivity
	implements BookmarkAdapter.ActionListener {

    // Banner Ad Var
    private FrameLayout adContainer;

    /**
     * Null until the posted loadBannerAd runs, which is why the lifecycle methods check for null.
     */
    private AdView bannerAd;

    private AdSize createBannerAdSize() {

        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        float adWidthPixels = adContainer.getWidth();

        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }

        // The screen width is used when the container is not laid out yet, then converted to dp:
        // 720 px at density 2 gives 360.
        int adWidth = (int) (adWidthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    private void loadBannerAd() {

        bannerAd = new AdView(this);

        // The two unit ids have equal odds.
        if (new Random().nextInt(2) == 1) {
            bannerAd.setAdUnitId(getString(R.string.banner_ad_unit_id2));
        } else {
            bannerAd.setAdUnitId(getString(R.string.banner_ad_unit_id3));
        }

        adContainer.removeAllViews();
        adContainer.addView(bannerAd);

        AdSize adSize = createBannerAdSize();
        bannerAd.setAdSize(adSize);

        AdRequest adRequest = new AdRequest.Builder().build();

        bannerAd.loadAd(adRequest);
    }

    /**
     * Display strings that back the adapter, cleared and refilled in onCreate.
     */
    ArrayList<String> bookmarkEntries = new ArrayList<String>();
    ListView listView;
	BookmarkAdapter mAdapter;

    /**
     * Public and static so BimageActivity can read the page list of the chosen bookmark by
     * position; filled from column 3 in onCreate.
     */
    public static String[] bookPages ;
    public static String[] pageNumbers ;
    /**
     * Column 0 of each row, in list order.
     */
    public static int[] bookmarkIds ;

    /**
     * Deletes the row whose id the adapter passed, starts a new instance of this activity and
     * finishes the current one, so the list and the static arrays are read again.
     */
    @Override
    public void onAction(int position, int id, String bookname) {

        Toast.makeText(BookMark.this, bookname + " Deleted", Toast.LENGTH_LONG).show();

        // Delete
        BookmarkDatabase db = new BookmarkDatabase(this);
        db.open();
        db.delete(id);
        db.close();

        startActivity(new Intent(this, BookMark.class));
        BookMark.this.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_bookmark);

        adContainer = findViewById(R.id.bookmark_ad_container);

        // Wait for the layout to finish before loading the ad
        adContainer.post(new Runnable() {
            @Override
            public void run() {
                loadBannerAd();
            }
        });

        listView = findViewById(R.id.listView1);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {

            // Change the actionbar's background
            actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbg, null));

            // Change Title Position
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_CUSTOM);

            actionBar.setHomeAsUpIndicator(R.drawable.nb_arrow);
            actionBar.setDisplayShowTitleEnabled(true);

            TextView tv = new TextView(getApplicationContext());

            // Set some Details
            tv.setText("Bookmarks");
            tv.setTextColor(Color.WHITE);
            tv.setTextSize(20);
            tv.setTypeface(null, Typeface.BOLD);
            tv.setPadding(40, 0, 0, 0);
            tv.setGravity(Gravity.CENTER_VERTICAL);

            actionBar.setCustomView(tv);

            // Hide / Show the title and subtitle
            actionBar.setTitle(""); // We can put the number of booknumber to appear in the Title
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }

	    mAdapter = new BookmarkAdapter(this, bookmarkEntries);

        BookmarkDatabase db = new BookmarkDatabase(this);

        bookmarkEntries.clear();
        db.open();
        Cursor listCursor = db.query();

        while (listCursor.moveToNext()) {

            // Define a Book Entry
            String bookTitle = listCursor.getString(1);
            // Column 1 holds the title and column 2 the page number, so an entry reads like
            // "Tafsir Page: 12".
            String pageNumber = listCursor.getString(2);
            String bookText = bookTitle + " Page: " + pageNumber;
            bookmarkEntries.add(bookText);
        }

        listCursor.close();
        mAdapter.setListener(this);
        listView.setAdapter(mAdapter);
        db.close();

        // Keep the bookmark columns in arrays indexed by list position
        final int arrayLen = bookmarkEntries.size();

        // The second query must return the same rows in the same order as the first, so position i
        // means the same bookmark in the list and in the arrays, which are sized by the first
        // count.
        db.open();
        Cursor arrayCursor = db.query();

        bookPages = new String[arrayLen];
        pageNumbers = new String[arrayLen];
        bookmarkIds = new int[arrayLen];

        int i = 0;

        while (arrayCursor.moveToNext()) {

            bookPages[i] = arrayCursor.getString(3); // Get the Book Pages From their Database Column Number
            pageNumbers[i] = arrayCursor.getString(2);
            bookmarkIds[i] = arrayCursor.getInt(0);
            i++;
        }
        arrayCursor.close();
        db.close();
	}

    @Override
    public void onPause() {

        // The banner is paused before the activity pauses, resumed after it resumes, and destroyed
        // before the activity is.
        if (bannerAd != null) {
            bannerAd.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {

        super.onResume();

        if (bannerAd != null) {
            bannerAd.resume();
        }
    }

    @Override
    public void onDestroy() {

        if (bannerAd != null) {
            bannerAd.destroy();
        }
        super.onDestroy();
    }
}
