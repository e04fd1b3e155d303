package com.selnenix.flashlight.views.activities

import android.Manifest
import android.os.Bundle

import com.selnenix.flashlight.R
import com.selnenix.flashlight.utils.FlashLightUtil
import com.selnenix.flashlight.utils.PermissionUtils
import com.selnenix.flashlight.views.fragments.DashboardFragment
import com.selnenix.flashlight.views.fragments.FragmentMagnifier

class MainActivity : BaseActivity() {

    interface OnBackpressedListener {
        fun onBackpressed()
    }

    private var onBackpressedListener: OnBackpressedListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // A recreated activity gets its fragments back from the fragment manager.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(R.id.cl_load_fragment, DashboardFragment(), "DASHBOARD")
                .commit()

            PermissionUtils.checkPermission(this, Manifest.permission.CAMERA, CAMERA_REQUEST)
            if (PermissionUtils.isCameraGranted(this)) {
                onCameraAsked()
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == CAMERA_REQUEST) {
            onCameraAsked()
        }
    }

    // Only one request is shown at a time, so the microphone for clap mode is asked for once the
    // camera has its answer.
    private fun onCameraAsked() {
        if (PermissionUtils.isCameraGranted(this)) {
            FlashLightUtil.instance.initCamera()
        }
        PermissionUtils.checkPermission(this, Manifest.permission.RECORD_AUDIO, AUDIO_REQUEST)
    }

    fun setOnBackpressedListener(listener: OnBackpressedListener) {
        onBackpressedListener = listener
    }

    // Back leaves a fragment on the back stack; on the dashboard the listener handles it.
    override fun onBackPressed() {
        if (supportFragmentManager.backStackEntryCount > 0) {
            super.onBackPressed()
        } else {
            onBackpressedListener?.onBackpressed()
        }
    }

    fun onLoadMagnifierFragment() {
        replaceFragment(R.id.cl_load_fragment, FragmentMagnifier(), "MAGNIFIER", "DASHBOARD")
    }

    companion object {
        private const val CAMERA_REQUEST = 1
        private const val AUDIO_REQUEST = 2
    }
}
