/*
 * Debounces clicks: after one click is passed to onOneClick, further clicks are ignored for 500
 * ms, until reset enables them again.
 */
package com.selnenix.flashlight.utils

import android.os.Handler
import android.view.View

abstract class OnOneOffClickListener : View.OnClickListener {
    private var clickable = true

    override fun onClick(v: View) {
        if (clickable) {
            clickable = false
            onOneClick(v)
            Handler().postDelayed({ this.reset() }, 500)
        }
    }

    fun reset() {
        clickable = true
    }

    abstract fun onOneClick(v: View)
}
