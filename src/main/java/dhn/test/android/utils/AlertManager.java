/*
 * Builds the dialogs and a short toast for an activity: an update prompt that opens the update
 * URL, a message with OK that can finish the activity, and a network prompt that opens wireless
 * settings. Each dialog method builds its dialog and hands it to show, which displays it only
 * while the activity is not finishing and returns it either way, so the caller can keep or dismiss
 * it.
 */
package dhn.test.android.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import dhn.test.com.photosuit.R;

/**
 * The toast and dialogs that the screens show through LocalBaseActivity.alert.
 */
public class AlertManager {

    public void showAlertToast(Activity activity, String message) {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * update_app 1 offers the update with a "Later" choice; 2 is a forced update that can only be
     * taken or leaves the app.
     */
    public AlertDialog updateAPKDialog(final Activity activity, final int updateApp, final String updateUrl) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(R.string.update_title)
                .setMessage(R.string.update_msg)
                .setCancelable(updateApp != 2)
                .setPositiveButton(R.string.update_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A URL no installed app can open, or a bad one, is only logged here, so
                        // the forced case below still finishes the activity.
                        try {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(updateUrl)));
                        } catch (Exception e) {
                            Debug.PrintException(e);
                        }
                        // With update_app 2 the dialog cannot be cancelled and has no Later
                        // button, so taking the update also closes this activity.
                        if (updateApp == 2) {
                            activity.finish();
                        }
                    }
                });
        if (updateApp != 2) {
            // A null listener means the button only dismisses the dialog.
            builder.setNegativeButton(R.string.later, null);
        }
        return show(activity, builder);
    }

    /** A message with an OK button; finishOnOk closes the activity when it is pressed. */
    public AlertDialog showAlertDialog(final Activity activity, String message, boolean cancelable, final boolean finishOnOk) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (finishOnOk) {
                            activity.finish();
                        }
                    }
                });
        return show(activity, builder);
    }

    public AlertDialog showNointernetSettingDialog(final Activity activity, String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens the system wireless settings; the dialog closes as any button
                        // press closes it.
                        activity.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                    }
                })
                .setNegativeButton(R.string.cancel, null);
        return show(activity, builder);
    }

    private AlertDialog show(Activity activity, AlertDialog.Builder builder) {
        AlertDialog dialog = builder.create();
        // Showing a dialog for an activity that is going away can fail because its window is gone,
        // so it is shown only while the activity lives; the created dialog is returned in both
        // cases.
        if (!activity.isFinishing()) {
            dialog.show();
        }
        return dialog;
    }
}
