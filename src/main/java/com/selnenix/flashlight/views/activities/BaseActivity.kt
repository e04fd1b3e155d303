package com.selnenix.flashlight.views.activities

import android.support.v4.app.Fragment
import android.support.v7.app.AppCompatActivity

open class BaseActivity : AppCompatActivity() {

    /**
     * Shows the fragment in the container and puts the change on the back stack, so back returns
     * to what was there before.
     */
    fun replaceFragment(containerId: Int, fragment: Fragment, tag: String, backStackName: String) {
        supportFragmentManager.beginTransaction()
            .replace(containerId, fragment, tag)
            .addToBackStack(backStackName)
            .commit()
    }
}
