package com.nc.liteapp.utils

import android.os.Handler
import java.lang.ref.WeakReference

/**
 * Holds target only weakly, so queued messages do not keep it alive.
 */
open class UIHandler<T>(target: T) : Handler() {
    protected var ref: WeakReference<T>?

    init {
        ref = WeakReference(target)
    }

    /**
     * Returns null once the referent is collected. Check before use.
     */
    fun getRef(): T? {
        return if (ref != null) ref!!.get() else null
    }
}
