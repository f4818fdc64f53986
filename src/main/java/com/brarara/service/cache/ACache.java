package com.brarara.service.cache;

import android.content.Context;

import com.google.gson.JsonObject;
import com.brarara.service.utils.JsonUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

/**
 * A small key-value cache kept as files in one directory, one file per key, named by the key's
 * hashCode (AnswerService.zipAnswer finds the answer files by that name). A value put with a save
 * time expires after that many seconds: reading it then deletes the file and gives null. When a
 * write takes the directory over its size or file limit, the least recently written files are
 * deleted until it fits again.
 */
public class ACache {

    private static final String DEFAULT_DIR = "ACache";
    private static final long DEFAULT_MAX_SIZE = 50 * 1024 * 1024;
    private static final int DEFAULT_MAX_COUNT = Integer.MAX_VALUE;

    /**
     * A value with a save time starts with this mark, the expiry time in milliseconds and a line
     * break. Values put without a save time are stored exactly as given.
     */
    private static final String EXPIRY_MARK = "ACache-Expires:";

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /**
     * One instance per directory, so all users of a directory share its lock and limits.
     */
    private static final Map<String, ACache> sInstances = new HashMap<>();

    private final File mCacheDir;
    private final long mMaxSize;
    private final int mMaxCount;

    /**
     * The cache in <cache dir>/ACache, limited to 50 MB.
     */
    public static ACache get(Context context) {
        return get(new File(context.getCacheDir(), DEFAULT_DIR));
    }

    public static ACache get(File cacheDir) {
        return get(cacheDir, DEFAULT_MAX_SIZE, DEFAULT_MAX_COUNT);
    }

    /**
     * maxSize is in bytes. The limits of the first call for a directory are kept.
     */
    public static synchronized ACache get(File cacheDir, long maxSize, int maxCount) {
        String path = cacheDir.getAbsolutePath();
        ACache cache = sInstances.get(path);
        if (cache == null) {
            cache = new ACache(cacheDir, maxSize, maxCount);
            sInstances.put(path, cache);
        }
        return cache;
    }

    private ACache(File cacheDir, long maxSize, int maxCount) {
        mCacheDir = cacheDir;
        mMaxSize = maxSize;
        mMaxCount = maxCount;
    }

    /**
     * Stores the value with no expiry. Returns false when the file could not be written.
     */
    public synchronized boolean put(String key, String value) {
        return write(key, value);
    }

    /**
     * Stores the value for saveTime seconds.
     */
    public synchronized boolean put(String key, String value, int saveTime) {
        long expiresAt = System.currentTimeMillis() + saveTime * 1000L;
        return write(key, EXPIRY_MARK + expiresAt + "\n" + value);
    }

    public boolean put(String key, JsonObject value, int saveTime) {
        return put(key, value.toString(), saveTime);
    }

    /**
     * Null when the key is absent, unreadable or expired.
     */
    public synchronized String getAsString(String key) {
        File file = newFile(key);
        if (!file.exists()) {
            return null;
        }
        String content;
        try {
            content = new String(readFully(file), UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        if (content.startsWith(EXPIRY_MARK)) {
            int lineEnd = content.indexOf('\n');
            long expiresAt = Long.parseLong(content.substring(EXPIRY_MARK.length(), lineEnd));
            if (System.currentTimeMillis() > expiresAt) {
                file.delete();
                return null;
            }
            return content.substring(lineEnd + 1);
        }
        return content;
    }

    /**
     * Null when the key is absent or expired, or its value is not a JSON object.
     */
    public JsonObject getAsJsonObject(String key) {
        return JsonUtils.parseToJsonObject(getAsString(key));
    }

    public synchronized boolean remove(String key) {
        return newFile(key).delete();
    }

    private File newFile(String key) {
        return new File(mCacheDir, key.hashCode() + "");
    }

    private boolean write(String key, String content) {
        if (!mCacheDir.exists()) {
            mCacheDir.mkdirs();
        }
        File file = newFile(key);
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(content.getBytes(UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
        trimToLimits(file);
        return true;
    }

    /**
     * Deletes the oldest files, by last write, while the directory holds more than mMaxCount
     * files or mMaxSize bytes. The file just written is kept.
     */
    private void trimToLimits(File written) {
        File[] files = mCacheDir.listFiles();
        if (files == null) {
            return;
        }
        long size = 0;
        for (File file : files) {
            size += file.length();
        }
        int count = files.length;
        if (count <= mMaxCount && size <= mMaxSize) {
            return;
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        for (int i = 0; i < files.length && (count > mMaxCount || size > mMaxSize); i++) {
            if (files[i].equals(written)) {
                continue;
            }
            long length = files[i].length();
            if (files[i].delete()) {
                count--;
                size -= length;
            }
        }
    }

    private static byte[] readFully(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            byte[] bytes = new byte[(int) file.length()];
            int offset = 0;
            while (offset < bytes.length) {
                int read = in.read(bytes, offset, bytes.length - offset);
                if (read < 0) {
                    break;
                }
                offset += read;
            }
            return bytes;
        } finally {
            in.close();
        }
    }
}
