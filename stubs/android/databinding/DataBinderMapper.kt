// Stand-in for the DataBinderMapper and DataBindingComponent that the data-binding compiler
// generates; that compiler does not run in this Maven build.
package android.databinding

import android.view.View

import com.selnenix.flashlight.R
import com.selnenix.flashlight.databinding.FragmentDashboardBinding

interface DataBindingComponent

class DataBinderMapper {

    fun getDataBinder(bindingComponent: DataBindingComponent?, view: View, layoutId: Int): ViewDataBinding? =
        if (layoutId == R.layout.fragment_dashboard) FragmentDashboardBinding(bindingComponent, view) else null

    companion object {
        const val TARGET_MIN_SDK = 21
    }
}
