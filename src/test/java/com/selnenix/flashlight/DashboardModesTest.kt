/*
 * These tests drive the dashboard's torch modes through its real views under Robolectric. They
 * read the result from the shared FlashLightUtil singleton and from the camera's flash mode.
 * ShadowMicrophone replaces the recorder, so a test can set the loudness or make the microphone
 * unusable. Its state is static, which is why quietMicrophone resets it after each test. Every
 * click goes through LaunchedApp, which idles 500 ms afterwards; each test then checks the button
 * drawables and the torch.
 */
package com.selnenix.flashlight

import android.content.Context
import android.hardware.Camera
import android.hardware.Sensor
import android.hardware.SensorManager
import android.media.MediaRecorder
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import com.selnenix.flashlight.utils.DetectNoise
import com.selnenix.flashlight.utils.FlashLightUtil
import com.selnenix.flashlight.utils.StrobeRunner
import java.io.IOException
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.SensorBuilder
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowMediaRecorder
import org.robolectric.shadows.ShadowPowerManager
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

/**
 * A microphone whose level the test sets; Robolectric's reports 0. A busy one can't be prepared.
 */
@Implements(MediaRecorder::class)
class ShadowMicrophone : ShadowMediaRecorder() {
    /**
     * Robolectric calls this in place of MediaRecorder.getMaxAmplitude, so the app sees whatever
     * amplitude the test last set.
     */
    @Implementation
    fun getMaxAmplitude(): Int = amplitude

    /**
     * While busy, preparing fails with an IOException; otherwise Robolectric's own prepare runs.
     */
    @Implementation
    override fun prepare() = if (busy) throw IOException("busy") else super.prepare()

    /**
     * While busy, start fails with IllegalStateException, as it would on a recorder that was never
     * prepared.
     */
    @Implementation
    override fun start() = if (busy) throw IllegalStateException("not prepared") else super.start()

    /**
     * One copy is shared by every shadow instance and every test in the JVM, hence the reset in
     * quietMicrophone.
     */
    companion object {
        var amplitude = 0
        var busy = false
    }
}

/**
 * Installs the microphone shadow for every test in this class.
 */
@Config(shadows = [ShadowMicrophone::class])
class DashboardModesTest : LaunchedApp() {

    private val torch = FlashLightUtil.instance

    @After
    fun quietMicrophone() {
        ShadowMicrophone.amplitude = 0
        ShadowMicrophone.busy = false
    }

    @Test
    fun powerTurnsTorchOnThenEverythingOff() {
        click(R.id.onOffFlashlight)
        assertTrue(torch.isFlashOn)
        assertEquals("torch", flashMode())
        // The torch's private camera field is read by reflection, to check that switching the
        // torch on also starts a preview.
        assertTrue(shadowOf(ReflectionHelpers.getField<Camera>(torch, "camera")).isPreviewing)
        assertEquals(R.drawable.power_btn_on, backgroundOf(R.id.onOffFlashlight))

        click(R.id.onOffFlashlight)
        assertFalse(torch.isFlashOn)
        assertEquals("off", flashMode())
        assertEquals(R.drawable.power_btn_off, backgroundOf(R.id.onOffFlashlight))
    }

    @Test
    fun eachShakeTogglesTorchUntilShakeIsStopped() {
        val sensorManager = activity.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        val accelerometer = SensorBuilder.newBuilder().setType(Sensor.TYPE_ACCELEROMETER).build()
        // Robolectric's sensor manager has no accelerometer until one is added, so nothing would
        // reach the shake listener.
        shadowOf(sensorManager).addSensor(accelerometer)
        var time = 0L
        // Each call sends six accelerometer events that alternate +5 and -5 on every axis, with
        // timestamps 300 apart; time carries over between calls, so timestamps never go backwards.
        fun shake() = repeat(6) {
            time += 300
            val g = if (it % 2 == 0) 5f else -5f
            shadowOf(sensorManager).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(accelerometer, floatArrayOf(g, g, g)).setTimestamp(time).build())
        }

        click(R.id.tg_shake)
        assertEquals(R.drawable.shaking_btn_on, backgroundOf(R.id.tg_shake))
        // Each shake flips the torch: the first one turns it on and the second turns it off.
        shake()
        assertTrue(torch.isFlashOn)
        shake()
        assertFalse(torch.isFlashOn)

        click(R.id.tg_shake)
        assertEquals(R.drawable.shaking_btn_off, backgroundOf(R.id.tg_shake))
        // With shake mode off, a shake leaves the torch alone.
        shake()
        assertFalse(torch.isFlashOn)

        // Clap, or a touch on the strobe, switches shake off too.
        click(R.id.tg_shake)
        click(R.id.tg_clap)
        shake()
        assertFalse(torch.isFlashOn)
        click(R.id.tg_shake)
        // A bare ACTION_DOWN counts as a touch on the strobe scale.
        activity.findViewById<View>(R.id.iv_strobe_scroller).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0f, 0f, 0))
        shake()
        assertFalse(torch.isFlashOn)
    }

    @Test
    fun clapAboveLevelEightTogglesTorchWhileClapIsOn() {
        // A busy microphone gives no recorder rather than a crash.
        ShadowMicrophone.busy = true
        click(R.id.tg_clap)
        // When no recorder could start, DetectNoise.amplitude stays 0.
        assertEquals(0.0, DetectNoise.amplitude, 0.0)
        ShadowMicrophone.busy = false
        // Clicking again toggles clap back off, so the next click starts it with a working
        // microphone.
        click(R.id.tg_clap)

        click(R.id.tg_clap)
        assertEquals(R.drawable.clap_on, backgroundOf(R.id.tg_clap))
        // Clap mode holds a wake lock while it listens; the lock is kept here so its release can
        // be checked later.
        val wakeLock = ShadowPowerManager.getLatestWakeLock()
        assertTrue(wakeLock.isHeld)

        // 20 * log10(6782 / 2700) is just under 8, 6783 just over.
        ShadowMicrophone.amplitude = 6782
        // 300 ms of idling lets the app sample the microphone; below the level, the torch stays as
        // it was.
        idle(300)
        assertFalse(torch.isFlashOn)
        ShadowMicrophone.amplitude = 6783
        idle(300)
        assertTrue(torch.isFlashOn)
        // The loud level stays set, so the next sample counts as another clap and turns the torch
        // back off.
        idle(300)
        assertFalse(torch.isFlashOn)

        click(R.id.tg_clap)
        assertFalse(wakeLock.isHeld)
        // Switching clap off releases the wake lock and zeroes the amplitude; later samples no
        // longer reach the torch.
        assertEquals(0.0, DetectNoise.amplitude, 0.0)
        idle(300)
        assertFalse(torch.isFlashOn)

        // Shake switches clap off, and so does closing the dashboard.
        click(R.id.tg_clap)
        click(R.id.tg_shake)
        assertFalse(wakeLock.isHeld)
        click(R.id.tg_clap)
        // Destroying the activity ends clap mode along with the dashboard.
        controller.destroy()
        assertFalse(wakeLock.isHeld)
    }

    @Test
    fun strobeDragStepsSpeedWithinZeroToNine() {
        val scroller = activity.findViewById<View>(R.id.iv_strobe_scroller)
        var x = 1000f
        fun drag(action: Int, dx: Float) {
            x += dx
            scroller.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, 10f, 0))
        }

        drag(MotionEvent.ACTION_DOWN, 0f)
        // Steps count from where the finger lands: 81 px to the left takes speed 1 to 2.
        drag(MotionEvent.ACTION_MOVE, -81f)
        assertEquals(R.drawable.ic_2, backgroundOf(R.id.iv_strobe_no))
        // One step scrolls the scale to 40 px.
        assertEquals(40, scroller.scrollX)
        // The strobe runs on its own thread, so the test polls until it starts and then waits
        // through one flash on and off.
        while (!StrobeRunner.instance.isRunning) Thread.sleep(5)
        // In both checks delayOn is ten times the speed: speed 2 gives 20 and speed 9 gives 90.
        assertEquals(20.0, StrobeRunner.instance.delayOn, 0.0)
        while (flashMode() != "torch") Thread.sleep(1)
        while (flashMode() != "off") Thread.sleep(1)

        // A further 80 px, 161 px from the landing point in all, does not reach the next step, so
        // the speed stays 2.
        drag(MotionEvent.ACTION_MOVE, -80f)
        assertEquals(R.drawable.ic_2, backgroundOf(R.id.iv_strobe_no))
        // Ten more 90 px drags would pass speed 9, but the speed stops at 9.
        repeat(10) { drag(MotionEvent.ACTION_MOVE, -90f) }
        assertEquals(R.drawable.ic_9, backgroundOf(R.id.iv_strobe_no))
        assertEquals(90.0, StrobeRunner.instance.delayOn, 0.0)

        // Nine 90 px drags to the right bring the speed from 9 down to 0, which stops the strobe.
        repeat(9) { drag(MotionEvent.ACTION_MOVE, 90f) }
        assertEquals(R.drawable.ic_0, backgroundOf(R.id.iv_strobe_no))
        while (StrobeRunner.instance.isRunning) Thread.sleep(5)

        // A mode switched on after a strobe touch is switched off by the next one.
        drag(MotionEvent.ACTION_DOWN, 0f)
        click(R.id.onOffFlashlight)
        // This touch turns off the torch that the power button had just switched on.
        drag(MotionEvent.ACTION_DOWN, 0f)
        assertEquals(R.drawable.power_btn_off, backgroundOf(R.id.onOffFlashlight))
    }
}
