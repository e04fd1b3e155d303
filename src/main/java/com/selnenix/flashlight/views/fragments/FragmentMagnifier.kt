/*
 * The fragment's whole view is a bare SurfaceView, and the fragment registers itself for that
 * surface's callbacks, so the camera's lifetime follows the surface rather than the fragment's own
 * lifecycle. surfaceCreated opens the default camera, raises the zoom when the camera reports
 * support for it, binds the preview to the holder and starts it. surfaceDestroyed stops and
 * releases the camera and clears the field, so the next surfaceCreated opens a fresh one.
 */
package com.selnenix.flashlight.views.fragments

import android.hardware.Camera
import android.os.Bundle
import android.view.LayoutInflater
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup

/**
 * Shows the camera's preview at the camera's largest zoom. The camera is held only while the
 * preview's surface exists.
 */
class FragmentMagnifier : BaseFragment(), SurfaceHolder.Callback {

    private var camera: Camera? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val surfaceView = SurfaceView(requireActivity())
        surfaceView.holder.addCallback(this)
        return surfaceView
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        camera = Camera.open()
        val parameters = camera!!.parameters
        if (parameters.isZoomSupported) {
            parameters.zoom = parameters.maxZoom
            camera!!.parameters = parameters
        }
        camera!!.setPreviewDisplay(holder)
        camera!!.startPreview()
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        // The null check makes a destroy without a prior create, or a second destroy, do nothing.
        if (camera != null) {
            camera!!.stopPreview()
            camera!!.release()
            camera = null
        }
    }
}
