/*
 * These tests check where each dashboard button leads: the screen-light and magnifier fragments,
 * the share and logo intents, the ad requests, and back on the dashboard. Each fragment test ends
 * with backToWorkingDashboard. It presses back, lets the fragment pop run, and proves the torch
 * still works once the fragment has given back the camera or the brightness.
 */
package com.selnenix.flashlight

import android.content.Context
import android.content.Intent
import android.hardware.Camera
import android.os.Process
import android.view.SurfaceView
import android.view.WindowManager
import com.selnenix.flashlight.utils.FlashLightUtil
import com.selnenix.flashlight.views.activities.MainActivity
import com.selnenix.flashlight.views.fragments.DashboardFragment
import com.selnenix.flashlight.views.fragments.FragmentMagnifier
import com.selnenix.flashlight.views.fragments.FragmentScreenFlash
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowProcess
import org.robolectric.util.ReflectionHelpers

class DashboardNavigationTest : LaunchedApp() {

    /**
     * Returns the fragment now in the activity's container, whichever one was swapped in last.
     */
    private fun shown() = activity.supportFragmentManager.findFragmentById(R.id.cl_load_fragment)

    // Back to the dashboard, whose power button lights the torch.
    private fun backToWorkingDashboard() {
        activity.onBackPressed()
        // idle(0) runs the main-looper work that is pending, including the back-stack pop.
        idle(0)
        assertTrue(shown() is DashboardFragment)
        click(R.id.onOffFlashlight)
        assertEquals("torch", flashMode())
    }

    @Test
    fun screenLightShowsWhiteScreenAtFullBrightness() {
        // FragmentScreenFlash saves this value in onResume and restores it in onPause, so it must
        // match again after back.
        val before = activity.window.attributes.screenBrightness
        click(R.id.tg_screen)
        assertTrue(shown() is FragmentScreenFlash)
        assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL, activity.window.attributes.screenBrightness)

        backToWorkingDashboard()
        assertEquals(before, activity.window.attributes.screenBrightness)
    }

    @Test
    fun magnifierShowsZoomedPreviewAndReleasesCamera() {
        // Camera 0's parameters are shared across openings, so zoom support set here reaches the
        // magnifier's own Camera.open.
        Camera.open().parameters.apply {
            set("zoom-supported", "true")
            set("max-zoom", "4")
        }
        click(R.id.onOffFlashlight)
        val torchCamera = ReflectionHelpers.getField<Camera>(FlashLightUtil.instance, "camera")
        // Opening the magnifier turns the torch off and releases the torch's camera before the
        // magnifier opens its own.
        click(R.id.tg_magnifier)
        assertFalse(FlashLightUtil.instance.isFlashOn)
        assertTrue(shadowOf(torchCamera).isReleased)
        val magnifier = shown() as FragmentMagnifier

        // Robolectric never creates the surface by itself, so the test calls the registered
        // callbacks on the fake holder by hand.
        val holder = shadowOf(magnifier.view as SurfaceView).fakeSurfaceHolder
        holder.callbacks.forEach { it.surfaceCreated(holder) }
        val camera = ReflectionHelpers.getField<Camera>(magnifier, "camera")
        assertTrue(shadowOf(camera).isPreviewing)
        assertEquals(holder, shadowOf(camera).previewDisplay)
        // 4 is the max-zoom set above, and it is applied because zoom-supported is true.
        assertEquals(4, camera.parameters.zoom)

        // Destroying the surface alone, while the fragment stays shown, releases the camera.
        holder.callbacks.forEach { it.surfaceDestroyed(holder) }
        assertTrue(shadowOf(camera).isReleased)
        backToWorkingDashboard()
    }

    @Test
    fun shareSendsStoreLink() {
        click(R.id.iv_share)
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, intent.action)
        // The shared text is a fixed greeting followed by the app's store listing for its package
        // id.
        assertEquals("Hey, download this app! https://play.google.com/store/apps/details?id=com.selnenix.flashlight",
            intent.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun logosOpenTheirSites() {
        // Each logo button opens its own address with ACTION_VIEW.
        for ((id, url) in listOf(R.id.btn_co_logo to "http://maker.example/", R.id.btn_look_at_near_logo to "https://partner.example/")) {
            click(id)
            val intent = shadowOf(activity).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, intent.action)
            assertEquals(url, intent.dataString)
        }
    }

    @Test
    fun adsAreAskedForWithoutFailing() {
        // Counts the lines the ads library logs under the Ads tag as each request starts.
        fun adRequests() = ShadowLog.getLogsForTag("Ads").count { it.msg == "Starting ad request." }
        // The launch in @Before made exactly one request.
        assertEquals(1, adRequests())

        // The fifth launch asks for an interstitial too.
        val app = RuntimeEnvironment.getApplication()
        // With Count preset to 4, rerunning the application's onCreate and launching another
        // activity makes the fifth launch.
        app.getSharedPreferences("Flashlight", Context.MODE_PRIVATE).edit().putInt("Count", 4).commit()
        app.onCreate()
        val fifth = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle(1000)
        // The fifth launch adds two requests to the first launch's one.
        assertEquals(3, adRequests())
        // Asking for ads starts no other activity.
        assertNull(shadowOf(fifth).nextStartedActivity)
    }

    @Test
    fun backOnDashboardEndsTheApp() {
        // With nothing on the back stack, MainActivity passes back to the dashboard's listener,
        // which kills the process.
        activity.onBackPressed()
        assertTrue(ShadowProcess.wasKilled(Process.myPid()))
    }
}
