/*
 * get looks in the memory LRU first, then in the value's file, and puts a file hit into memory
 * only if the stored value's own key equals the key asked for. put writes to both and then trims
 * the folder to the newest diskCapacity files by modification time. init sets the folder, so it
 * must run after the service instance exists and before any other call. Every non-private method
 * is synchronized on the cache, so memory and disk change together.
 */
package com.pelvera.internal;

import android.util.LruCache;

import com.pelvera.internal.utilities.Json;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Comparator;

import org.json.JSONObject;

/**
 * A memory LRU cache backed by one JSON file per value in a folder of the service's cache
 * directory; the disk keeps the diskCapacity newest files.
 */
class DiskBackedCache<K, V extends CachedObject<K>> {

    private final Class<V> mValueClass;
    private final String mSubdirectory;
    private final String mFilePrefix;
    private final String mFileSuffix;
    /**
     * sizeOf is not overridden, so the capacity counts entries.
     */
    private final LruCache<K, V> mMemory;
    private int mDiskCapacity;
    private File mDirectory;

    DiskBackedCache(Class<V> valueClass, String subdirectory, String filePrefix, String fileSuffix,
                    int memoryCapacity, int diskCapacity) {
        mValueClass = valueClass;
        mSubdirectory = subdirectory;
        mFilePrefix = filePrefix;
        mFileSuffix = fileSuffix;
        mMemory = new LruCache<>(memoryCapacity);
        mDiskCapacity = diskCapacity;
    }

    void init() {
        mDirectory = new File(XoneService.getInstance().getCacheDir(), mSubdirectory);
        mDirectory.mkdirs();
    }

    synchronized V get(K key) {
        V value = mMemory.get(key);
        if (value == null) {
            File file = file(key);
            if (file.exists()) {
                try (InputStream in = new FileInputStream(file)) {
                    byte[] bytes = new byte[(int) file.length()];
                    int read = 0;
                    while (read < bytes.length) {
                        read += in.read(bytes, read, bytes.length - read);
                    }
                    // Any read or parse failure deletes the file, so the next get does not try it
                    // again.
                    value = Json.deserialize(mValueClass, new JSONObject(new String(bytes, StandardCharsets.UTF_8)));
                } catch (Exception e) {
                    file.delete();
                }
            }
            // File names come from the key's hashCode, so two keys can share a file; the
            // stored-key check rejects a value written for another key. For example, the strings
            // "Aa" and "BB" both hash to 0x840.
            if (value != null && key.equals(value.getCacheKey())) {
                mMemory.put(key, value);
            } else {
                // Expiry is not checked here, so the value returned may already be expired.
                value = null;
            }
        }
        return value;
    }

    synchronized void put(K key, V value) {
        mMemory.put(key, value);
        // If the write fails, the error is recorded and the value stays in memory. A file for
        // another key with the same hash is overwritten.
        try (OutputStream out = new FileOutputStream(file(key))) {
            out.write(Json.serialize(value).toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            new TrackedError(e).record();
        }
        // Trimming after each write holds the folder to diskCapacity files; the file just written
        // is the newest, so it survives unless the capacity is zero.
        trimDisk();
    }

    synchronized void remove(K key) {
        mMemory.remove(key);
        file(key).delete();
    }

    synchronized void setInMemoryCapacity(int capacity) {
        // LruCache.resize evicts the least recently used entries at once when the capacity
        // shrinks.
        mMemory.resize(capacity);
    }

    synchronized void setDiskCapacity(int capacity) {
        mDiskCapacity = capacity;
        trimDisk();
    }

    private File file(K key) {
        // The hash is written in hex: 2112 gives "840", and a negative hash such as -1 gives the
        // eight digits "ffffffff".
        return new File(mDirectory, mFilePrefix + Integer.toHexString(key.hashCode()) + mFileSuffix);
    }

    private void trimDisk() {
        // listFiles returns null when the folder is missing or unreadable, and then nothing is
        // trimmed.
        File[] files = mDirectory.listFiles();
        if (files != null && files.length > mDiskCapacity) {
            Arrays.sort(files, new Comparator<File>() {
                @Override
                public int compare(File a, File b) {
                    // Sorts oldest first, so the loop deletes from the front; with 7 files and a
                    // capacity of 5, the 2 oldest are deleted.
                    return Long.compare(a.lastModified(), b.lastModified());
                }
            });
            for (int i = 0; i < files.length - mDiskCapacity; i++) {
                files[i].delete();
            }
        }
    }
}
