/*
 * Gathers static helpers: typed get/set pairs over the default SharedPreferences, a network check,
 * one-time set-up of the Universal Image Loader singleton, and file work under
 * Constant.RootDirPath. Edit-history entries and exported works both go through the private write
 * helper. It compresses a bitmap into a file and reports success as a boolean, which each caller
 * turns into a path or null. getMyWorksFromSdcard reads back what savePicture writes, and
 * DeleteTempImageArray empties the folder that SaveFinalEffectImage fills.
 */
package dhn.test.android.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.view.ContextThemeWrapper;
import android.view.View;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

import dhn.test.android.Objetcs.FrameData;
import dhn.test.com.photosuit.R;

/**
 * Preferences, image loader set-up, and the files of the edit history (RootDirPath + "temp/") and of
 * the saved works (RootDirPath + "MyWork/").
 */
public class Utils {

    private static final String TAG = "Utils";

    /**
     * Every getter and setter below uses this one store, so a key written with one type must be
     * read back with the same type; SharedPreferences throws ClassCastException on a mismatch.
     */
    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * The value argument is returned when the key has never been stored.
     */
    public static boolean getPref(Context context, String key, boolean value) {
        return prefs(context).getBoolean(key, value);
    }

    public static int getPref(Context context, String key, int value) {
        return prefs(context).getInt(key, value);
    }

    public static String getPref(Context context, String key, String value) {
        return prefs(context).getString(key, value);
    }

    public static void setPref(Context context, String key, boolean value) {
        // apply() changes the in-memory values at once and writes to disk in the background, so a
        // following getPref already sees the new value.
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static void setPref(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static void setPref(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static boolean isInternetConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service and no active network both count as offline; being connected means a
        // link is up, not that any server answers.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void initImageLoader(Context context) {
        // The loader is a process-wide singleton whose init must run once, so every later call,
        // such as the one in each activity's onCreate, returns here.
        if (ImageLoader.getInstance().isInited()) {
            return;
        }
        // By default decoded images go to neither memory nor disk cache, EXIF orientation is
        // applied, and full 32-bit colour is used.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisk(false)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .build();
        // The application context keeps the singleton from holding an activity; the weak memory
        // cache lets the garbage collector reclaim bitmaps.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context.getApplicationContext())
                .memoryCache(new WeakMemoryCache())
                .defaultDisplayImageOptions(options)
                .build();
        ImageLoader.getInstance().init(config);
    }

    /** A new, not yet existing file for a camera picture. */
    public static File getOutputMediaFile() {
        File dir = new File(Constant.RootDirPath + "Camera");
        dir.mkdirs();
        // The millisecond timestamp gives each call its own name, of the form IMG_<millis>.jpg.
        return new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
    }

    public static int getAppVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            // Any lookup failure is logged and reported as version 0.
            Debug.PrintException(e);
            return 0;
        }
    }

    public static Typeface getBold(Context context) {
        // The context is not used; the system bold typeface comes back every time.
        return Typeface.DEFAULT_BOLD;
    }

    public static Context GetDialogContext(Context context) {
        return new ContextThemeWrapper(context, R.style.DialogTheme);
    }

    /** What the view shows now, drawn into a bitmap of its size; null while it has no size. */
    public static Bitmap getCacheBitMap(View view) {
        // A view that has not been laid out has zero width or height, and createBitmap throws on a
        // zero size, so null is returned first.
        if (view == null || view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static File historyDir() {
        return new File(Constant.RootDirPath + "temp");
    }

    private static File worksDir() {
        return new File(Constant.RootDirPath + "MyWork");
    }

    /** Stores a history entry as PNG and returns its "file://" path, or null when it fails. */
    public static String SaveFinalEffectImage(Context context, Bitmap bitmap, String name) {
        File dir = historyDir();
        dir.mkdirs();
        // The name is used as given with ".png" added, so the same name overwrites the earlier
        // file; a name of "3" gives temp/3.png.
        File file = new File(dir, name + ".png");
        return write(bitmap, file, Bitmap.CompressFormat.PNG, 100) ? "file://" + file.getAbsolutePath() : null;
    }

    /** Exports a picture into the works folder and returns its plain path, or null when it fails. */
    public static String savePicture(Context context, Bitmap bitmap, String name, int quality, String type) {
        File dir = worksDir();
        dir.mkdirs();
        // Any type other than "png", in any letter case, is compressed as JPEG, while the file
        // still takes the given type as its extension.
        boolean png = "png".equalsIgnoreCase(type);
        File file = new File(dir, name + "." + type);
        return write(bitmap, file, png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, quality)
                ? file.getAbsolutePath() : null;
    }

    /**
     * Returns false for a null bitmap, for a failed compress, or for any exception such as a
     * missing folder; the stream is closed in every case.
     */
    private static boolean write(Bitmap bitmap, File file, Bitmap.CompressFormat format, int quality) {
        if (bitmap == null) {
            return false;
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(format, quality, out);
        } catch (Exception e) {
            Debug.PrintException(e);
            return false;
        }
    }

    /** The saved works, newest first. */
    public static ArrayList<FrameData> getMyWorksFromSdcard() {
        ArrayList<FrameData> works = new ArrayList<>();
        File[] files = worksDir().listFiles();
        if (files == null) {
            return works;
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                // Newest modification time first; equal times fall back to reverse name order, so
                // the order does not depend on the listing order.
                int byTime = Long.compare(b.lastModified(), a.lastModified());
                return byTime != 0 ? byTime : b.getName().compareTo(a.getName());
            }
        });
        for (File file : files) {
            String name = file.getName().toLowerCase();
            // Only plain files ending in jpg, jpeg or png, in any case, become entries; folders
            // and other files are skipped.
            if (file.isFile() && (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png"))) {
                works.add(new FrameData(file.getAbsolutePath()));
            }
        }
        return works;
    }

    /** Removes the files of the edit history. */
    public static void DeleteTempImageArray() {
        File[] files = historyDir().listFiles();
        if (files != null) {
            for (File file : files) {
                // Only entries directly in the folder are deleted and the results are ignored; the
                // temp folder itself stays.
                file.delete();
            }
        }
    }
}
