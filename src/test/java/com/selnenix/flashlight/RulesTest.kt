/*
 * These tests check three rules, each on a fresh Robolectric application where no permission is
 * granted at the start. OnOneOffClickListener drops repeat clicks for 500 ms. MainActivity asks
 * for the camera and then the microphone, each only while it is missing. FlashLightUtil reports a
 * flash light exactly when the package manager lists the camera-flash feature.
 */
package com.selnenix.flashlight

import android.Manifest
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import com.selnenix.flashlight.utils.FlashLightUtil
import com.selnenix.flashlight.utils.OnOneOffClickListener
import com.selnenix.flashlight.utils.PermissionUtils
import com.selnenix.flashlight.views.activities.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class RulesTest {

    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun oneOffClickListenerDropsClicksWithin500Ms() {
        var clicks = 0
        val view = View(app)
        view.setOnClickListener(object : OnOneOffClickListener() {
            override fun onOneClick(v: View) {
                clicks++
            }
        })
        view.performClick()
        // This click comes at the same clock instant as the first, so it is dropped.
        view.performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(499))
        // At 499 ms the guard still holds, so this third click is dropped too.
        view.performClick()
        assertEquals(1, clicks)
        // One more millisecond reaches 500 ms, so the next click counts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1))
        view.performClick()
        assertEquals(2, clicks)
    }

    @Test
    fun startAsksForCameraThenMicrophoneOnlyWhileMissing() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val asked = shadowOf(activity)
        // Nothing is granted yet, so the launch asks for the camera alone.
        assertEquals(Manifest.permission.CAMERA, asked.lastRequestedPermission.requestedPermissions.single())
        assertFalse(PermissionUtils.isCameraGranted(activity))

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        assertTrue(PermissionUtils.isCameraGranted(activity))
        val cameraRequest = asked.lastRequestedPermission.requestCode
        // Delivering the camera answer makes MainActivity ask for the microphone next.
        activity.onRequestPermissionsResult(cameraRequest, arrayOf(Manifest.permission.CAMERA), intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertEquals(Manifest.permission.RECORD_AUDIO, asked.lastRequestedPermission.requestedPermissions.single())

        // The camera is now granted, so checkPermission asks nothing and the last request is still
        // the microphone.
        PermissionUtils.checkPermission(activity, Manifest.permission.CAMERA, cameraRequest)
        assertEquals(Manifest.permission.RECORD_AUDIO, asked.lastRequestedPermission.requestedPermissions.single())

        assertFalse(PermissionUtils.isStorageGranted(activity))
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        assertTrue(PermissionUtils.isStorageGranted(activity))
        // Releases the camera that the singleton set up once the camera answer found the
        // permission granted.
        FlashLightUtil.instance.onDestroy()
    }

    @Test
    fun flashLightAvailableFollowsTheFlashFeature() {
        // FlashLightUtil follows the package manager's camera-flash feature flag either way.
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, false)
        assertFalse(FlashLightUtil.instance.isFlashLightAvailable(app))
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true)
        assertTrue(FlashLightUtil.instance.isFlashLightAvailable(app))
    }
}
