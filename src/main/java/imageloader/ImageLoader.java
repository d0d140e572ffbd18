package imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.velvonia.islamicbooks.IslamicBooksApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads an image from an http, https or file URL into an ImageView. Each image is kept as a file
 * in IslamicBooksApplication.storageDir and read from there on the next request. Reading happens
 * on a background thread; the listeners and the view are called on the main thread.
 */
public class ImageLoader {
    private static final ExecutorService executor = Executors.newFixedThreadPool(2);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface ImageLoadingListener {
        void onLoadingStarted(String imageUri, View view);

        void onLoadingFailed(String imageUri, View view, String failReason);

        void onLoadingComplete(String imageUri, View view, Bitmap loadedImage);
    }

    public interface ImageLoadingProgressListener {
        void onProgressUpdate(String imageUri, View view, int current, int total);
    }

    public ImageLoader(Context context) {
    }

    public void displayImage(String uri, ImageView imageView, BitmapFactory.Options options,
                             ImageLoadingListener listener, ImageLoadingProgressListener progressListener) {
        String url = uri.trim();
        // A recycled view shows only the image last asked for it.
        imageView.setTag(url);
        listener.onLoadingStarted(uri, imageView);
        executor.execute(() -> {
            try {
                File file = new File(IslamicBooksApplication.storageDir, UUID.nameUUIDFromBytes(url.getBytes()).toString());
                if (!file.exists()) {
                    download(uri, file, imageView, progressListener);
                }
                Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
                if (bitmap == null) {
                    throw new IOException("Not an image: " + url);
                }
                mainHandler.post(() -> {
                    if (url.equals(imageView.getTag())) {
                        imageView.setImageBitmap(bitmap);
                    }
                    listener.onLoadingComplete(uri, imageView, bitmap);
                });
            } catch (Exception e) {
                mainHandler.post(() -> listener.onLoadingFailed(uri, imageView, e.toString()));
            }
        });
    }

    /**
     * Writes to a temporary file of its own first, so neither a failed download nor two at once
     * for the same image leave a broken kept file.
     */
    private void download(String uri, File file, ImageView imageView,
                          ImageLoadingProgressListener progressListener) throws IOException {
        URLConnection connection = new URL(uri.trim()).openConnection();
        int total = connection.getContentLength();
        File partial = File.createTempFile("download", ".part", file.getParentFile());
        try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(partial)) {
            byte[] buffer = new byte[8192];
            int current = 0;
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
                int done = current += n;
                mainHandler.post(() -> progressListener.onProgressUpdate(uri, imageView, done, total));
            }
        }
        if (!partial.renameTo(file)) {
            throw new IOException("Cannot keep " + file);
        }
    }
}
