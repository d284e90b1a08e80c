package com.nc.liteapp.base

import android.content.Context
import android.support.v7.app.AppCompatActivity

/**
 * Base of the app's screens. Subclasses set their own layout in onCreate.
 */
open class BaseActivity : AppCompatActivity() {
    /**
     * This activity, for code that passes a Context.
     */
    val context: Context
        get() = this
}
