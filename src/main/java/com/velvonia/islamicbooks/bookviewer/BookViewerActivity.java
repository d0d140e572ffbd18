/*
 * Shows a book one page image at a time, with next and previous buttons, bookmarking, image
 * sharing and ads. The Intent's id and the static GmActivity2.pageUrls go into BookViewModel,
 * whose current-page and image-URL LiveData drive the page label and loadImage. ImageLoader then
 * fills the TouchImageView and reports progress to the bar. A bookmark opens the BookmarkDatabase,
 * inserts the book name, page and page ranges, then closes it. The interstitialAd field is shared
 * by the load callback, the full-screen callbacks that clear it and maybeShowInterstitial, which
 * shows it after a share or a page turn about one time in five.
 */
package com.velvonia.islamicbooks.bookviewer;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.lifecycle.ViewModelProvider;

import com.velvonia.islamicbooks.GmActivity2;
import com.velvonia.islamicbooks.R;
import com.ortiz.touchview.TouchImageView;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import data.BookmarkDatabase;
import imageloader.ImageLoader;
import viewmodel.BookViewModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class BookViewerActivity extends AppCompatActivity {
    /**
     * Drives both the one-in-five interstitial chance and the even choice between two banner unit
     * ids.
     */
    private final Random random = new Random();
    private FrameLayout adContainer;
    /**
     * Holds a loaded interstitial that has not been shown yet; the load callback sets it, and a
     * dismissal or a failed show clears it so a used instance is dropped.
     */
    private InterstitialAd interstitialAd;
    private AdRequest adRequest;
    private ImageLoader imageLoader;
    private BookViewModel bookViewModel;
    private AdView adView;
    private TouchImageView imageView;
    private ProgressBar progressBar;
    private TextView pageLabel;
    private Button nextButton, prevButton, bookmarkButton, shareButton;
    private BookmarkDatabase bookmarkManager;

    String bookName;
    /**
     * Must run after interstitialAd is assigned. A dismissal clears the field and starts loading
     * the next ad, while a failed show only clears it.
     */
    private void setInterstitialCallback() {
        if (interstitialAd != null) {
            interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    interstitialAd = null;
                    loadInterstitialAd();
                    Log.d("BookViewerActivity", "Interstitial ad dismissed");
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    interstitialAd = null;
                    Log.e("BookViewerActivity", "Interstitial ad failed to show: " + adError.getMessage());
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    Log.d("BookViewerActivity", "Interstitial ad showed");
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bviewer);

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        // Initialize views and dependencies
        bindViews();
        // Order matters here: the view model, the listeners and the ads use the views, adRequest
        // and loaders that bindViews creates.
        setupViewModel();
        setupClickListeners();
        loadAds();

        // Load initial page
        loadCurrentPage();
        // The share runs first, then the same one-in-five interstitial roll that the next button
        // uses.
        shareButton.setOnClickListener(v -> {
            shareImage();


            maybeShowInterstitial();
        });
    }

    private void setupViewModel() {
        bookViewModel = new ViewModelProvider(this).get(BookViewModel.class);

        // Initialize with intent data
        Intent intent = getIntent();
         // A missing "id" extra falls back to 0, and a missing "name" leaves bookName null, which
         // then appears in the share text and the bookmark.
         int id = intent.getIntExtra("id", 0);
          bookName = intent.getStringExtra("name");
        bookViewModel.init(id, GmActivity2.pageUrls);

        // Observe data changes
        bookViewModel.getCurrentPage().observe(this, this::updatePageLabel);

        // Each new imageUrl value goes straight to loadImage, so page changes in the view model
        // reach the screen through this observer.
        bookViewModel.getImageUrl().observe(this, this::loadImage);

        bookViewModel.getErrorMessage().observe(this, this::showError);

    }

    private void shareImage() {
        Uri imageUri = getShareImageUri();
        if (imageUri != null) {
            Spanned boldText = Html.fromHtml("<b>" + bookName + " :</b>");



            // The shared text is the book name and a colon, followed by a store link built from
            // the package name.
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/*");
            shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
            shareIntent.putExtra(Intent.EXTRA_TEXT, boldText + "https://play.google.com/store/apps/details?id=" + getPackageName());
            // Lets whichever app is picked in the chooser read the content URI.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            startActivity(Intent.createChooser(shareIntent, "Share Image"));
        } else {
            showToast("Unable to share image. Please try again.");
        }
    }
    private void showError(String errorMessage) {
        // A null value from the observer shows nothing.
        if (errorMessage != null) {
            Log.e("BookViewerActivity", errorMessage);
            showToast(errorMessage);
        }
    }

    private void updateImageSize() {
        if (imageView != null) {
            int width = imageView.getWidth();
            int height = imageView.getHeight();


            Log.d("BookViewerActivity", "Image dimensions: " + width + "x" + height);
            // Either side at or below its threshold triggers the fixed 782x1182 size. A 680x1200
            // view matches on width, while a 720x1280 view is left alone. Before layout both sides
            // are 0, which also matches.
            if (width <= 700 || height <= 1000) {
                imageView.setMaxHeight(1182);
                imageView.setMaxWidth(782);
                imageView.setMinimumHeight(1182);
                imageView.setMinimumWidth(782);
            }


        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // The size check runs again every time the window regains focus, for example after the
        // share chooser or an interstitial closes.
        if (hasFocus) {

            updateImageSize();



        }

    }
    private AdSize createAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;
        // When this runs from onCreate the container has not been laid out and reports width 0, so
        // the screen width is used instead.
        float adWidthPixels = adContainer.getWidth();

        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }

        // Adaptive banners take a width in dp; for example, 1080 px at density 2.75 gives 392.
        int adWidth = (int) (adWidthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }
    private void setProgressVisible(boolean visible) {
        if (progressBar != null) {
            progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
            if (visible) {
                // Each load starts from 0 so the bar does not show the previous page's progress.
                progressBar.setProgress(0);
            }
        }
    }

    private void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * The event data is built only for the debug log; nothing else sends or stores it.
     */
    private void trackBookmarkEvent(String imageUrl) {
        try {
            JSONObject bookmarkData = new JSONObject();
            bookmarkData.put("bookmark_url", imageUrl);
            bookmarkData.put("page_position", bookViewModel.getCurrentPage().getValue());
            Log.d("BookViewerActivity", "Bookmark event tracked: " + bookmarkData.toString());
        } catch (JSONException e) {
            Log.e("BookViewerActivity", "Error tracking bookmark event", e);
        }
    }

    private void updatePageLabel(int pageNumber) {
        if (pageLabel != null && bookViewModel.getPageCount() > 0) {
            // The view model's page index is zero-based, so index 0 of a 120-page book reads
            // "Page: 1/120". With no pages the label is left as it was.
            String pageText = String.format("Page: %d/%d", pageNumber + 1, bookViewModel.getPageCount());
            pageLabel.setText(pageText);
        }
    }


    private Uri getShareImageUri() {
        try {
            Drawable drawable = imageView.getDrawable();
            // Only a bitmap-backed image can be written out; any other drawable, or none at all,
            // returns null and the caller shows a toast.
            if (!(drawable instanceof BitmapDrawable)) {
                return null;
            }

            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            File cachePath = new File(getCacheDir(), "shared_images");
            if (!cachePath.exists()) {
                cachePath.mkdirs();
            }

            // A timestamp in the name gives each share its own file in the cache's shared_images
            // folder, so a file a receiving app may still be reading is not overwritten.
            File file = new File(cachePath, "share_image_" + System.currentTimeMillis() + ".png");
            try (FileOutputStream fos = new FileOutputStream(file)) {
                // PNG is lossless, so the quality value 90 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
            }

            // The authority must match a FileProvider declared for this package; the resulting
            // content URI is what the share intent sends.
            return FileProvider.getUriForFile(this,
                    getPackageName() + ".fileprovider",
                    file);
        } catch (IOException e) {
            Log.e("BookViewerActivity", "Error creating image URI", e);
            return null;
        }
    }
    private void maybeShowInterstitial() {
        // nextInt(5) returns 0 to 4, so a loaded ad shows on about one call in five.
        if (random.nextInt(5) == 0 && interstitialAd != null) {
            interstitialAd.show(this);
        }
    }
    private void saveBookmark() {
        // Any exception, including unboxing a null current page, ends in the error toast, and the
        // finally block closes the database either way.
        try {
            // Open the database before accessing it
            bookmarkManager.open();
            String imageUrl = bookViewModel.getImageUrl().getValue();
            int pageNumber = bookViewModel.getCurrentPage().getValue();  // Get current page number

            // Get the page ranges from the view model
            String[] pageRanges = bookViewModel.getPageRanges();

            // Convert action ranges array to a comma-separated string
            String pageRangesStr = Arrays.toString(pageRanges); // This converts array to string
            // For example, [a, b, c] becomes " a , b , c " after both replacements: every entry
            // keeps a space at each end, which BimageActivity cuts off for the entries after the first.
            pageRangesStr = pageRangesStr.replaceAll("(^\\[|\\]$)", " "); // Brackets become spaces
            pageRangesStr = pageRangesStr.replace(", ", " , "); // Replace ", " with " , "

            // Add the bookmark and check the result
            long result = bookmarkManager.insert(bookName, Integer.toString(pageNumber),pageRangesStr);
            if (result > 0) {  // If successful (returns row ID)
                // Shown one-based to match the page label.
                int displayPageNumber = pageNumber + 1;
                showToast("Bookmark saved for page: " + displayPageNumber);
                trackBookmarkEvent(imageUrl);
            } else {
                showToast("Failed to save bookmark");
            }
        } catch (Exception e) {
            Log.e("BookViewerActivity", "Error saving bookmark", e);
            showToast("Error saving bookmark");
        } finally {
            bookmarkManager.close();  // Close DB in finally block to ensure it’s always closed
        }


    }
    private void bindViews() {
        // Bind views and initialize dependencies
        imageView = findViewById(R.id.bookImageView);
        progressBar = findViewById(R.id.progressBar);
        pageLabel = findViewById(R.id.page);
        nextButton = findViewById(R.id.nextButton);
        prevButton = findViewById(R.id.prevButton);
        bookmarkButton = findViewById(R.id.bookmark);
        shareButton = findViewById(R.id.shareButton);
        adContainer = findViewById(R.id.ad_container);


        // The database helper, image loader and ad request are created here, before
        // setupViewModel, the listeners and loadAds use them.
        bookmarkManager = new BookmarkDatabase(this);
        imageLoader = new ImageLoader(this);
        adRequest = new AdRequest.Builder().build();
    }
    private void loadAds() {
        loadBannerAd();
        loadInterstitialAd();
    }

    private void loadBannerAd() {
        adView = new AdView(this);
        // Picks one of two banner unit ids with equal odds each time a banner is built.
        String adUnitId = random.nextBoolean() ?
                getString(R.string.banner_admob_unit_id) :
                getString(R.string.banner_admob_unit_id_RB);

        adView.setAdUnitId(adUnitId);
        // Clearing the container first keeps only one AdView in it.
        adContainer.removeAllViews();
        adContainer.addView(adView);

        AdSize adSize = createAdSize();
        adView.setAdSize(adSize);
        adView.loadAd(adRequest);
    }

    private void loadCurrentPage() {
        String imageUrl = bookViewModel.getImageUrl().getValue();
        if (imageUrl != null) {
            loadImage(imageUrl);
        }
    }

    private void loadInterstitialAd() {


        InterstitialAd.load(this, getString(R.string.interstitial_admob_unit_id),
                adRequest, new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        interstitialAd = null;
                        Log.e("BookViewerActivity", "Interstitial ad failed to load: " + loadAdError.getMessage());
                    }
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        // The callback parameter shadows the field, so the activity's field is
                        // named explicitly before the full-screen callback is attached.
                        BookViewerActivity.this.interstitialAd = interstitialAd;
                        setInterstitialCallback();
                        Log.d("BookViewerActivity", "Interstitial ad loaded");
                    }
                });
    }


    private void loadImage(String url) {
        // Null or empty URLs never reach the loader; they show the connection error toast instead.
        if (url != null && !url.isEmpty()) {
            imageLoader.displayImage(url, imageView, null,
                    new ImageLoader.ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            setProgressVisible(true);
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view,
                                                    String failReason) {
                            setProgressVisible(false);
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view,
                                                      Bitmap loadedImage) {
                            setProgressVisible(false);
                            // The size check runs again once a page has arrived, since the view's
                            // size may have changed.
                            updateImageSize(); // Call after image loads
                        }
                    },
                    new ImageLoader.ImageLoadingProgressListener() {
                        @Override
                        public void onProgressUpdate(String imageUri, View view,
                                                     int current, int total) {
                            if (progressBar != null) {
                                // Percent of the data received: 512 of 2048 gives 25.
                                int progress = Math.round(100.0f * current / total);
                                progressBar.setProgress(progress);
                            }
                        }
                    });
        } else {
            showError("Loading Error, Check Internet Connection");
        }
    }


    private void setupClickListeners() {
        // Batch all click listeners setup in one method
        nextButton.setOnClickListener(v -> {
            // The ad roll follows only a real page turn, not the end-of-book toast.
            if (bookViewModel.hasNextPage()) {
                bookViewModel.nextPage();
                maybeShowInterstitial();
            } else {
                showToast("End of Book");
            }
        });

        prevButton.setOnClickListener(v -> {
            if (bookViewModel.hasPreviousPage()) {
                bookViewModel.previousPage();
            } else {
                showToast("Please Click Next");
            }
        });

        bookmarkButton.setOnClickListener(v -> saveBookmark());
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();




        // Releases the banner; the database is closed here as well, in addition to the close after
        // each bookmark save.
        if (adView != null) {
            adView.destroy();
        }

        if (bookmarkManager != null) {
            bookmarkManager.close();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The banner is paused and resumed with the activity, which stops its refresh while the
        // screen is not in the foreground.
        if (adView != null) {
            adView.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (adView != null) {
            adView.resume();
        }
    }
}
