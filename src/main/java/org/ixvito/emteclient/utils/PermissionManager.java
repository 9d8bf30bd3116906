/*
 * Asks for the camera permission when it is missing and reacts to the system's answer.
 * getPermissionCamera sends the request under a private request code. The hosting activity must
 * forward its permission callback to onRequestPermissionsResult, which matches that code and shows
 * a short toast when the permission was not granted.
 */
package org.ixvito.emteclient.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

public final class PermissionManager {

    /**
     * Links the request to its result; the callback ignores any other request code.
     */
    private final static int REQUEST_CODE_CAMERA = 101;

    public static void getPermissionCamera(Activity activity) {
        int hasCameraPermission = ContextCompat.checkSelfPermission(activity.getBaseContext(),
                Manifest.permission.CAMERA);
        if (hasCameraPermission != PackageManager.PERMISSION_GRANTED) {
            // Only asks when the permission is not granted, so repeated calls after a grant do
            // nothing.
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, REQUEST_CODE_CAMERA);
        }
    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_CODE_CAMERA) {
            // Verificar si se ha otorgado el permiso
            if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                // An empty result array counts as a denial; only the first entry is checked
                // because a single permission was requested.
                Toast.makeText(activity, "Se necesita acceso a la c\u00e1mara para algunas funciones de la aplicaci\u00f3n",
                        Toast.LENGTH_SHORT).show();
            }
        }

    }
}
