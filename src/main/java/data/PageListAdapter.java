/*
 * Feeds a grid with one cell per PageEntry. getView reuses or inflates a cell and hands the page
 * URL to ImageLoader, which reads the kept file or downloads it in the background. It also wires a
 * tap that opens BookViewerActivity. The viewer receives the cell's list index, not the entry's
 * sort value.
 */
package data;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.velvonia.islamicbooks.R;
import com.velvonia.islamicbooks.bookviewer.BookViewerActivity;

import imageloader.ImageLoader;

import java.util.List;

/**
 * The page grid of one book. Each cell shows its page's image; a tap opens the viewer at that
 * page.
 */
public class PageListAdapter extends BaseAdapter
        implements ImageLoader.ImageLoadingListener, ImageLoader.ImageLoadingProgressListener {
    private final Context context;
    private final List<PageEntry> pages;
    private final ImageLoader imageLoader;

    /**
     * The raw List is stored without copying, and every element must be a PageEntry or the read in
     * getView fails on the cast.
     */
    public PageListAdapter(Context context, List pages) {
        this.context = context;
        this.pages = pages;
        this.imageLoader = new ImageLoader(context);
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public Object getItem(int position) {
        return pages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.page_item, parent, false);
        }
        PageEntry page = pages.get(position);
        // The adapter passes itself as both listeners because displayImage calls them without a
        // null check, so the empty callbacks below are still required.
        imageLoader.displayImage(page.getUrl(), (ImageView) view, null, this, this);
        view.setOnClickListener(v -> {
            Intent intent = new Intent(context, BookViewerActivity.class);
            // "id" carries the zero-based list position, and "name" the title of the book this
            // page belongs to.
            intent.putExtra("id", position);
            intent.putExtra("name", page.getBookTitle());
            context.startActivity(intent);
        });
        return view;
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, String failReason) {
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
    }

    @Override
    public void onProgressUpdate(String imageUri, View view, int current, int total) {
    }
}
