// Stand-in for the binding that the data-binding compiler generates for layout/fragment_dashboard;
// that compiler does not run in this Maven build. The layout binds no variables.
package com.selnenix.flashlight.databinding

import android.databinding.DataBindingComponent
import android.databinding.ViewDataBinding
import android.view.View

class FragmentDashboardBinding(bindingComponent: DataBindingComponent?, root: View) :
    ViewDataBinding(bindingComponent, root, 0) {

    override fun onFieldChange(localFieldId: Int, `object`: Any?, fieldId: Int) = false

    override fun setVariable(variableId: Int, value: Any?) = false

    override fun executeBindings() {}

    override fun invalidateAll() {}

    override fun hasPendingBindings() = false
}
