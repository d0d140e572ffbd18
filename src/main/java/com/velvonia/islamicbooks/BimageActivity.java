/*
 * Shows one book page image at a time, taking the page list and the starting page from static
 * fields of BookmarkAdapter and tracking the position in pageIndex. Next and Previous move
 * pageIndex within the list, reload the image through ImageLoader with a progress bar, and rewrite
 * the "Page: n/total" title; Next also starts an interstitial load and may show one. The Bookmark
 * button stores the selected title, the current page and a formatted page list in
 * BookmarkDatabase. Share writes the shown bitmap to a cache file and hands it to a share chooser
 * through FileProvider. The banner view is created after layout, but its request is sent only from
 * showInterstitialAd.
 */
package com.velvonia.islamicbooks;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.ortiz.touchview.TouchImageView;

import data.BookmarkDatabase;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import imageloader.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Random;

public class BimageActivity extends AppCompatActivity {

    // Banner Ad Var
    private FrameLayout adContainer;

    /**
     * Created by loadBannerAd once the container has been laid out, and null before that posted
     * runnable runs.
     */
    private AdView bannerAd;

    // End Banner Ad var

    int pageIndex;
    /**
     * Receives every page bitmap, and the share path reads its current drawable back out.
     */
    TouchImageView pageImage;
    /**
     * Reset to 0 and shown when a load starts, moved in percent by the progress listener, and
     * hidden on success or failure.
     */
    ProgressBar progressBar;
    ImageLoader imageLoader;
    /**
     * Built once in onCreate and reused for every interstitial load.
     */
    AdRequest interstitialAdRequest;
    /**
     * Holds the last interstitial that loaded; the load callback sets it, and it is cleared after
     * it is shown or when a later load fails.
     */
    InterstitialAd interstitialAd;

    /**
     * Built by loadBannerAd and sent only from showInterstitialAd, so the banner stays empty until
     * the first Next click.
     */
    AdRequest bannerAdRequest;

    /**
     * Returns an anchored adaptive banner size for the current orientation, with a width in dp
     * that matches the ad container.
     */
    private AdSize createBannerAdSize() {

        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        float adWidthPixels = adContainer.getWidth();


        // The container measures 0 before layout, so the full screen width is used instead.
        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }

        // Pixels become dp and are truncated: 1080 px at density 2.75 gives 392.7, so 392.
        int adWidth = (int) (adWidthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Shares the page on screen; when createShareImageUri returns null because no bitmap is shown
     * yet or the write failed, only a toast appears.
     */
    private void shareImage() {

        // Get the Uri of the image to be shared
        Uri imageUri = createShareImageUri();

        if (imageUri != null) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/*");
            shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
            // The text is the selected title followed by this app's store link, built from the
            // package name.
            shareIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml("<b>" + BookmarkAdapter.selectedTitle + " :</b>" ) +
                    "https://play.google.com/store/apps/details?id=" + getPackageName());
            // Lets the receiving app read the content Uri without its own permission to this app's
            // files.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(shareIntent, "Share Image"));
        } else {
            // Handle the case where the image URI is null
            showToast("Unable to share image. Please try again.");
        }
    }

    /**
     * Saves the shown bitmap as a new PNG under the cache folder and returns a content Uri for it,
     * or null when the drawable is not a BitmapDrawable or the write throws IOException.
     */
    private Uri createShareImageUri() {

        try {
            // Check if the current drawable is a BitmapDrawable
            Drawable drawable = pageImage.getDrawable();
            // The drawable is null before any page has loaded, and instanceof is false for null,
            // so that case also returns null.
            if (drawable instanceof BitmapDrawable) {
                BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
                Bitmap bitmap = bitmapDrawable.getBitmap();

                // Create a directory in the app's cache folder to store the shared images
                File cacheDir = new File(getCacheDir(), "shared_images");
                // The result of mkdirs is ignored; if the folder cannot be made, FileOutputStream
                // throws FileNotFoundException, which is an IOException and lands in the catch
                // below.
                if (!cacheDir.exists()) {
                    cacheDir.mkdirs();
                }

                // Create a file to save the image
                File imageFile = new File(cacheDir, "share_image_" + System.currentTimeMillis() + ".png");

                // Save the bitmap to the file
                try (FileOutputStream fos = new FileOutputStream(imageFile)) {
                    // PNG is lossless, so the quality value 90 has no effect, and each call writes
                    // a new file named by the current time. getUriForFile needs a provider
                    // declared with the authority package name plus ".fileprovider" whose paths
                    // cover shared_images; otherwise it throws IllegalArgumentException, which
                    // this catch does not cover.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
                }

                // Get the Uri for the saved image
                return FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", imageFile);
            }
        } catch (IOException e) {
            // The failure is only logged; the null returned below triggers the toast in
            // shareImage.
            Log.e("ContentValues", "Error creating image URI", e);
        }

        // Return null if there was an error or the drawable is not a BitmapDrawable
        return null;
    }

    private void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /*Banner AD*/

    private void loadBannerAd() {
        // Picks one of the two banner unit ids with equal odds, replaces whatever the container
        // held with this view and sizes it; the request is built here but not sent.
        bannerAd = new AdView(this);

        if (new Random().nextInt(2) == 1) {
            bannerAd.setAdUnitId(getString(R.string.banner_ad_unit_id2));
        } else {
            bannerAd.setAdUnitId(getString(R.string.banner_ad_unit_id3));
        }
        adContainer.removeAllViews();
        adContainer.addView(bannerAd);

        AdSize adSize = createBannerAdSize();
        bannerAd.setAdSize(adSize);
        bannerAdRequest = new AdRequest.Builder().build();
    }

    /*End Banner AD*/

    /*Interstitial AD*/

    public void showInterstitialAd() {
        // Called after each Next. One time in three, a loaded interstitial is shown after the
        // banner is destroyed; otherwise, or when no interstitial is ready, the banner request is
        // sent.
        if (new Random().nextInt(3) == 1) {
            if (interstitialAd != null) {
                bannerAd.destroy();
                interstitialAd.show(BimageActivity.this);
                // A shown ad cannot be shown again: the next one comes from loadInterstitialAd.
                interstitialAd = null;
            } else {
                bannerAd.loadAd(bannerAdRequest);
            }
        } else {
            bannerAd.loadAd(bannerAdRequest);
        }
    }

    /**
     * Starts an asynchronous load on each Next press; since showInterstitialAd runs right after,
     * it can only show an ad that finished loading from an earlier click.
     */
    public void loadInterstitialAd() {
        InterstitialAd.load(this, getString(R.string.interstitial_ad_key), interstitialAdRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // A failed load also drops any ad kept from an earlier load.
                Log.d("ContentValues", loadAdError.toString());
                setInterstitial(null);
            }

            @Override
            public void onAdLoaded(InterstitialAd ad) {
                setInterstitial(ad);
            }

            // The parameter has the same name as the field, so the outer field is reached through
            // BimageActivity.this.
            public void setInterstitial(InterstitialAd interstitialAd) {
                BimageActivity.this.interstitialAd = interstitialAd;
            }
        });
    }

    /*End Interstitial AD*/

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bimage);

        /*Banner AD*/

        adContainer = findViewById(R.id.bbanner);

        // Wait for the layout to finish before loading the ad
        adContainer.post(new Runnable() {
            @Override
            public void run() {
                loadBannerAd();
            }
        });

        /*End Banner AD*/

        interstitialAdRequest = new AdRequest.Builder().build();

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {

            actionBar.hide();
        }

        // The starting index comes from BookmarkAdapter and must lie in 0..pageRanges.length-1,
        // because pageRanges[pageIndex] is read below.
        pageIndex = BookmarkAdapter.startPage;

        pageImage = findViewById(R.id.imageView1);
        progressBar = findViewById(R.id.progressBar1);
        imageLoader = new ImageLoader(getApplicationContext());

        BookmarkDatabase db = new BookmarkDatabase(this);

        TextView pageTitle = findViewById(R.id.pagetitleTv);
        String pageIndexStr = Integer.toString(pageIndex);
        // The total shown is length - 1, the highest index, so with 5 entries the title runs from
        // 0/4 to 4/4.
        String pageTotal = Integer.toString(BookmarkAdapter.pageRanges.length - 1);
        pageTitle.setText("Page: " + pageIndexStr + "/" + pageTotal);

        String url = "";
        // Index 0 is used as stored; every other entry loses its first and last character, so an
        // entry "xabcx" loads "abc".
        if (pageIndex > 0)
            url = BookmarkAdapter.pageRanges[pageIndex].substring(1,BookmarkAdapter.pageRanges[pageIndex].length() - 1);
        else
            url = BookmarkAdapter.pageRanges[pageIndex];

        // The progress listener reports percent: 512 of 2048 units gives 25.
        imageLoader.displayImage(url, pageImage, null, new ImageLoader.ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String imageUri, View view) {

                progressBar.setProgress(0);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view,
                                        String failReason) {

                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view,
                                          Bitmap loadedImage) {

                progressBar.setVisibility(View.GONE);
            }

        }, new ImageLoader.ImageLoadingProgressListener() {

            @Override
            public void onProgressUpdate(String imageUri, View view, int current,
                                         int total) {

                progressBar.setProgress(Math.round(100.0f * current / total));
            }

        });

        Button nextBtn = findViewById(R.id.button1);
        Button prevBtn = findViewById(R.id.button2);
        Button bookmarkBtn = findViewById(R.id.bkmrkBtn);
        Button shareBtn = findViewById(R.id.shareBtn);

        nextBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // endPage is the second-to-last index, so pageIndex can rise to length - 1: with 5
                // entries, 3 becomes 4, and at 4 the toast appears and nothing reloads.
                int endPage = BookmarkAdapter.pageRanges.length - 2;

                if (endPage >= pageIndex) {

                    ++pageIndex;
                }
                else {

                    Toast.makeText(BimageActivity.this, "End Of Book", Toast.LENGTH_SHORT).show();
                    return;
                }
                // After the increment pageIndex is at least 1, so the trimmed form always applies
                // here.
                String newUrl = BookmarkAdapter.pageRanges[pageIndex].substring(1,BookmarkAdapter.pageRanges[pageIndex].length() - 1);
                imageLoader.displayImage(newUrl, pageImage, null, new ImageLoader.ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                        progressBar.setProgress(0);
                        progressBar.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view,
                                                String failReason) {

                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view,
                                                  Bitmap loadedImage) {

                        progressBar.setVisibility(View.GONE);
                    }
                }, new ImageLoader.ImageLoadingProgressListener() {

                    @Override
                    public void onProgressUpdate(String imageUri, View view, int current,
                                                 int total) {

                        progressBar.setProgress(Math.round(100.0f * current / total));
                    }

                });

                TextView pageTitle = findViewById(R.id.pagetitleTv);
                String pageIndexStr = Integer.toString(pageIndex);
                String pageTotal = Integer.toString(BookmarkAdapter.pageRanges.length - 1);
                pageTitle.setText("Page: " + pageIndexStr + "/" + pageTotal);

                loadInterstitialAd();
                showInterstitialAd();

            }
        });

        prevBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Stops at index 0. From 1 it steps down to 0 and loads that entry untrimmed, as
                // onCreate does.
                if (1 <= pageIndex) {
                    --pageIndex;
                }
                else {
                    Toast.makeText(BimageActivity.this, "Please Click Next", Toast.LENGTH_SHORT).show();
                    return;
                }

                String url = "";
                if (pageIndex >= 1)
                    url = BookmarkAdapter.pageRanges[pageIndex].substring(1, BookmarkAdapter.pageRanges[pageIndex].length() - 1);
                else
                    url = BookmarkAdapter.pageRanges[pageIndex];
                imageLoader.displayImage(url, pageImage, null, new ImageLoader.ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                        progressBar.setProgress(0);
                        progressBar.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view,
                                                String failReason) {

                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view,
                                                  Bitmap loadedImage) {

                        progressBar.setVisibility(View.GONE);
                    }
                }, new ImageLoader.ImageLoadingProgressListener() {

                    @Override
                    public void onProgressUpdate(String imageUri, View view, int current,
                                                 int total) {

                        progressBar.setProgress(Math.round(100.0f * current / total));
                    }

                });

                TextView pageTitle = findViewById(R.id.pagetitleTv);
                String pageIndexStr = Integer.toString(pageIndex);
                String pageTotal = Integer.toString(BookmarkAdapter.pageRanges.length -1);
                pageTitle.setText("Page: " + pageIndexStr + "/" + pageTotal);
            }
        });

        bookmarkBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Arrays.asList(...).toString() wraps the page list in brackets. The regex then
                // replaces the first and last character with two spaces each, so "Tafsir" becomes
                // "  Tafsir  ".
                String tempStr = "" + Arrays.asList(
                        new String[] {BookMark.bookPages[BookmarkAdapter.selectedPosition]});
                tempStr = tempStr.replaceAll("(^.|.$)", "  ");
                // Commas inside the page text get two extra spaces before them: "[A, B]" becomes "
                // A, B  " and then "  A  , B  ".
                tempStr = tempStr.replace(", ", "  , ");

                db.open();
                // The page is stored as its decimal string. The page list comes from
                // BookMark.bookPages, which BookMark.onCreate fills, so selectedPosition must be a
                // valid index into it.
                db.insert(BookmarkAdapter.selectedTitle, Integer.toString(pageIndex), tempStr);
                db.close();

                Toast.makeText(BimageActivity.this, "Bookmark Done Page: " + pageIndex, Toast.LENGTH_LONG)
                .show();
            }
        });

        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Open option to share image on others apps
                shareImage();
            }
        });
    }
}
