/*
 * Shows the page grid for one book whose title arrives in the "iburl" intent extra. The title,
 * with spaces turned to underscores, names a Firebase Realtime Database path. A value listener on
 * an ordered query fills the static pageUrls and pageSortKeys arrays and a PageEntry list, shows
 * the page count, loads the first URL as the cover and then binds the list to PageListAdapter. A
 * progress dialog covers the wait until that callback or a cancel. The grid's scroll listener
 * collapses the app bar on scroll down and restores it on scroll up; a rate prompt and an adaptive
 * banner are set up alongside.
 */
package com.velvonia.islamicbooks;

import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.appbar.AppBarLayout;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.tjeannin.apprate.AppRate;

import data.PageEntry;
import data.PageListAdapter;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import imageloader.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class GmActivity2 extends AppCompatActivity {

    int bookId;

    /**
     * Public and static; set from the intent in onCreate and copied into each PageEntry.
     */
    public static String bookTitle;
    /**
     * Firebase path derived from the title.
     */
    String bookKey;

    TextView titleView, pagesCountView;
    ImageView coverImage;
    ProgressDialog loadingDialog;
    /**
     * Replaced on every data callback; after filtering it holds only non-empty URLs.
     */
    public static String[] pageUrls;
    /**
     * Each page's ibsort value narrowed to int, in the order the snapshot returns children.
     */
    public static int[] pageSortKeys;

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

        // Pixels become dp and are truncated; the screen width is used when the container is not
        // laid out yet.
        int adWidth = (int) (adWidthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    private void loadBannerAd() {

        bannerAd = new AdView(this);

        // nextInt(3) == 1 picks the first unit id one time in three and the second otherwise.
        if (new Random().nextInt(3) == 1) {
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

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.book_collection_grid);

        titleView = findViewById(R.id.textView1);
        pagesCountView = findViewById(R.id.textView2);
        coverImage = findViewById(R.id.cover_image);

        Intent intent = getIntent();
        bookId = intent.getIntExtra("id", 0);
        // The "iburl" extra is required. Without it bookTitle is null and the replace below throws.
        // Spaces become underscores, so "My Book" is read from "My_Book".
        bookTitle = intent.getStringExtra("iburl");
        bookKey = bookTitle.replace(" ", "_");
        titleView.setText(bookTitle);

        adContainer = findViewById(R.id.pages_ad_container);

        // Wait for the layout to finish before loading the ad
        adContainer.post(new Runnable() {
            @Override
            public void run() {
                loadBannerAd();
            }
        });

        pageList = new ArrayList<>();

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {

            actionBar.hide();
        }

        // This is for Rating the APP
        LayoutInflater inflater = (LayoutInflater) getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(R.layout.alertrate, null);

        TextView alertAppNameTv = view.findViewById(R.id.appTv);
        alertAppNameTv.setText("Islamic Books Collection");

        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setCustomTitle(view)
                .setIcon(R.mipmap.ic_launcher)
                .setMessage("If you enjoy reading Islamic Books Collection, Please take a moment and Rate US with 5 STARS. Thank you for your support!")
                .setPositiveButton("Rate it!", null)
                .setNegativeButton("No Thanks", null)
                .setNeutralButton("Remind me later", null);

        // AppRate is given this dialog, a minimum of 1 day and 3 launches, and false for showing
        // after a crash; the dialog's three buttons have no listeners of their own here.
        AppRate appRate = new AppRate(this).setCustomDialog(builder).setShowIfAppHasCrashed(false).setMinDaysUntilPrompt(1L).setMinLaunchesUntilPrompt(3L);
        appRate.init();

        // Dismissed at the end of the data callback below, or when the read is cancelled.
        loadingDialog = new ProgressDialog(this);
        loadingDialog.setTitle("Loading Pages");
        loadingDialog.setMessage("Loading...");
        loadingDialog.setIndeterminate(false);
        loadingDialog.show();

        // The reference is the book key at the database root, and children are requested ordered
        // by their "bisort" child.
        databaseRef = FirebaseDatabase.getInstance().getReference(bookKey);
        sortedQuery = databaseRef.orderByChild("bisort");
        
        // A value listener runs for the first read and again whenever data under the key changes,
        // so this body can run more than once.
        sortedQuery.addValueEventListener(new ValueEventListener() {
 
            @Override
            public void onCancelled(DatabaseError messageError) {
                loadingDialog.dismiss();
            }
 
            @Override
            public void onDataChange(DataSnapshot snapshot) {
  
            	// The arrays are sized to the child count before the loop, so i stays in range.
            	int childCount = (int) snapshot.getChildrenCount();
            	pageUrls = new String[childCount];
            	pageSortKeys = new int[childCount];
            	pageSortValues = new long[childCount];
                int i = 0;
                    
                // Firebase Structure
                // BookName Child/ BookPage1 Child/ BookUrl BookSort
                // BookName Child/ BookPage2 Child/ BookUrl BookSort
 
                for (DataSnapshot postSnapshot : snapshot.getChildren()) {
                    
                    // BookPages Url
                	Object objJSON = postSnapshot.getValue();
                    // Each child must be a map that holds iburl and ibsort; a missing key throws
                    // here or at the Long cast below.
                    pageUrls[i] = ((Map) objJSON).get("iburl").toString();
                    
                	// BookPages Sort
                	pageSortValues[i] = (Long) ((Map) objJSON).get("ibsort");
                	// Firebase returns whole numbers as Long, so the cast holds for an integer
                	// ibsort, and the int cast keeps its low 32 bits.
                	pageSortKeys[i] = (int) pageSortValues[i];

                	PageEntry pe = new PageEntry();
                	pe.setUrl(((Map) objJSON).get("iburl").toString());
                	pe.setSort(pageSortKeys[i]);
                	pe.setBookTitle(bookTitle);

                	pageList.add(pe);

                    i++;
                }
                
                // This count includes entries with empty URLs, which are filtered out only below.
                pagesCountView.setText("Pages: " + pageUrls.length);
 
                // Load Cover Image
 
                ImageLoader coverImageLoader = new ImageLoader(getApplicationContext());
                // Index 0 is the cover, so a book with no pages shows none.
                if (pageUrls.length > 0) {
                    // Every callback is empty; the loader just places the image in coverImage.
                    coverImageLoader.displayImage(pageUrls[0], coverImage, null, new ImageLoader.ImageLoadingListener() {
                 
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                        }
                 
                        @Override
                        public void onLoadingFailed(String imageUri, View view,
                            String failReason) {
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view,
                            android.graphics.Bitmap loadedImage) {
                        }
                    }, new ImageLoader.ImageLoadingProgressListener() {

                        @Override
                        public void onProgressUpdate(String imageUri, View view, int current,
                            int total) {
                        }
                    });
                }

                // Drops empty strings so the static array holds only usable URLs; pageList still
                // keeps every entry.
                List<String> filteredUrls = new ArrayList<>();
                for (String url : pageUrls) {
                    if (url != null && url.length() > 0) {
                         filteredUrls.add(url);
                    }
                }
                pageUrls = filteredUrls.toArray(new String[filteredUrls.size()]);

                gridView = findViewById(R.id.gridView1);

                // Get the AppBarLayout
                AppBarLayout appBarLayout = findViewById(R.id.appbarlayout);

                // lastFirstVisibleItem and isAppBarVisible belong to this listener, and the flag
                // keeps one direction from starting a second animation. For example, a first item
                // moving from 0 to 3 hides the bar once, and moving back from 3 to 2 shows it.
                gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
                    private int lastFirstVisibleItem = 0;
                    private boolean isAppBarVisible = true;

                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                        // We do not need to implement this method for our case
                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                        // Check if the first visible item is changing and if the AppBarLayout is currently hidden
                        if (firstVisibleItem > lastFirstVisibleItem && isAppBarVisible) {
                            // Scrolling down and AppBarLayout is visible, animate hiding the AppBarLayout
                            GmActivity2.this.hideAppBar(appBarLayout);
                            isAppBarVisible = false;
                        } else if (firstVisibleItem < lastFirstVisibleItem && !isAppBarVisible) {
                            // Scrolling up and AppBarLayout is hidden, animate showing the AppBarLayout
                            GmActivity2.this.showAppBar(appBarLayout);
                            isAppBarVisible = true;
                        }

                        lastFirstVisibleItem = firstVisibleItem;
                    }
                });

                // Bound only after the data arrives, and the dialog is dismissed last.
                pageAdapter = new PageListAdapter(GmActivity2.this, pageList);
                gridView.setAdapter(pageAdapter);
                loadingDialog.dismiss();
            }
        });
    }
    /**
     * Animates the bar's layout height from its current height to 0 over 300 ms; the same
     * LayoutParams object is updated and set again on each frame, which requests a new layout.
     */
    private void hideAppBar(final AppBarLayout appBarLayout) {
        final ViewGroup.LayoutParams layoutParams = appBarLayout.getLayoutParams();
        ValueAnimator animator = ValueAnimator.ofInt(appBarLayout.getHeight(), 0);
        animator.setDuration(300);
        animator.addUpdateListener(animation -> {
            layoutParams.height = (int) animation.getAnimatedValue();
            appBarLayout.setLayoutParams(layoutParams);
        });
        animator.start();
    }

    /**
     * Grows back from 0 to the height that the bar's content takes, the height it had before hiding.
     */
    private void showAppBar(final AppBarLayout appBarLayout) {
        final ViewGroup.LayoutParams layoutParams = appBarLayout.getLayoutParams();
        // Measured at its current width with an unspecified height, so the result is the full
        // content height even while the layout height is 0.
        appBarLayout.measure(View.MeasureSpec.makeMeasureSpec(appBarLayout.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        ValueAnimator animator = ValueAnimator.ofInt(0, appBarLayout.getMeasuredHeight());
        animator.setDuration(300);
        animator.addUpdateListener(animation -> {
            layoutParams.height = (int) animation.getAnimatedValue();
            appBarLayout.setLayoutParams(layoutParams);
        });
        animator.start();
    }

    @Override
    public void onPause() {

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

    private DatabaseReference databaseRef;
    Query sortedQuery;
    GridView gridView;
    /**
     * PageEntry items in snapshot order, passed to PageListAdapter.
     */
    private List pageList = null;
	PageListAdapter pageAdapter;
	/**
	 * The raw ibsort values as Firebase returns them, before narrowing to int.
	 */
	long[] pageSortValues;
}
