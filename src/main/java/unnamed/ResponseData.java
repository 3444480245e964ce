/*
 * Pairs a priority and a header list with a status code and an optional body stream, all kept in
 * final fields behind getters.
 */
package unnamed;

import java.io.InputStream;
import java.util.Collections;
import java.util.List;

/**
 * Holds two int values, a header list and an optional input stream.
 */
public final class ResponseData {
    public final InputStream stream;
    public final int statusCode;
    public final int priority;
    public final List<Header> headers;

    public ResponseData(int priority, List<Header> headers) {
        // This form sets the status code to -1 and leaves the stream null.
        this(priority, headers, -1, null);
    }

    public ResponseData(int priority, List<Header> headers, int statusCode, InputStream stream) {
        this.priority = priority;
        this.headers = headers;
        this.statusCode = statusCode;
        this.stream = stream;
    }

    public final InputStream getStream() {
        return stream;
    }

    public final int getStatusCode() {
        return statusCode;
    }


    public final List<Header> getHeaders() {
        // Returns a read-only view over the stored list, so changes made through the original list
        // still show. A null list makes this throw NullPointerException.
        return Collections.unmodifiableList(headers);
    }

    public final int getPriority() {
        return priority;
    }
}
