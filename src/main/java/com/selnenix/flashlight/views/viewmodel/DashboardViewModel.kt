package com.selnenix.flashlight.views.viewmodel

import android.annotation.SuppressLint
import android.app.Activity
import android.arch.lifecycle.ViewModel
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.PowerManager
import com.github.tbouron.shakedetector.library.ShakeDetector
import com.selnenix.flashlight.utils.DetectNoise
import com.selnenix.flashlight.utils.FlashLightUtil
import com.selnenix.flashlight.utils.StrobeRunner

class DashboardViewModel : ViewModel() {

    private val flashLightUtil = FlashLightUtil.instance

    fun openingBrowser(activity: Activity, url: String) {
        val downloadIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        activity.startActivity(downloadIntent)
    }

    fun shareThisApp(activity: Activity, url: String) {
        val intent = Intent(Intent.ACTION_SEND)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        intent.type = "text/plain"
        intent.putExtra(Intent.EXTRA_TEXT, "Hey, download this app! $url")
        activity.startActivity(intent)
    }


    fun handlePowerButtonClick() {
        handleFlashOnOff()
    }

    fun handleShakeButtonClick(isChecked: Boolean, activity: Activity) {
        if (isChecked) {
            ShakeDetector.create(activity, ShakeDetector.OnShakeListener {
                handleFlashOnOff()
            })
            ShakeDetector.start()
        } else {
            ShakeDetector.stop()
            ShakeDetector.destroy()
        }
    }

    private fun handleFlashOnOff() {
        if (FlashLightUtil.instance.isFlashOn) {
            FlashLightUtil.instance.turnFlashOff()
        } else {
            FlashLightUtil.instance.turnFlashOn()
        }
    }


    private val mSensor = DetectNoise        // The noise sensor we've built
    private val mThreshold = 8            // The minimum sound level before the flash is toggled.
    private val mHandler = Handler()        // Handler to manage the timer loop which polls the
    // amplitude of the microphone
    private val mPollInterval = 300L         // How often we should poll the microphone in milliseconds.
    private var mRunning = false            // True if we are polling
    private var mWakeLock: PowerManager.WakeLock? = null

    /*
     * Restarts the NoiseAlert; removed from the handler when stopping.
     */
    private val mSleepTask = object : Runnable {
        override fun run() {
            start()
        }
    }

    /*
     * Polling task. Runs every mPollInterval milliseconds to poll the
     * microphone through the noise sensor to see if it needs to toggle the flash.
     */
    private val mPollTask = object : Runnable {
        override fun run() {
            // A loud sound longer than one interval (300 ms) toggles the flash again on each poll
            // that still reads above 8.
            if (mRunning && mSensor.amplitude > mThreshold) {
                if (flashLightUtil.isFlashOn) {
                    flashLightUtil.turnFlashOff()
                } else {
                    flashLightUtil.turnFlashOn()
                }
            }

            // Reposts itself on every run, even when mRunning is false, so the loop ends only when
            // stop() removes the callback.
            mHandler.postDelayed(this, mPollInterval)
        }
    }

    @SuppressLint("InvalidWakeLockTag")
    fun handleClapClick(isChecked: Boolean, activity: Activity) {
        val powerManager = activity.getSystemService(Context.POWER_SERVICE) as PowerManager
        // Reuse the existing lock so a held one can still be released by stop()
        if (mWakeLock == null) {
            mWakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "NoiseAlert")
        }
        if (isChecked) {
            // Guards against a second start() posting another poll task, which would run two loops
            // at once.
            if (!mRunning) {
                mRunning = true
                start()
            }
        } else {
            stop()
        }
    }

    /**
     * Start the NoiseAlert.
     */
    @SuppressLint("WakelockTimeout")
    private fun start() {
        mSensor.start()
        // Wake locks are reference counted by default, so acquiring only when not held keeps one
        // release() enough.
        if (!mWakeLock!!.isHeld) {
            mWakeLock!!.acquire()
        }
        // The first poll happens one interval after start, not at once.
        mHandler.postDelayed(mPollTask, mPollInterval)
    }

    /**
     * Stop the NoiseAlert.
     */
    private fun stop() {
        // Releasing a lock that is not held throws, hence the isHeld check.
        if (mWakeLock!!.isHeld) {
            mWakeLock!!.release()
        }
        mHandler.removeCallbacks(mSleepTask)
        mHandler.removeCallbacks(mPollTask)
        mSensor.stop()
        // Cleared last so the next checked click passes the mRunning guard and restarts.
        mRunning = false
    }

    // Stops clap detection when the fragment that holds this view model is destroyed.
    override fun onCleared() {
        stop()
    }

    private val runner = StrobeRunner.instance
    fun handleStrobeClick(delay: Int) {
        changeStrobeSpeed(delay)
        // The click toggles: a new thread runs the runner while it isn't running, otherwise the
        // runner is asked to stop.
        if (!runner.isRunning) {
            Thread(runner).start()
        } else {
            runner.requestStop = true
        }
    }

    fun changeStrobeSpeed(delay: Int) {
        // Both phases get the same value, e.g. delay 5 gives 50.0 for on and off.
        runner.delayOn = delay * 10.0
        runner.delayOff = delay * 10.0
    }

    fun stopStrobeRunner() {
        runner.requestStop = true
    }
}
