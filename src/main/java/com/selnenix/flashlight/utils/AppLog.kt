/*
 * Writes messages to the error log under the "Flashlight" tag, prefixed.
 */
package com.selnenix.flashlight.utils

import android.util.Log

object AppLog {

    fun showLog(message: String) {
        Log.e("Flashlight","Flashlight: $message")
    }

}
