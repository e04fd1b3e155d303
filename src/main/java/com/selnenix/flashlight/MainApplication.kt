/*
 * Counts app launches: on each process start the "Count" value in the private "Flashlight"
 * preferences is read, incremented and saved asynchronously through apply.
 */
package com.selnenix.flashlight

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.content.SharedPreferences

class MainApplication : Application() {

    var sharedpreferences: SharedPreferences? = null
    var editor: SharedPreferences.Editor? = null
    var count: Int = 0

    @SuppressLint("CommitPrefEdits")
    override fun onCreate() {
        super.onCreate()
        sharedpreferences = getSharedPreferences("Flashlight", Context.MODE_PRIVATE)
        editor = sharedpreferences!!.edit()
        // A missing value defaults to 0, so the first launch stores 1.
        count = sharedpreferences!!.getInt("Count", 0)+1
        editor!!.putInt("Count", count)
        editor!!.apply()
    }
}
