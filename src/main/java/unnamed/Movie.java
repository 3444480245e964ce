package unnamed;

import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import java.util.List;

/** A movie or series, as the API sends it and as the local table movies stores it. */
public class Movie {
    public String id;
    public String title;
    public String subtitle;
    public String year;
    public String category;
    public String season;
    public String posterPath;
    public String imageUrl;
    public String rating;
    public String activityType;
    public String activityDate;
    public List<MovieServer> servers;

    public static Movie fromCursor(Cursor cursor) {
        Movie movie = new Movie();
        movie.id = column(cursor, "id");
        movie.title = column(cursor, "title");
        movie.subtitle = column(cursor, "subtitle");
        movie.year = column(cursor, "year");
        movie.category = column(cursor, "category");
        movie.season = column(cursor, "season");
        movie.posterPath = column(cursor, "posterPath");
        movie.imageUrl = column(cursor, "imageUrl");
        movie.rating = column(cursor, "rating");
        movie.activityType = column(cursor, "activityType");
        movie.activityDate = column(cursor, "activityDate");
        return movie;
    }

    /** The text of the named column of the cursor's row, null when the row has no such column. */
    static String column(Cursor cursor, String name) {
        int index = cursor.getColumnIndex(name);
        return index < 0 ? null : cursor.getString(index);
    }

    /** Shows prefix + category in the view (upper case if asked), or hides the view without a category. */
    public static void showCategory(TextView view, String prefix, String category, boolean upperCase) {
        view.setVisibility(TextUtils.isEmpty(category) ? View.GONE : View.VISIBLE);
        String text = prefix + (category == null ? "" : category);
        view.setText(upperCase ? text.toUpperCase() : text);
    }
}
