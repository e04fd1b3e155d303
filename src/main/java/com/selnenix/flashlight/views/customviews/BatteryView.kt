package com.selnenix.flashlight.views.customviews

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/**
 * Shows the battery charge: a bar filled in proportion to the level, and the percentage.
 */
class BatteryView(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    /**
     * Battery charge in percent, from 0 to 100.
     */
    var level = 0
        private set
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    fun setmLevel(level: Int) {
        this.level = level
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        paint.color = if (level > 20) Color.GREEN else Color.RED
        canvas.drawRect(0f, 0f, width * level / 100f, height.toFloat(), paint)
        paint.color = Color.BLACK
        paint.textAlign = Paint.Align.CENTER
        paint.textSize = height / 2f
        canvas.drawText("$level%", width / 2f, height * 0.7f, paint)
    }
}
