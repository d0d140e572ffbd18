package data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Saved bookmarks. Columns in order: 0 id, 1 book title, 2 page, 3 the book's page list.
 */
public class BookmarkDatabase extends SQLiteOpenHelper {
    private static final String TABLE = "bookmarks";
    private SQLiteDatabase db;

    public BookmarkDatabase(Context context) {
        super(context, "bookmarks.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, page TEXT, ranges TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void open() {
        db = getWritableDatabase();
    }

    /**
     * Returns the new row id, or -1 when the insert fails.
     */
    public long insert(String title, String page, String ranges) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("page", page);
        values.put("ranges", ranges);
        return db.insert(TABLE, null, values);
    }

    public void delete(int id) {
        db.delete(TABLE, "_id = ?", new String[] {String.valueOf(id)});
    }

    /**
     * Every bookmark, in the order they were saved.
     */
    public Cursor query() {
        return db.query(TABLE, null, null, null, null, null, "_id");
    }
}
