/*
 * Fetches a zip over HTTP into the app cache and unpacks it with LocalBaseActivity.extractFolder,
 * reporting the outcome to an OnTaskStateListner. onTaskStarted runs on the UI thread before the
 * work. After the work, exactly one of onTaskCompleted or onTaskFail runs. The optional progress
 * dialog is shown and hidden around the same span, and the temporary zip is deleted whether or not
 * the steps succeed.
 */
package dhn.test.com.async;

import android.app.Activity;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import dhn.test.android.utils.ChangeConstants;
import dhn.test.android.utils.Constant;
import dhn.test.android.utils.Debug;
import dhn.test.com.photosuit.LocalBaseActivity;
import dhn.test.com.photosuit.R;

/**
 * Downloads the next frame pack (ChangeConstants.getFrameZipUrl()) and unpacks it under
 * RootDirPath + "frames/". onTaskCompleted runs when both steps succeeded, onTaskFail on any
 * error. With showProgress the activity's progress dialog is shown meanwhile.
 */
public class DownloadFramesFromServerAsync extends AsyncTask<Void, Void, Boolean> {

    private final Activity activity;
    private final boolean showProgress;
    /**
     * Must not be null, since onPreExecute and onPostExecute call it without a check.
     */
    private final OnTaskStateListner listner;

    public DownloadFramesFromServerAsync(Activity activity, boolean showProgress, OnTaskStateListner listner) {
        this.activity = activity;
        this.showProgress = showProgress;
        this.listner = listner;
    }

    @Override
    protected void onPreExecute() {
        progress(true);
        listner.onTaskStarted();
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        // The zip is needed only until extraction ends, so it goes in the cache directory and the
        // finally block deletes it.
        File zip = new File(activity.getCacheDir(), "frames_download.zip");
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(ChangeConstants.getFrameZipUrl()).openConnection();
            try {
                // Only a 200 response counts; any other code becomes an IOException and leads to
                // onTaskFail.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new IOException("HTTP " + connection.getResponseCode());
                }
                // The body is copied in 8 KB chunks; try-with-resources closes both streams even
                // when the copy fails.
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(zip)) {
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                }
            } finally {
                // The connection is released before extraction begins, on errors as well.
                connection.disconnect();
            }
            ((LocalBaseActivity) activity).extractFolder(zip.getAbsolutePath(), Constant.RootDirPath + "frames/");
            // Reached only when both the download and the extraction finished without an
            // exception.
            return true;
        } catch (Exception e) {
            Debug.PrintException(e);
            return false;
        } finally {
            // Runs on success and on failure alike.
            zip.delete();
        }
    }

    @Override
    protected void onPostExecute(Boolean done) {
        progress(false);
        // done is true or false on every path of doInBackground, so unboxing it here cannot meet
        // null.
        if (done) {
            listner.onTaskCompleted();
        } else {
            listner.onTaskFail();
        }
    }

    private void progress(boolean show) {
        // The dialog is shown only when requested and when the activity is a LocalBaseActivity;
        // otherwise the task runs without it.
        if (showProgress && activity instanceof LocalBaseActivity) {
            ((LocalBaseActivity) activity).setProgress(show, activity.getResources().getColor(R.color.colorPrimary));
        }
    }

    public interface OnTaskStateListner {
        void onTaskStarted();

        void onTaskRunning();

        void onTaskCompleted();

        void onTaskFail();
    }
}
