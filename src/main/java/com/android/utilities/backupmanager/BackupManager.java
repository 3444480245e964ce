/*
 * Zips a directory tree into one archive and unpacks such an archive into another directory, each
 * on a new background thread. Creating walks the tree recursively and names each entry by its path
 * below the zipped root; restoring appends those names to the target directory, so archives made
 * here restore into the same layout. When the work ends, a result is posted to the UI thread and
 * passed to an optional listener as success, or as failure with the caught exception.
 */
package com.android.utilities.backupmanager;

import com.android.utilities.Logs;
import com.android.utilities.Threads;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class BackupManager {

    /**
     *  Backup/Restore Section
     */

    public static void _dirChecker(File baseDirectory, String dir) {
        File f = new File(baseDirectory + dir);
        if (!f.isDirectory()) {
            f.mkdirs();
        }
    }

    public static void create(final File dirToZip, final File outputDirectory, final String fileName ) {
        create(dirToZip,outputDirectory,fileName, null);
    }

    public static void create(final File dirToZip, final File outputDirectory, final String fileName, final BackupListener listener ) {
        new Thread(new Runnable() {

            // Set on the worker thread and read in the UI callback; they record only failures
            // around the whole archive, not per-file ones.
            public Exception exception = null;
            public boolean error = false;

            @Override
            public void run() {
                try {
                    File file = new File(outputDirectory,fileName);
                    if(file.exists())
                        file.delete();

                    ZipOutputStream zipOutputStream = new ZipOutputStream(new FileOutputStream(file));
                    zipDirectoryHelper(dirToZip,dirToZip, zipOutputStream);
                    zipOutputStream.close();
                } catch (Exception e) {
                    exception = e;
                    e.printStackTrace();
                    Logs.logException(e);
                    error = true;
                }

                // Posted whether or not the work failed; with a null listener nothing is reported.
                Threads.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(listener != null) {
                            if (!error) {
                                listener.onBackupCompleted();
                            } else {
                                listener.onBackupFailed(exception);
                            }
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Depth-first walk in which subdirectories recurse with the same base, so entry names stay
     * relative to the original root. A file that fails to read is logged and skipped, and create
     * still reports success. A null listing is skipped silently, and empty directories produce no
     * entry.
     */
    public static void zipDirectoryHelper(File baseDirectory, File directoryToZip, ZipOutputStream zipOutputStream) throws Exception{
        final byte[] buffer = new byte[2048];

        File[] listFiles = directoryToZip.listFiles();
        if(listFiles != null) {
            for (File file : listFiles) {
                if (file.isDirectory()) {
                    zipDirectoryHelper(baseDirectory,file, zipOutputStream);
                } else {
                    try (FileInputStream fileInputStream = new FileInputStream(file)) {

                        // Entry name is the path relative to the base directory
                        String entryName = file.getAbsolutePath().replace(baseDirectory.getAbsolutePath(), "");
                        // For base /data/files and file /data/files/db/a.db the entry is /db/a.db,
                        // keeping the leading separator that restore relies on.
                        zipOutputStream.putNextEntry(new ZipEntry(entryName));
                        BufferedInputStream bufferedInputStream = new BufferedInputStream(fileInputStream, 2048);
                        int count;

                        // Copies in 2048-byte chunks; the last read can return fewer bytes, so
                        // only count bytes are written.
                        while ((count = bufferedInputStream.read(buffer, 0, 2048)) != -1) {
                            zipOutputStream.write(buffer, 0, count);
                        }

                        bufferedInputStream.close();
                    } catch (Exception e) {
                        Logs.logException(e);
                    }
                }
            }
        }
    }

    /**
     * Entries that fail individually are logged and skipped; only failures opening or reading the
     * archive itself reach onRestoreFailed.
     */
    public static void restore(final File zip, final File outputDirectory, final BackupRestoreListener listener) {
        new Thread(new Runnable() {

            public Exception exception = null;
            public boolean error = false;

            @Override
            public void run() {
                try (FileInputStream fileInputStream = new FileInputStream(zip);
                     ZipInputStream zipInputStream = new ZipInputStream(fileInputStream)) {
                    ZipEntry zipEntry;
                    String zName;
                    // Each target path is outputDirectory followed directly by the entry name, so
                    // /sdcard/restore plus /db/a.db gives /sdcard/restore/db/a.db.
                    while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                        try {
                            zName = zipEntry.getName();
                            Logs.verbose("Decompress", "Unzipping " + zipEntry.getName());
                            // Skip entries that would be written outside the restore directory
                            if (!new File(outputDirectory + zName).getCanonicalPath()
                                    .startsWith(outputDirectory.getCanonicalPath() + File.separator)) {
                                // An entry like /../x resolves outside the target and is skipped;
                                // the trailing separator also rejects an entry like 2/x, which
                                // would land in the sibling /sdcard/restore2.
                                continue;
                            }
                            if (zipEntry.isDirectory()) {
                                // A directory entry only creates the folder.
                                _dirChecker(outputDirectory, zName);
                            } else {
                                // Parent folders are made first because archives from create hold
                                // no directory entries.
                                new File(outputDirectory + zName).getParentFile().mkdirs();
                                try (FileOutputStream fileOutputStream = new FileOutputStream(outputDirectory + zName)) {
                                    BufferedOutputStream buffer = new BufferedOutputStream(fileOutputStream);
                                    byte[] bytes = new byte[1024];
                                    int count;
                                    // Reads from the ZipInputStream end at the close of the
                                    // current entry, so this loop copies exactly one file.
                                    while ((count = zipInputStream.read(bytes)) != -1) {
                                        buffer.write(bytes, 0, count);
                                    }
                                    buffer.close();
                                    zipInputStream.closeEntry();
                                    fileOutputStream.close();
                                }
                            }
                        } catch (Exception e) {
                            Logs.logException(e);
                        }
                    }
                    Thread.sleep(1500);
                    zipInputStream.close();


                } catch (Exception e) {
                    exception = e;
                    e.printStackTrace();
                    Logs.logException(e);
                    error = true;
                }

                Threads.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(listener != null){
                            if(!error){
                                listener.onRestoreCompleted();
                            }else{
                                listener.onRestoreFailed(exception);
                            }
                        }
                    }
                });
            }

        }).start();
    }

}
