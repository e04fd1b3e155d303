/*
 * Launches MainActivity once on a fresh application and checks the state at start. The launch
 * count in the Flashlight preferences is 1 and the dashboard fills the container. The battery view
 * shows the capacity that the battery manager reports, the torch is off, and the power, shake,
 * clap and screen buttons show their off drawables.
 */
package com.selnenix.flashlight

import android.content.Context
import android.os.BatteryManager
import android.view.View
import com.selnenix.flashlight.utils.FlashLightUtil
import com.selnenix.flashlight.views.activities.MainActivity
import com.selnenix.flashlight.views.customviews.BatteryView
import com.selnenix.flashlight.views.fragments.DashboardFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
        // A capacity of 57 is set before launch, so the level read at start can be told apart from
        // BatteryView's default of 0.
        shadowOf(app.getSystemService(BatteryManager::class.java)).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 57)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals(1, app.getSharedPreferences("Flashlight", Context.MODE_PRIVATE).getInt("Count", 0))
        val fragment = activity.supportFragmentManager.findFragmentById(R.id.cl_load_fragment)
        assertTrue(fragment is DashboardFragment)
        assertEquals(57, activity.findViewById<BatteryView>(R.id.iv_battery_bg).level)
        assertFalse(FlashLightUtil.instance.isFlashOn)
        mapOf(R.id.onOffFlashlight to R.drawable.power_btn_off, R.id.tg_shake to R.drawable.shaking_btn_off,
            R.id.tg_clap to R.drawable.clap_off, R.id.tg_screen to R.drawable.screen_btn_off).forEach { (id, off) ->
            assertEquals(off, shadowOf(activity.findViewById<View>(id).background).createdFromResId)
        }
    }
}
