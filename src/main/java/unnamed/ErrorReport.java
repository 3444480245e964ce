package unnamed;

/**
 * One error sent to support: what failed (id) and where (source).
 */
public class ErrorReport {
    public String id;
    public String source;
}
