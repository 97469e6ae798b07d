package utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permissions for taking a photo: the camera (when asked for) and, up to API 29, writing
 * to shared storage, where the photo file is created.
 */
public class PermissionHelper {

    /**
     * Returns true when everything is granted. Otherwise requests the missing permissions with
     * requestCode (the answer comes to onRequestPermissionsResult) and returns false.
     */
    public static boolean checkPermission(Activity activity, int requestCode, boolean withCamera) {
        List<String> missing = new ArrayList<>();
        if (withCamera && !isGranted(activity, Manifest.permission.CAMERA)) {
            missing.add(Manifest.permission.CAMERA);
        }
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q
                && !isGranted(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            missing.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (missing.isEmpty()) {
            return true;
        }
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), requestCode);
        return false;
    }

    private static boolean isGranted(Activity activity, String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
