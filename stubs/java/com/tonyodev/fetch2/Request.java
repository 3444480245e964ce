// Stand-in for the Fetch2 library's Request: what to download (url), where to (file path), and the
// caller's tag and identifier. Used by the stand-in engine Fetch.
package com.tonyodev.fetch2;

public class Request {
    public final String url;
    public final String file;
    public final String tag;
    public final long identifier;

    public Request(String url, String file, String tag, long identifier) {
        this.url = url;
        this.file = file;
        this.tag = tag;
        this.identifier = identifier;
    }

    public long getIdentifier() {
        return identifier;
    }
}
