/*
 * Keeps strings in files under the app's cache directory, one file per key, each written with its
 * expiry time in milliseconds on the first line. get hands out one shared instance per directory,
 * put writes the expiry and value, getAsString reads the whole file back and deletes it once
 * expired, and getAsJSONArray parses that string. put and getAsString are synchronized on the
 * instance, so with one instance per directory all callers in the process take turns.
 */
package com.fendatix.common.cache;

import android.content.Context;

import org.json.JSONArray;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

/**
 * String cache in files under the app's cache directory, one file per key. Each entry expires
 * after the time given when it was put; an expired entry reads as missing and is deleted.
 */
public class ACache {
    /**
     * Keyed by absolute directory path; get always uses the ACache folder under the context's
     * cache directory, so there is one entry per cache directory.
     */
    private static final HashMap<String, ACache> caches = new HashMap<>();

    private final File cacheDir;

    private ACache(File cacheDir) {
        this.cacheDir = cacheDir;
    }

    public static synchronized ACache get(Context context) {
        File dir = new File(context.getCacheDir(), "ACache");
        ACache cache = caches.get(dir.getAbsolutePath());
        if (cache == null) {
            cache = new ACache(dir);
            caches.put(dir.getAbsolutePath(), cache);
        }
        return cache;
    }

    /**
     * @param saveTime seconds the value stays valid
     */
    public synchronized void put(String key, String value, int saveTime) {
        // Creates the folder on every put; if that fails, opening the file throws an IOException
        // that is only logged.
        cacheDir.mkdirs();
        // Example: saveTime 60 at time 1000000 ms gives 1060000. The long literal makes the
        // product long, so large saveTime values do not overflow int.
        long expiresAt = System.currentTimeMillis() + saveTime * 1000L;
        try (FileOutputStream out = new FileOutputStream(fileOf(key))) {
            // Layout: expiry millis, a newline, then the value in UTF-8; the value may itself
            // contain newlines because reading splits only at the first one.
            out.write((expiresAt + "\n" + value).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * @return the cached value, or null when it is missing or expired
     */
    public synchronized String getAsString(String key) {
        File file = fileOf(key);
        if (!file.exists()) {
            return null;
        }
        String content;
        try (FileInputStream in = new FileInputStream(file)) {
            // One buffer sized from the file length; the loop repeats because read may return
            // fewer bytes than asked, and stops early at end of stream.
            byte[] bytes = new byte[(int) file.length()];
            int read = 0;
            while (read < bytes.length) {
                int n = in.read(bytes, read, bytes.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            content = new String(bytes, 0, read, StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        int newline = content.indexOf('\n');
        // A file without a newline is treated like an expired one and removed. Expiry is strict:
        // an entry is still returned at exactly its expiry millisecond.
        if (newline < 0 || System.currentTimeMillis() > Long.parseLong(content.substring(0, newline))) {
            file.delete();
            return null;
        }
        return content.substring(newline + 1);
    }

    /**
     * @return the cached JSON array, or null when it is missing, expired or not an array
     */
    public JSONArray getAsJSONArray(String key) {
        String value = getAsString(key);
        if (value == null) {
            return null;
        }
        try {
            return new JSONArray(value);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private File fileOf(String key) {
        // The file name is the decimal hashCode of the key, so key "a" is stored in a file named
        // 97.
        return new File(cacheDir, String.valueOf(key.hashCode()));
    }
}
