/*
 * Binds each bookmark title to a row with a delete button, and makes the row itself open
 * BimageActivity. A delete tap goes to the registered ActionListener with the row's position and
 * id. A row tap copies that row's page data into static fields before starting the activity,
 * because the Intent carries no extras.
 */
package com.velvonia.islamicbooks;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Adapter for bookmark rows. A row's position also indexes BookMark.bookmarkIds, bookPages and
 * pageNumbers, so those arrays must follow the item list's order and be at least as long.
 */
public class BookmarkAdapter extends ArrayAdapter {

    private ArrayList items;
    private Context context;
    /**
     * These are static so the row-tap values outlive this adapter; each row tap overwrites all
     * four.
     */
    public static String selectedTitle;
    public static String [] pageRanges;
    public static int startPage;
    public static int selectedPosition;


    public BookmarkAdapter(Context context, ArrayList items) {
        super(context, R.layout.item_bookmark, items);
        this.items = items;
        this.context = context;

    }

    public interface ActionListener {
        void onAction(int position, int bookmarkId, String bookmarkText);
    }

    ActionListener listener;

    public void setListener(ActionListener actionListener) {
        this.listener = actionListener;
    }

    public class ViewHolder {
        TextView titleView;
        Button actionButton;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        final ViewHolder holder;
        // The holder stored in a recycled view's tag is reused, so findViewById runs only when a
        // row is first inflated.
        if (view == null) {
            view = LayoutInflater.from(this.context).inflate(R.layout.item_bookmark, null);
            holder = new ViewHolder();
            holder.titleView = view.findViewById(R.id.text);
            holder.actionButton = view.findViewById(R.id.deleteButton);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        final String title = (String) getItem(position);
        final int bookmarkId = BookMark.bookmarkIds[position];
        holder.titleView.setText(title);
        // Both listeners are set again on every bind, so a recycled view never keeps the position
        // and id of the row it showed before.
        holder.actionButton.setOnClickListener(new View.OnClickListener() {
            @Override  
            public void onClick(View v) {
                if (BookmarkAdapter.this.listener != null) {
                    BookmarkAdapter.this.listener.onAction(position, bookmarkId,title);
                    // Nothing happens when no listener is set; otherwise the list redraws after
                    // the listener has had its chance to change the items.
                    BookmarkAdapter.this.notifyDataSetChanged();
                }
            }
        });
        view.setOnClickListener(new View.OnClickListener() {
            @Override  
            public void onClick(View v) {
pageRanges = BookMark.bookPages[position].split(",");

                startPage = Integer.parseInt(BookMark.pageNumbers[position]);
                selectedPosition = position;
                // Cuts from the first "Page" to the end of the title, so "Book Page 5" becomes
                // "Book ".
                selectedTitle = ((String)BookmarkAdapter.this.getItem(position)).replaceAll("Page.*", "");
                Intent intent = new Intent(context, BimageActivity.class);
                context.startActivity(intent);

            }
        });
        return view;

    }


}
