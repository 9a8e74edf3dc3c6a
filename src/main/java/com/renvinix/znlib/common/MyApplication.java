/*
 * Sets up process-wide state in onCreate: it records the instance and the application context that
 * other helpers read statically, points the key/value cache at its file, and registers lifecycle
 * callbacks that keep ActivityStackControlUtil's list in step with the activities that exist. The
 * caches and the pool are static and exist before onCreate, so entries put into mCache earlier
 * stay in memory and are merged into the file when attach runs. The static accessors return null
 * until onCreate has run.
 */
package com.renvinix.znlib.common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.LruCache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Base Application of the library: keeps the application context, a small key/value cache, a
 * bitmap cache, a thread pool for background work and the activity stack used by
 * ActivityStackControlUtil.
 */
public class MyApplication extends Application {

    private static MyApplication instance;

    /**
     * Holds null until onCreate runs; MyToast reads it for every toast.
     */
    public static Context mApplicationContext;

    /** Small string cache (remote ids, key names ...). Kept in a file under getCacheDir() once the app is created. */
    public static final KeyValueCache mCache = new KeyValueCache();

    /** Bitmaps by key, limited to an eighth of the heap (sizes counted in KB). */
    public static final LruCache<String, Bitmap> mBitmapCache =
            new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    // Dividing by 1024 makes sizes agree with the KB capacity: with a 256 MB
                    // maximum heap the cap is 262144 / 8 = 32768 KB, and a 1000x1000 ARGB_8888
                    // bitmap of 4,000,000 bytes counts as 3906.
                    return value.getByteCount() / 1024;
                }
            };

    /**
     * A cached pool creates threads on demand and reuses idle ones, with no upper bound on how
     * many run at once.
     */
    private static final ExecutorService pool = Executors.newCachedThreadPool();

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        mApplicationContext = getApplicationContext();
        // Loads the saved entries; from here on every put and remove rewrites the whole file.
        mCache.attach(new File(getCacheDir(), "znlib_cache.properties"));
        // Every activity is put on the stack when created and taken off when destroyed.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // Activities are added in creation order, which is why index 0 in
                // ActivityStackControlUtil is the oldest screen.
                ActivityStackControlUtil.add(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Removal happens at destroy, not at finish, which is why ActivityStackControlUtil
                // filters by isFinishing.
                ActivityStackControlUtil.remove(activity);
            }
        });
    }

    /** Runs the task on the background pool. */
    public void exec(Runnable task) {
        // Tasks run on pool threads, so any UI work must be posted back to the main thread
        // (MyToast does this itself).
        pool.execute(task);
    }

    /**
     * String key/value cache. Entries live in memory and, once a file is attached, every change
     * is written through to that file.
     */
    public static class KeyValueCache {
        /**
         * Properties holds the string entries and provides load and store in the properties text
         * format.
         */
        private final Properties data = new Properties();
        /**
         * Null until attach; while it is null, save writes nothing and entries live only in
         * memory.
         */
        private File file;

        synchronized void attach(File f) {
            file = f;
            // A missing file leaves the in-memory entries as they are; the first later put or
            // remove creates the file.
            if (!f.exists()) {
                return;
            }
            InputStream in = null;
            try {
                in = new FileInputStream(f);
                Properties saved = new Properties();
                saved.load(in);
                // Entries put before the file was attached win over the saved ones.
                saved.putAll(data);
                // The field is final, so it is cleared and refilled rather than replaced.
                data.clear();
                data.putAll(saved);
            } catch (IOException e) {
                // A read failure keeps the in-memory entries and the file reference, so the next
                // save overwrites the unreadable file with them.
                e.printStackTrace();
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }

        public synchronized String getAsString(String key) {
            if (key == null) {
                return null;
            }
            return data.getProperty(key);
        }

        public synchronized void put(String key, String value) {
            if (key == null) {
                return;
            }
            // A null value deletes the key, because Properties cannot hold null values.
            if (value == null) {
                data.remove(key);
            } else {
                data.setProperty(key, value);
            }
            // Every put rewrites the whole file on the calling thread, even when the value did not
            // change.
            save();
        }

        public synchronized boolean remove(String key) {
            // Returns false and skips the write for a null or absent key.
            if (key == null || data.remove(key) == null) {
                return false;
            }
            save();
            return true;
        }

        private void save() {
            if (file == null) {
                return;
            }
            OutputStream out = null;
            try {
                // Opening the stream truncates the file before store writes all entries anew.
                out = new FileOutputStream(file);
                data.store(out, null);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }
    }
}
