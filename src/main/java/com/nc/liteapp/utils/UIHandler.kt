package com.nc.liteapp.utils

import android.os.Handler
import java.lang.ref.WeakReference

/**
 * Holds cls only weakly, so queued messages do not keep it alive.
 */
open class UIHandler<T>(cls: T) : Handler() {
    protected var ref: WeakReference<T>?

    init {
        ref = WeakReference(cls)
    }

    /**
     * Returns null once the referent is collected. Check before use.
     */
    fun getRef(): T? {
        return if (ref != null) ref!!.get() else null
    }
}
