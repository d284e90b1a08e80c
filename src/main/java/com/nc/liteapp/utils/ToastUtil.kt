/*
 * Shows the given text as a short-duration toast in the given context.
 */
package com.nc.liteapp.utils

import android.content.Context
import android.widget.Toast

object ToastUtil {
    fun showToast(context: Context, content: String) {
        Toast.makeText(context, content, Toast.LENGTH_SHORT).show()
    }
}
