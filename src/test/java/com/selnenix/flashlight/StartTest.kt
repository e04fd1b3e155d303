package com.selnenix.flashlight

import android.content.Context
import android.os.BatteryManager
import com.selnenix.flashlight.views.activities.MainActivity
import com.selnenix.flashlight.views.customviews.BatteryView
import com.selnenix.flashlight.views.fragments.DashboardFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartTest {

    @Test
    fun startShowsDashboard() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.getSystemService(BatteryManager::class.java)).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 57)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals(1, app.getSharedPreferences("Flashlight", Context.MODE_PRIVATE).getInt("Count", 0))
        val fragment = activity.supportFragmentManager.findFragmentById(R.id.cl_load_fragment)
        assertTrue(fragment is DashboardFragment)
        assertEquals(57, activity.findViewById<BatteryView>(R.id.iv_battery_bg).level)
    }
}
