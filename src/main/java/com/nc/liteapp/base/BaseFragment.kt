package com.nc.liteapp.base

import android.support.v4.app.Fragment
import android.view.View

/**
 * Base of the app's fragments. Subclasses inflate their own layout in onCreateView.
 */
open class BaseFragment : Fragment() {
    /**
     * The view made by onCreateView; throws if called before it or after onDestroyView.
     */
    fun requireView(): View {
        return view ?: throw IllegalStateException("Fragment $this did not return a View from onCreateView() or this was called before onCreateView().")
    }
}
