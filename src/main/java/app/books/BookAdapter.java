/*
 * Shows a list of books as rows with a cover image, a progress bar and a title, and keeps a
 * filtered view of them for title searches. The adapter holds two lists: originalItems, its own
 * copy of every book, and displayedItems, the rows RecyclerView actually draws. filter rebuilds
 * displayedItems from originalItems, while setItems replaces both. Binding hands each row's image
 * URL to ImageLoader, whose callbacks drive that row's progress bar, and a click starts
 * GmActivity2 with the row's data.
 */
package app.books;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.velvonia.islamicbooks.GmActivity2;
import com.velvonia.islamicbooks.R;

import app.model.BookItem;

import imageloader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class BookAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * Full book list owned by the adapter; filter only reads it, so clearing a search can restore
     * every row.
     */
    List<BookItem> originalItems;
    /**
     * Rows currently shown; getItemCount and bindView read only this list, and after the
     * constructor it is the caller's own list, so filter and setItems change that list too.
     */
    List<BookItem> displayedItems;



   private ImageLoader imageLoader;

   public void filter(String query) {
        displayedItems.clear();
        if (query.isEmpty()) {
            displayedItems.addAll(originalItems);
        } else {
            // The query is lowercased and trimmed only here, so a query of spaces matches every
            // book with a non-null title, while an empty query also keeps books whose title is
            // null.
            String filterText = query.toLowerCase().trim();
            for (BookItem item : originalItems) {
                if (item.getTitle() != null &&
                        item.getTitle().toLowerCase().contains(filterText)) {
                    displayedItems.add(item);
                }
            }
        }
        notifyDataSetChanged();
    }
    public BookAdapter(Context context, List<BookItem> items) {
        this.context = context;
        this.originalItems = new ArrayList<>(items);
        this.displayedItems = items;
        this.imageLoader = new ImageLoader(context);
    }

    public static class BookViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView titleView;
        ProgressBar progressBar;

        public BookViewHolder(View view) {
            super(view);
            imageView = view.findViewById(R.id.imageView1);
            titleView = view.findViewById(R.id.textView1);
            progressBar = view.findViewById(R.id.progressBar);
        }
    }
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder makes every holder as a BookViewHolder.
        bindView((BookAdapter.BookViewHolder)holder,position);

    }
    @NonNull
    @Override
    public BookViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_layout, parent, false);
        return new BookViewHolder(view);
    }
    public void setItems(List<BookItem> items) {
        this.originalItems.clear();
        this.originalItems.addAll(items);
        this.displayedItems.clear();
        this.displayedItems.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return displayedItems.size();
    }
    public void bindView(final BookAdapter.BookViewHolder holder, int position) {
        BookItem item = displayedItems.get(position);


        this.imageLoader = new ImageLoader(this.context);

 this.imageLoader.displayImage(item.getImageUrl(), holder.imageView, null, new ImageLoader.ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                holder.progressBar.setProgress(0);
                holder.progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, String reason) {
                holder.progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                holder.progressBar.setVisibility(View.GONE);
            }
        }, new ImageLoader.ImageLoadingProgressListener() {
            @Override
            public void onProgressUpdate(String imageUri, View view, int current, int total) {
                // Skips updates when the total is unknown, avoiding division by zero; for current
                // 1536 of total 4096 the value is 37.5, which rounds to 38.
                if (total > 0) {
                    float progress = (current * 100.0f) / total;
                    int progressInt = Math.round(progress); // تقريب صحيح
                    holder.progressBar.setProgress(progressInt);
                    Log.d("YourAdapter", "Progress: " + progressInt + "% (" + current + "/" + total + ")");
                    System.out.println("DevPro2: " + total+" (Current: "+current+", Progress: "+progressInt+"%)");
                }
            }
        });
        holder.titleView.setText(item.getTitle());

        holder.itemView.setOnClickListener(view -> {
            Intent intent = new Intent(context, GmActivity2.class);
            // The title is sent under the "iburl" key and the image URL under "ids".
            intent.putExtra("iburl", item.getTitle());
            intent.putExtra("ids", item.getImageUrl());
            // The position is read when the row is clicked, not when it was bound, so it follows
            // later changes to the list.
            intent.putExtra("id", holder.getAdapterPosition());
            System.out.println("DevSize3 : "+item.getTitle());
            context.startActivity(intent);
        });
    }
}
