/*
 * Lazily created singleton SQLiteOpenHelper over movies.db. Schema version 1 is created once, and
 * onUpgrade is empty, so raising the version alone leaves existing tables unchanged. Callers read
 * with rawQuery and build literals with quote.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.android.utilities.AndroidUtilities;

/**
 * The app's local SQLite database: table movies (columns named as Movie's fields) and table
 * movies_links (MovieServer's fields plus id and movie_id).
 */
public class MovieDatabase extends SQLiteOpenHelper {
    private static MovieDatabase instance;

    private MovieDatabase(Context context) {
        super(context, "movies.db", null, 1);
    }

    /**
     * Synchronized so that two threads calling it first cannot create two helpers.
     */
    public static synchronized MovieDatabase getInstance() {
        if (instance == null) instance = new MovieDatabase(AndroidUtilities.context);
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE movies (id TEXT PRIMARY KEY, title TEXT, subtitle TEXT, year TEXT, category TEXT,"
                + " season TEXT, posterPath TEXT, imageUrl TEXT, activityType TEXT, activityDate TEXT, rating TEXT)");
        db.execSQL("CREATE TABLE movies_links (id INTEGER PRIMARY KEY, movie_id TEXT, language TEXT, name TEXT,"
                + " source TEXT, sourceUrl TEXT, quality TEXT, server TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public Cursor rawQuery(String sql, String[] args) {
        // Each call goes through getReadableDatabase, and the caller owns the returned Cursor and
        // must close it.
        return getReadableDatabase().rawQuery(sql, args);
    }

    /** The value as an SQL string literal. */
    public static String quote(String value) {
        // Wraps the value in single quotes and doubles inner quotes, so O'Neil becomes 'O''Neil'.
        return DatabaseUtils.sqlEscapeString(value);
    }
}
