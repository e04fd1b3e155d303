package com.selnenix.flashlight

import android.Manifest
import android.hardware.Camera
import android.os.Looper
import android.view.View
import com.github.tbouron.shakedetector.library.ShakeDetector
import com.selnenix.flashlight.utils.FlashLightUtil
import com.selnenix.flashlight.utils.StrobeRunner
import com.selnenix.flashlight.views.activities.MainActivity
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

/**
 * Launches MainActivity with the camera and microphone granted, as a user who said yes would.
 */
@RunWith(RobolectricTestRunner::class)
abstract class LaunchedApp {

    lateinit var controller: ActivityController<MainActivity>
    lateinit var activity: MainActivity

    @Before
    fun launch() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        activity = controller.get()
    }

    // The torch, the strobe and the shake detector are process-wide; end what a test left running.
    @After
    fun stopAll() {
        StrobeRunner.instance.requestStop = true
        while (StrobeRunner.instance.isRunning) Thread.sleep(5)
        ShakeDetector.destroy()
        FlashLightUtil.instance.turnFlashOff()
        FlashLightUtil.instance.onDestroy()
    }

    // Clicks, then lets the 500 ms click guard pass.
    fun click(id: Int) {
        activity.findViewById<View>(id).performClick()
        idle(500)
    }

    fun idle(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    // The camera's parameters are shared by every opening of camera 0, the torch's among them.
    fun flashMode(): String? = Camera.open().parameters.flashMode

    fun backgroundOf(id: Int) = shadowOf(activity.findViewById<View>(id).background).createdFromResId
}
