package dhn.test.com.photosuit;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import dhn.test.android.progressview.MaterialProgressDialog;
import dhn.test.android.utils.AlertManager;
import dhn.test.android.utils.Constant;
import dhn.test.android.utils.Debug;
import dhn.test.android.utils.Utils;

/**
 * Base of every screen: the edit history that DashActivity and EraserActivity share, the image
 * loader, the progress dialog, the storage permission, the alerts, and the ad calls. There is no
 * ad network: the ad calls are a stand-in that shows nothing, and processDirectAd runs its
 * listener at once.
 */
public class LocalBaseActivity extends AppCompatActivity {

    public String TAG = getClass().getSimpleName();

    /** The edit history ("file://" paths); the last entry is what the dashboard shows. */
    public static ArrayList<String> imageArray = new ArrayList<>();
    /** Entries taken off by undo, the most recent last. */
    public static ArrayList<String> imageArrayRedo = new ArrayList<>();

    public ImageLoader imageLoader;
    public AlertManager alert = new AlertManager();
    private MaterialProgressDialog progressDialog;
    private ViewGroup adLayout;

    public interface OnAdsListner {
        void onAdsDismissed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initImageLoader();
    }

    public Activity getActivity() {
        return this;
    }

    public void initImageLoader() {
        Utils.initImageLoader(getApplicationContext());
        imageLoader = ImageLoader.getInstance();
    }

    public void addImageArray(String path) {
        imageArray.add(path);
    }

    public void setProgress(boolean show, int color) {
        try {
            if (show) {
                if (progressDialog == null) {
                    progressDialog = new MaterialProgressDialog(this);
                }
                progressDialog.setColor(color);
                if (!progressDialog.isShowing() && !isFinishing()) {
                    progressDialog.show();
                }
            } else if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            Debug.PrintException(e);
        }
    }

    public boolean canReadWritePermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    public void openReadWritePermissionDialog(int requestCode) {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
    }

    // ----- ads: a stand-in with no ad network -----

    /** Keeps the ad container; it stays hidden while ads are disabled. */
    public void startLoadAdd(int adLayoutId) {
        View view = findViewById(adLayoutId);
        if (view instanceof ViewGroup) {
            adLayout = (ViewGroup) view;
            if (Utils.getPref(this, Constant.DISABLE_AD, false)) {
                removeAd();
            }
        }
    }

    public void processAd() {
    }

    public void rotateAd() {
    }

    public void processDirectAd(Context context, OnAdsListner listner) {
        listner.onAdsDismissed();
    }

    public void removeAd() {
        clearAdView(true);
    }

    public void clearAdView(boolean hide) {
        if (adLayout != null) {
            adLayout.removeAllViews();
            if (hide) {
                adLayout.setVisibility(View.GONE);
            }
        }
    }

    // ----- bundled archives -----

    /**
     * Hooks for a screen that copies a bundled asset archive out and unpacks it. DashActivity
     * overrides both and is the only screen that calls them.
     */
    public void COPYAZIP(String name) {
    }

    public void extractZIP() {
    }

    /**
     * Unpacks every entry of zipFile under extractFolder and creates parent folders as needed.
     * Directory entries produce no file of their own. Any exception ends the whole extraction, is
     * logged and is thrown on to the caller.
     */
    public void extractFolder(String zipFile, String extractFolder) throws IOException {
        ZipFile zip = null;
        try {
            int BUFFER = 2048;
            File file = new File(zipFile);

            zip = new ZipFile(file);
            String newPath = extractFolder;
            new File(newPath).mkdir();
            Enumeration zipFileEntries = zip.entries();

            while (zipFileEntries.hasMoreElements()) {
                // grab a zip file entry
                ZipEntry entry = (ZipEntry) zipFileEntries.nextElement();
                String currentEntry = entry.getName();
                File destFile = new File(newPath, currentEntry);
                destFile.getParentFile().mkdirs();
                if (!entry.isDirectory()) {
                    BufferedInputStream is = new BufferedInputStream(zip
                            .getInputStream(entry));
                    int currentByte;
                    byte data[] = new byte[BUFFER];
                    BufferedOutputStream dest = null;
                    try {
                        FileOutputStream fos = new FileOutputStream(destFile);
                        dest = new BufferedOutputStream(fos,
                                BUFFER);

                        while ((currentByte = is.read(data, 0, BUFFER)) != -1) {
                            dest.write(data, 0, currentByte);
                        }
                        dest.flush();
                    } finally {
                        if (dest != null) dest.close();
                        is.close();
                    }
                }
            }
        } catch (Exception e) {
            Debug.e(TAG, "ERROR: " + e.getMessage());
            throw e;
        } finally {
            if (zip != null) zip.close();
        }
    }
}
