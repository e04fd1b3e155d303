package com.selnenix.flashlight.views.customviews

import android.content.Context
import android.util.AttributeSet
import android.widget.HorizontalScrollView

/**
 * The strobe scale; DashboardFragment reads drags on it and scrolls it itself.
 */
class ObservableHorizontalScrollView(context: Context, attrs: AttributeSet?) : HorizontalScrollView(context, attrs)
