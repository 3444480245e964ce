/*
 * Turns the download library's lifecycle callbacks into one progress notification per download and
 * also posts matching events through EventDispatcher. Most callbacks go through
 * refreshNotification, which has no ETA or speed, while onProgress passes real values into
 * showNotification. showNotification needs two things per key: a Movie, looked up first from the
 * local database and otherwise from AccountStatus, and a builder carrying the icon, poster and tap
 * intent. Each of these is created inside Threads.run and then triggers the notification. Both are
 * cached in the shared maps, with a null placeholder while pending. fillNotification then writes
 * the text, progress and action button, and either posts or cancels the notification under an id
 * taken from the download's creation time.
 */
package mx.obbevo.downloadmanager;

import android.app.PendingIntent;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.android.utilities.AndroidUtilities;
import com.android.utilities.Application;
import com.android.utilities.Files;
import com.android.utilities.Intents;
import com.android.utilities.Logs;
import com.android.utilities.Preferences;
import com.android.utilities.Strings;
import com.android.utilities.Threads;
import com.tonyodev.fetch2.Download;
import com.tonyodev.fetch2core.DownloadBlock;

import java.util.HashMap;
import java.util.List;

import mx.obbevo.R;
import mx.obbevo.activities.DownloadManagerActivity;

import unnamed.NotificationChannels;
import unnamed.ImageLoader;
import unnamed.ImageOptions;
import unnamed.AccountStatus;
import unnamed.CacheStrategy;
import unnamed.DownloadError;
import unnamed.DownloadListener;
import unnamed.DownloadStatus;
import unnamed.ErrorReport;
import unnamed.EventDispatcher;
import unnamed.MovieServer;
import unnamed.Movie;
import unnamed.MovieDatabase;
import unnamed.RollerEndpoints;
import unnamed.SupportInfo;

public class DownloadNotifier implements DownloadListener {
    /**
     * Shared instance, created lazily by getInstance.
     */
    public static DownloadNotifier instance;
    /**
     * When false, showNotification does nothing, but events are still posted.
     */
    public boolean notificationsEnabled;
    public NotificationManagerCompat notificationManager = NotificationManagerCompat.from(AndroidUtilities.context);
    /**
     * Keyed by buildMovieKey; a null value means the lookup for that key is still running.
     */
    public HashMap<String, Movie> movies = new HashMap<>();
    /**
     * Same keys as movies; a null value means the builder is still being created, and a stored
     * builder is reused for every later update.
     */
    public HashMap<String, NotificationCompat.Builder> notificationBuilders = new HashMap<>();

    /**
     * The preference (default true) is read again on every call, so a changed setting applies from
     * the next call onward.
     */
    public static DownloadNotifier getInstance() {
        if (DownloadNotifier.instance == null) DownloadNotifier.instance = new DownloadNotifier();
        DownloadNotifier.instance.notificationsEnabled = Preferences.readSharedPreference("download_manager_enable_notifications", true);
        return DownloadNotifier.instance;
    }

    /**
     * An ETA of -1 and a speed of 0 make fillNotification leave out the ETA line and the speed
     * suffix; only onProgress supplies real values.
     */
    private void refreshNotification(Download download) {
        this.showNotification(download, -1, 0);
    }

    /**
     * The maps are kept, so a later event for the same key reposts the notification with the
     * cached builder.
     */
    public void cancelAll() {
        // Each notification is posted under the id fillNotification gives it, its builder's "when".
        for (NotificationCompat.Builder builder : notificationBuilders.values())
            if (builder != null) this.notificationManager.cancel((int) builder.build().when);
    }

    @Override
    public void onCompleted(@NonNull Download download) {
        // Asks the platform media scanner to index the finished file.
        MediaScannerConnection.scanFile(AndroidUtilities.context, new String[]{download.getFile()}, null, null);
        this.refreshNotification(download);
        Intents.startService(DownloadManagerService.class);
        // The string event carries only the download id, while DownloadEvent carries the download
        // and the callback name; each callback below posts one or both of them.
        EventDispatcher.getInstance().post("UpdateDownload_" + download.getId());
        EventDispatcher.getInstance().post(new DownloadEvent(download, "onCompleted"));

    }

    @Override
    public void onWaitingNetwork(@NonNull Download download) {
        this.refreshNotification(download);
        EventDispatcher.getInstance().post(new DownloadEvent(download, "onWaitingNetwork"));
    }

    @Override
    public void onRefreshed(@NonNull Download download) {
        this.refreshNotification(download);
        EventDispatcher.getInstance().post("UpdateDownload_" + download.getId());
    }

    @Override
    public void onResumed(@NonNull Download download) {
        this.refreshNotification(download);
        EventDispatcher.getInstance().post("UpdateDownload_" + download.getId());
        EventDispatcher.getInstance().post(new DownloadEvent(download, "onResumed"));
    }

    @Override
    public void onDeleted(@NonNull Download download) {
        this.refreshNotification(download);
        EventDispatcher.getInstance().post("UpdateDownload_" + download.getId());
        EventDispatcher.getInstance().post(new DownloadEvent(download, "onDeleted"));
    }

    @Override
    public void onPaused(@NonNull Download download) {
        this.refreshNotification(download);
        EventDispatcher.getInstance().post("UpdateDownload_" + download.getId());
        EventDispatcher.getInstance().post(new DownloadEvent(download, "onPaused"));
    }

    /**
     * Example: tag "42" and identifier 7 give "movie_42_7", so two links of the same movie get
     * separate entries.
     */
    private String buildMovieKey(String id, long identifier) {
        return "movie_" + id + "_" + identifier;
    }

    /**
     * The label is both the button text and the "action" extra sent to
     * DownloadManagerStatusControlService; any other status returns an empty string, and then no
     * button is added.
     */
    private String actionLabel(DownloadStatus status) {

        String actionName;

        switch (status) {
            case PAUSED:
                actionName = "Reanudar";
                break;
            case DOWNLOADING:
                actionName = "Pausar";
                break;
            default:
                actionName = "";
        }
        return actionName;
    }

    private void fillNotification(NotificationCompat.Builder builder, Movie movie, Download download, long eta, long downloadedBytesPerSecond) {

        try {


            // Downloads that have not started yet have no usable progress, so their bar is
            // indeterminate and the notification stays ongoing.
            boolean isIndeterminate = download.getStatus() == DownloadStatus.NONE || download.getStatus() == DownloadStatus.ADDED || download.getStatus() == DownloadStatus.QUEUED;

            builder.setOngoing(download.getStatus() == DownloadStatus.DOWNLOADING || isIndeterminate);
            // The creation time also becomes the notification id (see notificationId below), and
            // cancelAll reads it back from "when".
            builder.setWhen(download.getCreated());


            // The maximum is 100 because getProgress is a percentage.
            builder.setProgress(100, download.getProgress(), isIndeterminate);
            builder.setContentTitle(movie.title);


            builder.setPriority(NotificationCompat.PRIORITY_LOW);

            builder.setCategory(NotificationCompat.CATEGORY_PROGRESS);
            builder.setGroup("download_manager");
            builder.setOnlyAlertOnce(true);
            // A hash of the file path gives each download a fixed sort position within the group.
            builder.setSortKey(Strings.md5(download.getFile()));
            builder.setWhen(download.getCreated());

            // The text is built line by line: the status, the subtitle (quality and server), then
            // the progress with optional size and speed, then the ETA.
            String text = this.statusText(download.getStatus()) + "\n" + movie.subtitle;

            // A progress of -1 is shown as 0 here, but the progress line is only appended when
            // progress is above -1.
            String progressText = AndroidUtilities.context.getString(R.string.percent_progress, download.getProgress() > -1 ? download.getProgress() : 0);

            // A total of -1 means the size is unknown, so the "de <size>" part is left out.
            if (download.getTotal() > -1)
                progressText += " de " + Files.humanReadableByteCount(download.getTotal(), true);
            String etaText;

            // The ETA line appears only while the download is actually running.
            if (eta > -1 && download.getStatus() == DownloadStatus.DOWNLOADING) {
                etaText = DownloadUtils.formatEta(eta);
            } else {
                etaText = "";
            }


            // The speed suffix appears only for a positive rate, which only onProgress can supply.
            String downloadSpeedText = (downloadedBytesPerSecond > 0) ? " - " + DownloadUtils.formatSpeed(downloadedBytesPerSecond) : "";


            if (download.getProgress() > -1) {
                text += "\n" + progressText + downloadSpeedText;
            }
            if (!Strings.isNull(etaText)) {
                text += "\n" + etaText;
            }

            builder.setStyle(new NotificationCompat.BigTextStyle().bigText(text));
            // The cast keeps the low 32 bits of the creation time, so the same download maps to
            // the same id each time and notify replaces the earlier notification.
            int notificationId = (int) download.getCreated();


            // Only completed downloads are allowed to be bridged to other devices.
            builder.setLocalOnly(download.getStatus() != DownloadStatus.COMPLETED);
            String actionName = this.actionLabel(download.getStatus());
            // The builder is reused across updates, so old action buttons are removed first;
            // without this, buttons would pile up.
            builder.mActions.clear();
            if (!Strings.isNull(actionName)) {

                Intent intent = new Intent(AndroidUtilities.context, DownloadManagerStatusControlService.class);
                intent.putExtra("action", actionName);
                intent.putExtra("download_id", download.getId());
                // Using the current time as request code gives each call its own PendingIntent
                // instead of updating a shared one.
                PendingIntent pendingIntent = PendingIntent.getService(AndroidUtilities.context, (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT);

                // The action exists only for PAUSED and DOWNLOADING, so the play icon here always
                // goes with the resume label.
                int actionIcon = download.getStatus() == DownloadStatus.DOWNLOADING ? R.drawable.ic_notif_pause : R.drawable.ic_notif_play;

                builder.addAction(new NotificationCompat.Action(actionIcon, actionName, pendingIntent));
            }

            // Removed, deleted and cancelled downloads lose their notification; every other status
            // posts or replaces it.
            if (download.getStatus() == DownloadStatus.REMOVED || download.getStatus() == DownloadStatus.DELETED || download.getStatus() == DownloadStatus.CANCELLED) {
                this.notificationManager.cancel(notificationId);
            } else {
                this.notificationManager.notify(notificationId, builder.build());
            }

        } catch (Exception e) {
            // Any failure is only printed, and the earlier notification stays as it was.
            e.printStackTrace();
        }


    }

    /**
     * Statuses not listed here, such as NONE, ADDED or QUEUED, show a waiting text; it mentions
     * Wi-Fi when the mobile-network preference (default true) is off.
     */
    private String statusText(DownloadStatus status) {

        String statusText = "";
        switch (status) {
            case PAUSED:
                statusText = Application.getString(R.string.download_paused);
                break;
            case DOWNLOADING:
                statusText = Application.getString(R.string.downloading_text);
                break;
            case COMPLETED:
                statusText = Application.getString(R.string.download_ok_notification);
                break;
            case FAILED:
                statusText = Application.getString(R.string.download_ko_notification);
                break;
            default:
                boolean enableMobileNetwork = Preferences.readSharedPreference("download_manager_enable_mobile_network", true);
                statusText = enableMobileNetwork ? Application.getString(R.string.waiting) : Application.getString(R.string.waiting_for_wifi);
        }

        return statusText;
    }

    /**
     * Each event moves a key one stage forward: the first event starts the movie lookup, the next
     * one creates the builder, and later events refill the builder that is already stored.
     */
    private void showNotification(Download download, long eta, long downloadedBytesPerSecond) {


        if (this.notificationsEnabled) {
            // The key combines the movie tag and the link identifier, the same inputs the database
            // lookup uses.
            String key = this.buildMovieKey(download.getTag(), download.getIdentifier());


            // A null placeholder marks the lookup as in progress. Calls made while it is null show
            // nothing, so duplicate lookups are not started. The builder below has one too.
            if (!this.movies.containsKey(key)) {
                // Movie details are loaded once in the background, then the notification is shown again
                this.movies.put(key, null);
                // When the lookup succeeds, the movie is stored and showNotification is called
                // again, which then takes the else branch below.
                Threads.run(() -> {
                    Cursor cursor = null;
                    try {
                        MovieDatabase db = MovieDatabase.getInstance();
                        // Only the first row is read, so with duplicate ids the ordering decides
                        // which one is used.
                        String sql = "SELECT * FROM movies WHERE id = ? ORDER BY id DESC";
                        cursor = db.rawQuery(sql, new String[]{download.getTag()});
                        if (cursor != null) {
                            Movie movie;
                            if (cursor.getCount() > 0) {
                                cursor.moveToNext();
                                movie = Movie.fromCursor(cursor);
                            } else {
                                // No local row means the movie is fetched through AccountStatus,
                                // using the app's language string.
                                movie = AccountStatus.fetchMovie(download.getTag(), Application.getString(R.string.lang));

                            }
                            cursor.close();

                            // The link row supplies the subtitle; when several rows match, the
                            // last one read sets it.
                            sql = "SELECT * FROM movies_links WHERE id = " + download.getIdentifier() + " AND movie_id=" + MovieDatabase.quote(movie.id) + " ORDER BY id DESC";
                            cursor = db.rawQuery(sql, null);
                            if (cursor != null) {
                                if (cursor.getCount() > 0) {
                                    while (cursor.moveToNext()) {
                                        MovieServer link = MovieServer.fromCursor(cursor);
                                        movie.subtitle = link.quality + "  " + link.server;
                                    }

                                }
                                cursor.close();
                            }

                            this.movies.put(key, movie);
                            this.showNotification(download, eta, downloadedBytesPerSecond);
                        }
                    } catch (Exception ignore) {
                        if (cursor != null) cursor.close();
                        // A failed lookup drops the placeholder, so the next event tries again.
                        this.movies.remove(key);
                    }
                });


            } else {


                // A null movie means the lookup is still pending, so this event shows nothing.
                Movie movie = this.movies.get(key);

                if (movie != null) {
                    if (!this.notificationBuilders.containsKey(key)) {
                        this.notificationBuilders.put(key, null);

                        // The builder is created inside Threads.run because loading the poster
                        // below waits on get().
                        Threads.run(() -> {
                            try {
                                NotificationCompat.Builder builder = new NotificationCompat.Builder(AndroidUtilities.context, NotificationChannels.DOWNLOADS.getId());

                                // Lollipop and later use a different small-icon drawable from
                                // older versions.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    builder.setSmallIcon(R.drawable.ic_file_download_white_24dp);
                                } else {
                                    builder.setSmallIcon(R.drawable.downloading_icon);
                                }

                                try {

                                    // The poster is requested at 150x150; if loading fails or runs
                                    // out of memory, the notification is simply posted without a
                                    // large icon.
                                    Bitmap bitmap = ImageLoader.with(AndroidUtilities.context).asBitmap().apply((new ImageOptions()).cacheStrategy(CacheStrategy.ALL).build()).load(RollerEndpoints.IMAGE_BASE_URL + movie.posterPath).override(150, 150).get();

                                    builder.setLargeIcon(bitmap);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                } catch (OutOfMemoryError e) {
                                    e.printStackTrace();
                                }

                                // This is a default only; fillNotification sets it again on every
                                // update based on the status.
                                builder.setLocalOnly(true);

                                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {

                                    builder.setVibrate(new long[]{0});
                                }
                                Intent intent = new Intent(AndroidUtilities.context, DownloadManagerActivity.class);
                                // Tapping any download notification opens DownloadManagerActivity;
                                // the fixed request code 15 makes them all share one
                                // PendingIntent.
                                builder.setContentIntent(PendingIntent.getActivity(AndroidUtilities.context, 15, intent, PendingIntent.FLAG_UPDATE_CURRENT));


                                // The builder is stored before the first fill so that events
                                // arriving later can take the refill path.
                                this.notificationBuilders.put(key, builder);
                                this.fillNotification(builder, movie, download, eta, downloadedBytesPerSecond);
                            } catch (Exception e) {
                                e.printStackTrace();
                                // Dropping the placeholder lets the next event try to create the
                                // builder again.
                                this.notificationBuilders.remove(key);
                            }
                        });
                    } else if (this.notificationBuilders.get(key) != null) {
                        this.fillNotification(this.notificationBuilders.get(key), movie, download, eta, downloadedBytesPerSecond);
                    }
                }
            }

        }
    }

    @Override
    public void onProgress(@NonNull Download download, long eta, long downloadedBytesPerSecond) {
        this.showNotification(download, eta, downloadedBytesPerSecond);
        EventDispatcher.getInstance().post(new DownloadEvent(download, "onProgress", eta, downloadedBytesPerSecond));
    }

    @Override
    public void onUpdated(@NonNull Download download) {
        this.refreshNotification(download);
        EventDispatcher.getInstance().post("UpdateDownload_" + download.getId());
    }

    @Override
    public void onAdded(@NonNull Download download) {
        // No notification is touched here; only the two events are posted.
        EventDispatcher.getInstance().post("UpdateDownload_" + download.getId());
        EventDispatcher.getInstance().post(new DownloadEvent(download, "onAdded"));
    }

    @Override
    public void onQueued(@NonNull Download download, boolean waitingOnNetwork) {
        this.refreshNotification(download);
        EventDispatcher.getInstance().post("UpdateDownload_" + download.getId());
        EventDispatcher.getInstance().post(new DownloadEvent(download, "onQueued"));
    }

    @Override
    public void onError(@NonNull Download download, @NonNull DownloadError error, @Nullable Throwable throwable) {
        // The notification is refreshed first, so it shows the failed text before the error is
        // logged and reported.
        this.refreshNotification(download);

        Intents.startService(DownloadManagerService.class);


        EventDispatcher.getInstance().post("UpdateDownload_" + download.getId());
        EventDispatcher.getInstance().post(new DownloadEvent(download, "onError"));

        Logs.logException(throwable);

        ErrorReport errorReport = new ErrorReport();
        // The report is keyed by the request's identifier, which is the same value that
        // buildMovieKey uses as the link id.
        errorReport.id = String.valueOf(download.getRequest().getIdentifier());
        errorReport.source = "Download Manager";
        SupportInfo.report(errorReport);
    }

    @Override
    public void onStarted(@NonNull Download download, @NonNull List<? extends DownloadBlock> downloadBlocks, int totalBlocks) {
        this.refreshNotification(download);
        EventDispatcher.getInstance().post(new DownloadEvent(download, "onStarted"));
    }


    /**
     * Per-block progress is ignored; onProgress already covers the overall progress.
     */
    @Override
    public void onBlockUpdated(@NonNull Download download, @NonNull DownloadBlock downloadBlock, int totalBlocks) {

    }
}
