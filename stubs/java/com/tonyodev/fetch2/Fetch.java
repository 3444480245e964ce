// Stand-in for the Fetch2 download manager library (the stock one does not fit the app's Download
// type): a small engine of the project's own. It downloads one file at a time for real over HTTP
// (HttpURLConnection, after Net.route) and resumes a paused file with a Range request. Every state
// change reaches its DownloadListeners on the main thread. After a completion or an error the next
// queued download starts through startNext(), which the app's DownloadManagerService calls.
package com.tonyodev.fetch2;

import android.os.Handler;
import android.os.Looper;

import com.android.utilities.Net;
import com.tonyodev.fetch2core.DownloadBlock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import unnamed.DownloadError;
import unnamed.DownloadListener;
import unnamed.DownloadStatus;

public class Fetch {
    private static Fetch instance;
    private final CopyOnWriteArrayList<DownloadListener> listeners = new CopyOnWriteArrayList<>();
    private final Map<Integer, Item> downloads = new LinkedHashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Item active;
    private int lastId;
    private long lastCreated;

    /**
     * Fetch2 builds its instance from a FetchConfiguration, whereas this stub takes no
     * configuration at all.
     */
    public static synchronized Fetch getInstance() {
        if (instance == null) instance = new Fetch();
        return instance;
    }

    /** A listener already added is not added twice. */
    public void addListener(DownloadListener listener) {
        listeners.addIfAbsent(listener);
    }

    /** Listeners are called on the main thread, as the library does by default. */
    private void each(Consumer<DownloadListener> call) {
        handler.post(() -> {
            for (DownloadListener l : listeners) call.accept(l);
        });
    }

    /**
     * Fetch2 delivers the downloads to a callback, whereas this stub returns a copied list right
     * away.
     */
    public synchronized List<Download> getDownloads() {
        return new ArrayList<>(downloads.values());
    }

    /**
     * Fetch2's enqueue reports the request or an error through callbacks, whereas this stub
     * returns the new Download directly.
     */
    public Download enqueue(Request request) {
        Item item;
        synchronized (this) {
            lastCreated = Math.max(System.currentTimeMillis(), lastCreated + 1);
            item = new Item(++lastId, request, lastCreated);
            downloads.put(item.id, item);
        }
        each(l -> l.onAdded(item));
        item.status = DownloadStatus.QUEUED;
        each(l -> l.onQueued(item, false));
        startNext();
        return item;
    }

    /** Starts the first queued download unless one is running. False when nothing is left. */
    public boolean startNext() {
        Item next = null;
        synchronized (this) {
            if (active != null) return true;
            for (Item item : downloads.values())
                if (item.status == DownloadStatus.QUEUED) {
                    next = item;
                    break;
                }
            if (next == null) return false;
            active = next;
        }
        final Item item = next;
        new Thread(() -> download(item), "download-" + item.id).start();
        return true;
    }

    public void pause(int id) {
        Item item;
        synchronized (this) {
            item = downloads.get(id);
            if (item == null) return;
            if (item == active) {
                item.stopAs = DownloadStatus.PAUSED;
                return;
            }
            if (item.status != DownloadStatus.QUEUED) return;
            item.status = DownloadStatus.PAUSED;
        }
        each(l -> l.onPaused(item));
    }

    public void resume(int id) {
        Item item;
        synchronized (this) {
            item = downloads.get(id);
            if (item == null || item.status != DownloadStatus.PAUSED) return;
            item.status = DownloadStatus.QUEUED;
        }
        each(l -> l.onResumed(item));
        startNext();
    }

    /** Removes the download from the list and deletes its file. */
    public void delete(int id) {
        Item item;
        synchronized (this) {
            item = downloads.remove(id);
            if (item == null) return;
            if (item == active) {
                item.stopAs = DownloadStatus.DELETED;
                return;
            }
        }
        finish(item, DownloadStatus.DELETED, null);
    }

    private void download(Item item) {
        Throwable error = null;
        HttpURLConnection connection = null;
        try {
            File file = new File(item.request.file);
            if (file.getParentFile() != null) file.getParentFile().mkdirs();
            // Only a download that already has bytes (a paused one) continues its file.
            long have = item.downloaded > 0 ? file.length() : 0;
            connection = (HttpURLConnection) new URL(Net.route(item.request.url)).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            if (have > 0) connection.setRequestProperty("Range", "bytes=" + have + "-");
            int code = connection.getResponseCode();
            if (code >= 400) throw new IOException("HTTP " + code + " " + item.request.url);
            boolean append = code == HttpURLConnection.HTTP_PARTIAL;
            item.downloaded = append ? have : 0;
            String length = connection.getHeaderField("Content-Length");
            item.total = length == null ? -1 : item.downloaded + Long.parseLong(length);
            item.status = DownloadStatus.DOWNLOADING;
            each(l -> l.onStarted(item, Collections.<DownloadBlock>emptyList(), 1));
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file, append)) {
                byte[] buffer = new byte[16384];
                long mark = System.currentTimeMillis(), markBytes = item.downloaded;
                int n;
                while (item.stopAs == null && (n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    item.downloaded += n;
                    long now = System.currentTimeMillis();
                    if (now - mark >= 1000) {
                        long speed = (item.downloaded - markBytes) * 1000 / (now - mark);
                        long eta = item.total < 0 || speed == 0 ? -1 : (item.total - item.downloaded) * 1000 / speed;
                        each(l -> l.onProgress(item, eta, speed));
                        mark = now;
                        markBytes = item.downloaded;
                    }
                }
            }
            if (item.stopAs == null && item.total >= 0 && item.downloaded < item.total)
                throw new IOException("Connection closed at " + item.downloaded + " of " + item.total + " bytes");
        } catch (Exception e) {
            error = e;
        } finally {
            if (connection != null) connection.disconnect();
        }
        synchronized (this) {
            active = null;
        }
        finish(item, item.stopAs != null ? item.stopAs : error != null ? DownloadStatus.FAILED : DownloadStatus.COMPLETED, error);
    }

    private void finish(Item item, DownloadStatus status, Throwable error) {
        item.status = status;
        item.stopAs = null;
        switch (status) {
            // Fetch2 moves on to the next queued download by itself, whereas here a completed or
            // failed download leaves the queue idle until startNext is called.
            case COMPLETED:
                item.total = item.downloaded;
                each(l -> l.onCompleted(item));
                break;
            case FAILED:
                each(l -> l.onError(item, DownloadError.ERROR_EXCEPTION, error));
                break;
            case PAUSED:
                each(l -> l.onPaused(item));
                startNext();
                break;
            default:
                new File(item.request.file).delete();
                each(l -> l.onDeleted(item));
                startNext();
        }
    }

    private static class Item implements Download {
        final int id;
        final Request request;
        final long created;
        volatile DownloadStatus status = DownloadStatus.ADDED;
        volatile DownloadStatus stopAs;
        volatile long downloaded;
        volatile long total = -1;

        Item(int id, Request request, long created) {
            this.id = id;
            this.request = request;
            this.created = created;
        }

        public int getId() { return id; }

        public String getFile() { return request.file; }

        public DownloadStatus getStatus() { return status; }

        public int getProgress() { return total < 1 ? -1 : (int) (downloaded * 100 / total); }

        public long getTotal() { return total; }

        public String getTag() { return request.tag; }

        public long getIdentifier() { return request.identifier; }

        public Request getRequest() { return request; }

        public long getCreated() { return created; }
    }
}
