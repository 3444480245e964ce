package unnamed;

/**
 * The API's sharing message. A positive statusCode means it is to be shown.
 */
public class SharingMessage {
    public int statusCode;
    public String title;
    public String message;
}
