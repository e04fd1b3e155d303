/*
 * Empty Fragment subclass that the magnifier and screen-light fragments extend.
 */
package com.selnenix.flashlight.views.fragments

import android.support.v4.app.Fragment

open class BaseFragment : Fragment()
