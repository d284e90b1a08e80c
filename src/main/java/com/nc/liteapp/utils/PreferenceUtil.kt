package com.nc.liteapp.utils

import android.content.Context
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * Property delegate over the value stored under key in the app's SharedPreferences file
 * (FILE_NAME); default is returned while nothing is stored. Supports String and Long.
 */
class PreferenceUtil<T>(val context: Context, val key: String, val default: T) : ReadWriteProperty<Any?, T> {

    companion object {
        const val FILE_NAME = "liteapp"
    }

    private val prefs by lazy { context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE) }

    @Suppress("UNCHECKED_CAST")
    override fun getValue(thisRef: Any?, property: KProperty<*>): T {
        return when (default) {
            is Long -> prefs.getLong(key, default)
            is String -> prefs.getString(key, default)
            else -> throw IllegalArgumentException("PreferenceUtil stores only String and Long")
        } as T
    }

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        val editor = prefs.edit()
        when (value) {
            is Long -> editor.putLong(key, value)
            is String -> editor.putString(key, value)
            else -> throw IllegalArgumentException("PreferenceUtil stores only String and Long")
        }
        editor.apply()
    }
}
