/*
 * Checks runtime permissions through the support library. checkPermission prompts the user only
 * when the permission is not yet granted, and the two query methods report storage and camera
 * grants without prompting.
 */
package com.selnenix.flashlight.utils

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat

object PermissionUtils {

    fun checkPermission(activity: Activity, permissionString: String, permissionCode: Int) {
        if (ContextCompat.checkSelfPermission(activity, permissionString)
            == PackageManager.PERMISSION_GRANTED
        ) {
            return
        }

        // The result arrives later in the activity's onRequestPermissionsResult with
        // permissionCode, not as a return value.
        ActivityCompat.requestPermissions(activity, arrayOf(permissionString), permissionCode)
    }

    fun isStorageGranted(context: Context): Boolean {
        return ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        ) == PackageManager.PERMISSION_GRANTED
    }

    fun isCameraGranted(context: Context): Boolean {
        return ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.CAMERA
        ) == PackageManager.PERMISSION_GRANTED
    }

}
