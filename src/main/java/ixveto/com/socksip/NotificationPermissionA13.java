/*
 * Asks for the Android 13 notification permission in two steps: TryRegisterIfNeeded registers a
 * permission launcher with the activity, and TryRequestNotificationIfNeeded later shows a dialog
 * whose Allow button launches it. Both do nothing when the permission is already granted or the
 * device runs below API 33. The launcher is state shared between them, so registration has to come
 * first.
 */
package ixveto.com.socksip;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;

import com.ixveto.tun2tap.R;

public class NotificationPermissionA13 {
    private ComponentActivity activity;
    /**
     * Stays null unless TryRegisterIfNeeded found the permission missing.
     */
    private ActivityResultLauncher activityResultLauncher;

    public NotificationPermissionA13(ComponentActivity activityMain) {
        activity = activityMain;
    }

    private boolean isGrantedNotificationPermission() {
        // Below API 33 there is no runtime grant for notifications, so the check counts as
        // granted.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU || (activity.checkSelfPermission(android.Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED);
    }

    public void TryRegisterIfNeeded() {
        if (!isGrantedNotificationPermission()) {
            // ComponentActivity only accepts this registration before the activity is started, so
            // this has to be called early, such as in onCreate.
            activityResultLauncher = activity.registerForActivityResult(
                    new ActivityResultContracts.RequestPermission(),
                    new ActivityResultCallback<Boolean>() {
                        @Override
                        public void onActivityResult(Boolean result) {
                        }
                    }
            );
        }
    }

    public void TryRequestNotificationIfNeeded() {
        if (!isGrantedNotificationPermission()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle("Notification permission");
            builder.setMessage(activity.getString(R.string.NotificationPermissionMessage));
            builder.setPositiveButton(activity.getString(R.string.allow), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    activityResultLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
                }
            });
            // A null listener just dismisses the dialog, so declining leaves the permission
            // unrequested until the next call.
            builder.setNegativeButton("No", null);
            builder.show();
        }
    }
}
