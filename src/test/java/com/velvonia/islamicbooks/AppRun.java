package com.velvonia.islamicbooks;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.velvonia.islamicbooks.home.MainDashboard;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The one way the tests start the app: from its launcher, on the sample database in stubs/, each
 * next screen made from the intent that the screen before it started.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppRun {
    @Before
    public void useSampleDatabase() {
        System.setProperty("firebase.database.file", "stubs/sample/database.json");
        // FileProvider keeps its roots in a static cache, which would hold an earlier test's folders.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    /** Reads the database from this JSON text instead of the sample. */
    static void useDatabase(String json) throws IOException {
        Path file = Files.createTempFile("database", ".json");
        file.toFile().deleteOnExit();
        Files.writeString(file, json);
        System.setProperty("firebase.database.file", file.toString());
    }

    static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
    }

    static <T extends Activity> T start(Class<T> screen) {
        return start(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    static <T extends Activity> T start(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    /** Opens the screen that {@code from} started last. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return start((Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
    }

    static <T extends Activity> T click(Activity on, int id) throws Exception {
        on.findViewById(id).performClick();
        idle();
        return next(on);
    }

    /** The dashboard, then the book list with the storage permission granted. */
    static Activity bookList() throws Exception {
        grantStorage();
        return click(start(MainDashboard.class), R.id.cardBooks);
    }

    /** Taps the book at this place of the list and opens its pages screen. */
    static GmActivity2 openBook(Activity list, int position) throws Exception {
        RecyclerView grid = list.findViewById(R.id.book_grid);
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        return next(list);
    }

    /** Taps the cell at this position of a grid or list, as laid out by its adapter. */
    static void tap(AdapterView<?> view, int position) {
        Adapter adapter = view.getAdapter();
        adapter.getView(position, null, view).performClick();
        idle();
    }

    /** Runs what is due on the main looper, and the next frame's layout. */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** Runs the main looper until the condition holds, while background loads go on. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }

    static String toast() {
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    static boolean hidden(View view) {
        return view.getVisibility() == View.GONE;
    }
}
