package unnamed;

import android.database.Cursor;

/** One link of a movie, as the API sends it and as the local table movies_links stores it. */
public class MovieServer {
    public String language;
    public String name;
    public String source;
    public String sourceUrl;
    public String quality;
    public String server;

    public static MovieServer fromCursor(Cursor cursor) {
        MovieServer server = new MovieServer();
        server.language = Movie.column(cursor, "language");
        server.name = Movie.column(cursor, "name");
        server.source = Movie.column(cursor, "source");
        server.sourceUrl = Movie.column(cursor, "sourceUrl");
        server.quality = Movie.column(cursor, "quality");
        server.server = Movie.column(cursor, "server");
        return server;
    }
}
