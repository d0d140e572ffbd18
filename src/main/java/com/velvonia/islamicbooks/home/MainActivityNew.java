/*
 * Shows a searchable two-column grid of books whose cover URLs and titles come from the "Maindata"
 * node of Firebase Realtime Database, with a banner ad and an in-app review prompt. onCreate
 * builds the views and the adapter first, registers the permission launcher, then checks a storage
 * permission; every path out of that check (granted, denied or rationale cancelled) ends in
 * loadBooksFromFirebase. That method attaches a value listener ordered by "ibsort", and each
 * delivery runs loadBooks, which rebuilds the shared book list and arrays and hands the items to
 * the adapter. Search input is debounced by SearchWatcher before it calls the adapter's filter.
 */
package com.velvonia.islamicbooks.home;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import app.books.BookAdapter;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.velvonia.islamicbooks.R;

import app.model.BookItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class MainActivityNew extends AppCompatActivity {

    private Toolbar toolbar;
    /**
     * Backing list given to BookAdapter in initViews, so clearing or appending here changes what
     * the adapter holds until setItems replaces its items.
     */
    private List books= new ArrayList<> ();
    private String[] bookUrls;
    /**
     * Public static, so these arrays are reassigned on every database delivery and any reader sees
     * the latest snapshot's values; slots past the last valid entry stay null or zero.
     */
    public static String[] bookNames;
    public static int[] bookSorts;
    private long[] sortValues;

    EditText searchInput;
    private RecyclerView bookList;
    private FrameLayout adContainer;
    private AdView adView;
    BookAdapter adapter;

    ProgressDialog loadingDialog ;
    private DatabaseReference dataRef;
    private ValueEventListener dataListener;
    private ActivityResultLauncher<String> permissionLauncher ;

    /**
     * Rebuilds all arrays and the book list from one snapshot; because the listener stays
     * attached, this runs again on each remote change and replaces the previous contents rather
     * than appending.
     */
    private void loadBooks(DataSnapshot dataSnapshot) {
        long childCount = dataSnapshot.getChildrenCount();
        // An empty node only dismisses the dialog, so the adapter keeps whatever it showed before.
        if (childCount == 0) {
            Log.w("MainActivityNew", "No data found in Firebase");
            loadingDialog.dismiss();
            return;
        }

        // Initialize arrays
        bookUrls = new String[(int) childCount];
        bookNames = new String[(int) childCount];
        bookSorts=new int[(int) childCount];
        sortValues=new long[(int) childCount];
        books.clear();
        List adapterListBooks=new ArrayList();

        int index = 0;
        // Children arrive in "ibsort" order because the query in loadBooksFromFirebase orders by
        // that child.
        for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
            try {
                Map<String, Object> bookData = (Map<String, Object>) snapshot.getValue();
                if (bookData != null) {

                    // Values are converted with toString, so a numeric URL or name is accepted as
                    // text.
                    String iburl = getMapString(bookData, "iburl");
                    String ibname = getMapString(bookData, "ibname");
                    Object ibsort = bookData.get("ibsort");

                    // An entry is kept only when all three fields exist; index advances only here,
                    // so a skipped entry does not leave a gap in the middle of the arrays.
                    if (iburl != null && ibname != null && ibsort != null) {
                        bookUrls[index] = iburl;
                        bookNames[index] = ibname;
                        // A non-numeric "ibsort" throws ClassCastException here, caught below,
                        // which skips the entry without advancing index.
                        sortValues[index] = ((Number) ibsort).longValue();
                        // The sort value is narrowed to int, so values beyond the int range wrap.
                        bookSorts[index]=(int)sortValues[index];

                        BookItem bookItem=new BookItem();
                        bookItem.setImageUrl(iburl);
                        bookItem.setTitle(ibname);
                        System.out.println("JaneDoe 2 :"+ibname);
                        books.add(bookItem);
                        adapterListBooks.add(bookItem);
                        index++;
                    }
                }
            } catch (Exception e) {
                Log.e("MainActivityNew", "Error processing book data at index " + index, e);
            }

            // Notify adapter after each processed entry
            notifyAdapter();
        }
        loadingDialog.dismiss();

        if (adapter != null) {
            // Gives the adapter a separate list holding the same items, so its contents no longer
            // depend on the shared list.
            adapter.setItems(adapterListBooks);
        }

        // Drop empty entries from the URL array

        List<String> validUrls = new ArrayList<>();
        // Compacts only bookUrls; with the example above, a length-3 array holding one trailing
        // null becomes length 2, while bookNames and bookSorts keep their original length.
        for (String url : bookUrls) {
            if (url != null && url.length() > 0) {
                validUrls.add(url);
            }
        }
        bookUrls = validUrls.toArray(new String[0]);
    }

    void onSearchEmpty() {
        // Hook for searches without results; does nothing yet
    }

    void onSearchSettled() {
        // Hook for searches with results; does nothing yet
    }

    // Debounces search input before filtering the adapter
    private static class SearchWatcher implements TextWatcher {
        final private MainActivityNew activity;
        final private Handler handler;
        final private Runnable[] runnables;
        final private ImageView view;

        SearchWatcher(MainActivityNew activity, ImageView view, Handler handler, Runnable[] runnables) {
            this.activity = activity;
            this.handler = handler;
            this.view = view;
            this.runnables = runnables;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Toggle visibility immediately for responsive UI
            view.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);

            // Immediately remove previous callbacks
            handler.removeCallbacks(runnables[0]);

            // Create new runnable with debounced search
            runnables[0] = () -> {
                if (activity.adapter == null) return;
                // Reads the text when the runnable runs, not when it was posted, so the query
                // reflects the field's contents at that moment.
                String query = s.toString();
                activity.adapter.filter(query);
                // An empty result counts as a miss only for a non-empty query; clearing the field
                // always ends in onSearchSettled.
                if (activity.adapter.getItemCount() == 0 && !query.isEmpty()) {
                    activity.onSearchEmpty();
                } else {
                    activity.onSearchSettled();
                }
            };

            // Post with 300ms delay
            handler.postDelayed(runnables[0], 300);
        }

        @Override
        public void afterTextChanged(Editable s) {}
    }

    private void notifyAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void setupStatusBar() {
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        // Layout-fullscreen lets content draw under the transparent status bar, so the placeholder
        // view below is sized to push content down by the bar's height.
        window.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN );

        // Adjust status bar view height
        View statusBarView = findViewById(R.id.statusbar_view);
        ViewGroup.LayoutParams params = statusBarView.getLayoutParams();
        params.height = getStatusBarHeight();
        statusBarView.setLayoutParams(params);
    }

    private int getStatusBarHeight() {
        int result = 0;
        // Looks up the system dimension by name; if the resource is absent the height stays 0 and
        // the placeholder collapses.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Must run before setupSearch, loadBannerAd and onResume, which use searchInput, adContainer
     * and the adapter assigned here.
     */
    private void initViews(){
        bookList = findViewById(R.id.book_grid);
        adContainer = findViewById(R.id.ad_container);
        searchInput = findViewById(R.id.search_input);

        StaggeredGridLayoutManager layoutManager =
                new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);

        bookList.setLayoutManager(layoutManager);
        // Fixed size tells RecyclerView that item changes do not resize the list view itself.
        bookList.setHasFixedSize(true);

        // Adapter setup
        adapter = new BookAdapter( this, books);
        bookList.setAdapter(adapter);


        setupSearch();
    }

    private void setupToolbar(){
        toolbar = findViewById(R.id.my_toolbar);
        toolbar.setBackgroundResource(R.drawable.main_header);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(null);
        }
        toolbar.setNavigationOnClickListener(v -> {
        });
    }

    private void setupSearch() {

        final Handler handler = new Handler();
        final ImageView view = findViewById(R.id.search_clear);
        // Starts with a no-op so that the first removeCallbacks call has a runnable to remove.
        final Runnable[] runnables = new Runnable[] {()-> {}};

        searchInput.addTextChangedListener( new SearchWatcher( this, view,  handler, runnables));

        // Add click listener for clear button
        view.setOnClickListener(v -> {
            searchInput.setText("");
            hideKeyboard();
            // Reset adapter to show all items
            if (adapter != null) {
                adapter.filter("");
            }
        });
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
    }


    // Register permission launcher
    private void registerPermissionLauncher() {
        // registerForActivityResult must be called before the activity is started, which is why
        // onCreate calls this before checkStoragePermission can launch it.
        permissionLauncher = registerForActivityResult(
                new ActivityResultContracts.RequestPermission(), granted -> {
                    // Books load whatever the answer is; a grant only adds a toast.
                    if (granted) {
                        showToast("Permission granted");
                        loadBooksFromFirebase();
                    } else {
                        loadBooksFromFirebase();
                    }
                }

        );
    }

    private void requestStoragePermission() {
        // From API 33 the media-images permission is checked instead of the legacy write
        // permission.
        String permission = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) ?
                Manifest.permission.READ_MEDIA_IMAGES :
                Manifest.permission.WRITE_EXTERNAL_STORAGE;

        // The framework returns true here only after an earlier denial where the system still
        // allows asking, so first-time requests go straight to the system dialog.
        if (shouldShowRequestPermissionRationale(permission)) {
            showPermissionRationale(permission);
        } else {
            // Launch permission request directly
            permissionLauncher.launch(permission);
        }
    }

    private void showPermissionRationale(String permission) {
        new AlertDialog.Builder(this)
                .setTitle("Storage Permission Required")
                .setMessage("Storage permission is required for saving Islamic Book images on your device")
                .setPositiveButton("Grant Permission", (dialog, which) -> {
                    dialog.dismiss();
                    permissionLauncher.launch(permission);
                })
                .setNegativeButton("Cancel", (dialog, which) -> {
                    dialog.dismiss();
                    showToast("You can still read books without storage permission");
                    loadBooksFromFirebase();
                })
                .setCancelable(false)
                .show();
    }

    private void showToast(String message){
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }
    private void checkStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_IMAGES) !=  PackageManager.PERMISSION_GRANTED) {
                requestStoragePermission();
            } else {
                loadBooksFromFirebase();
            }
        } else {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestStoragePermission();
            } else {
                loadBooksFromFirebase();
            }
        }
    }

     //Loading dialog to show progress while fetching data from Firebase
    private void loadBooksFromFirebase() {
        // A new dialog is created on each call; loadBooks and onCancelled dismiss whichever one
        // the field holds at that time.
        loadingDialog  = new ProgressDialog(this);
        loadingDialog .setTitle("Loading Books");
        loadingDialog .setMessage("Please wait...");
        loadingDialog .setCancelable(false);
        loadingDialog .show();

        try {
            dataRef = FirebaseDatabase.getInstance()
                    .getReference("Maindata");

            dataListener = new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    try {
                        loadBooks(dataSnapshot);

                        notifyAdapter();
                    } catch (Exception e) {
                        Log.e("MainActivityNew", "Error processing Firebase data", e);
                        showToast("Error loading books data");
                    }
                }

                @Override
                public void onCancelled(DatabaseError error) {
                    Log.e("MainActivityNew", "Firebase database error", error.toException());
                    showToast("Failed to load books data");
                    loadingDialog.dismiss();
                }
            };

            // addValueEventListener keeps the listener attached, so loadBooks runs on the first
            // read and again on later changes until onDestroy removes it.
            dataRef.orderByChild("ibsort").addValueEventListener(dataListener);

        } catch (Exception e) {
            Log.e("MainActivityNew", "Error setting up Firebase listener", e);
            loadingDialog.dismiss();
            showToast("Error initializing data connection");
        }
    }

    private String getMapString(Map<String, Object> map, String key) {
        Object value = map.get(key);
        return value != null ? value.toString() : null;
    }

    /**
     * Converts the container width from pixels to dp for the adaptive banner. Before layout the
     * width is 0 and the screen width is used instead; for example, 1080 px at density 2.625 gives
     * 411 dp.
     */
    private AdSize buildAdSize() {
        DisplayMetrics outMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        float density = outMetrics.density;

        float adWidthPixels = adContainer.getWidth();
        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }
        int adWidth = (int) (adWidthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    private void loadBannerAd() {
        // Posting to the container defers the work until after layout, so getWidth in buildAdSize
        // can return the measured width.
        adContainer.post(() -> {
            try {

                adView = new AdView(this);

                // Randomly select between two ad unit IDs
                String adUnitId = new Random().nextBoolean() ?
                        getString(R.string.ban) :
                        getString(R.string.ban2);

                adView.setAdUnitId(adUnitId);
                adContainer.removeAllViews();
                adContainer.addView(adView);

                AdSize adSize = buildAdSize();
                adView.setAdSize(adSize);

                AdRequest adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);  // This loads the ad
            } catch (Exception e) {
                Log.e("MainActivityNew", "Error loading banner ad", e);
            }
        });
    }

    private void requestReview() {

        // Only asks Google Play for the review flow; Play decides whether the dialog actually
        // appears, and the completion of the launched flow is ignored.
        ReviewManager reviewManager = ReviewManagerFactory.create(this);

        // Prepare the in-app review flow
        reviewManager.requestReviewFlow().addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                // Successfully got ReviewInfo object
                ReviewInfo reviewInfo = task.getResult();


                Task<Void> flow = reviewManager.launchReviewFlow(this, reviewInfo);
                flow.addOnCompleteListener(task1 -> {
                });
            } else {
                // Review request failed
                Log.e("MainActivityNew", "In-app review request failed", task.getException());
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Initialize views first

        initViews();
        setupStatusBar();
        setupToolbar();
        registerPermissionLauncher();
        requestReview();
        loadBannerAd();
        checkStoragePermission();

    }

    @Override
    protected void onDestroy() {
        // Detaching the listener stops loadBooks from running against a destroyed activity.
        if (dataRef != null && dataListener != null) {
            dataRef.removeEventListener(dataListener);
        }
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }


    @Override
    protected void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
        // Clearing the text on every resume resets any search; the direct filter call shows all
        // items at once instead of after the debounce delay.
        searchInput.setText("");
        hideKeyboard();
        // Reset adapter to show all items
        if (adapter != null) {
            adapter.filter("");
        }
    }

}
