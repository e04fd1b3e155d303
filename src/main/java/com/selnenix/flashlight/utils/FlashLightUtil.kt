/*
 * Drives the camera torch through the legacy Camera API as one shared instance. initCamera must
 * run before turnFlashOn, which dereferences the camera; turnFlashOff opens the camera itself when
 * needed. onDestroy releases the camera and clears it, so a later call reopens it.
 */
package com.selnenix.flashlight.utils

import android.content.Context
import android.content.pm.PackageManager
import android.hardware.Camera

class FlashLightUtil private constructor() {

    var isFlashOn: Boolean = false

    private var camera: Camera? = null

    fun initCamera() {
        camera = Camera.open()
        camera!!.startPreview()
    }

    fun isFlashLightAvailable(context: Context): Boolean {
        return context.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)
    }

    fun turnFlashOn() {
        isFlashOn = true
        val parameter = camera!!.getParameters()
        parameter.flashMode = Camera.Parameters.FLASH_MODE_TORCH
        camera!!.setParameters(parameter)
        // flashOff stops the preview, so it is started again here.
        camera!!.startPreview()
    }

    fun turnFlashOff() {
        isFlashOn = false
        // The flag is cleared before trying, so it reads false even if switching off fails.
        flashOff()
    }

    private fun flashOff() {
        try {

            // Opening here lets switching off work before initCamera has run.
            if (camera == null) {
                initCamera()
            }

            val parameter = camera!!.getParameters()
            parameter.flashMode = Camera.Parameters.FLASH_MODE_OFF
            camera!!.setParameters(parameter)
            camera!!.stopPreview()

        } catch (e: Exception) {
            // Failures are only printed, so callers never learn that switching off failed.
            e.printStackTrace()
        }

    }

    fun onDestroy() {
        if (camera != null) {
            camera!!.stopPreview()
            camera!!.setPreviewCallback(null)
            camera!!.release()
            camera = null
        }
    }

    companion object {

        private val mInstance = FlashLightUtil()

        @get:Synchronized
        val instance: FlashLightUtil
            get() = mInstance
    }

}
