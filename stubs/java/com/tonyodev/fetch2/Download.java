// Stand-in for the Fetch2 library's Download record, as the app calls it: getStatus() gives
// unnamed.DownloadStatus and getCreated() the time the download was created. Served by the stand-in engine Fetch.
package com.tonyodev.fetch2;

import unnamed.DownloadStatus;

public interface Download {
    int getId();

    String getFile();

    DownloadStatus getStatus();

    /** 0 to 100, or -1 while the size is unknown. */
    int getProgress();

    /** The size in bytes, or -1 while unknown. */
    long getTotal();

    String getTag();

    long getIdentifier();

    Request getRequest();

    /** When the download was created (ms); unique per download. */
    long getCreated();
}
