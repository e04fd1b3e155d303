package com.selnenix.flashlight.views.fragments

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager

/**
 * Lights the phone's display: a white screen at full brightness while it is shown.
 */
class FragmentScreenFlash : BaseFragment() {

    private var oldBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = View(requireActivity())
        view.setBackgroundColor(Color.WHITE)
        return view
    }

    override fun onResume() {
        super.onResume()
        oldBrightness = setBrightness(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL)
    }

    override fun onPause() {
        setBrightness(oldBrightness)
        super.onPause()
    }

    // Sets the window's brightness and returns the one it replaces.
    private fun setBrightness(brightness: Float): Float {
        val window = requireActivity().window
        val attributes = window.attributes
        val old = attributes.screenBrightness
        attributes.screenBrightness = brightness
        window.attributes = attributes
        return old
    }
}
