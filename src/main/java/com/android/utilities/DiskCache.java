/*
 * Persists string values under keys as single files in a disk_cache folder of the app's cache
 * directory, reached through one lazily created instance. Each key maps to a file named by the MD5
 * hex digest of the key, so any string gives a valid file name. Reads, writes and removals are
 * synchronized on the instance, so threads of this process never interleave on a file.
 */
package com.android.utilities;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Key/value files in the app's cache folder. Each file holds the expiry time in milliseconds
 * (0 = never) on its first line, then the value.
 */
public class DiskCache {

    /**
     * Created on the first get, which is synchronized so only one instance is ever built.
     */
    private static DiskCache instance;

    private final File directory;

    private DiskCache(File directory) {
        this.directory = directory;
        directory.mkdirs();
    }

    public static synchronized DiskCache get() {
        if (instance == null)
            instance = new DiskCache(new File(AndroidUtilities.context.getCacheDir(), "disk_cache"));
        return instance;
    }

    private File file(String key) {
        return new File(directory, Strings.md5(key));
    }

    public synchronized void put(String key, String value, int seconds) {
        // A seconds value of 0 or less stores 0, meaning the entry never expires. For example 60
        // at time T stores T + 60000; the L suffix keeps the multiplication in long.
        long expiry = seconds > 0 ? java.lang.System.currentTimeMillis() + seconds * 1000L : 0;
        try (FileOutputStream out = new FileOutputStream(file(key))) {
            out.write((expiry + "\n" + value).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            Logs.logException(e);
        }
    }

    public void put(String key, boolean value, int seconds) {
        put(key, String.valueOf(value), seconds);
    }

    /**
     * The stored value, or null when it is missing or expired (an expired entry is removed).
     */
    public synchronized String getAsString(String key) {
        File file = file(key);
        if (!file.exists())
            return null;
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            // The whole file is read at once into a buffer of its length.
            byte[] bytes = new byte[(int) file.length()];
            in.readFully(bytes);
            String content = new String(bytes, StandardCharsets.UTF_8);
            int newline = content.indexOf('\n');
            // Content without a newline makes substring throw, and a bad number throws too; both
            // are caught below, and the read yields null.
            long expiry = Long.parseLong(content.substring(0, newline));
            // An expired entry is deleted only when it is read, so stale files stay on disk until
            // looked up.
            if (expiry > 0 && expiry < java.lang.System.currentTimeMillis()) {
                file.delete();
                return null;
            }
            return content.substring(newline + 1);
        } catch (IOException | RuntimeException e) {
            Logs.logException(e);
            return null;
        }
    }

    public boolean getAsBoolean(String key, boolean defaultValue) {
        String value = getAsString(key);
        return value == null ? defaultValue : Boolean.parseBoolean(value);
    }

    public synchronized void remove(String key) {
        file(key).delete();
    }
}
