package unnamed;

public class RollerEndpoints {
    /** Roller endpoint: serves the remote ad configuration (AppConfig) of each app id. */
    public static final String DEFAULT = "https://ads.streamhost.example/roller/";
    /** Prefix of Movie.posterPath. */
    public static final String IMAGE_BASE_URL = "https://pv.streamhost.example/img/";
}
