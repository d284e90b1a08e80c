package com.nc.liteapp.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle

object ISkipActivityUtil {
    /**
     * Opens cls; bundle, if given, becomes the intent's extras. Does nothing without a context.
     */
    fun startIntent(context: Context?, cls: Class<*>, bundle: Bundle? = null) {
        if (context == null) return
        val intent = Intent(context, cls)
        if (bundle != null) intent.putExtras(bundle)
        context.startActivity(intent)
    }

    /**
     * Opens cls for a result that comes back to activity's onActivityResult with requestCode.
     */
    fun startIntentForResult(activity: Activity, cls: Class<*>, requestCode: Int) {
        activity.startActivityForResult(Intent(activity, cls), requestCode)
    }

    fun startIntentForResult(activity: Activity, cls: Class<*>, bundle: Bundle, requestCode: Int) {
        val intent = Intent(activity, cls)
        intent.putExtras(bundle)
        activity.startActivityForResult(intent, requestCode)
    }
}
