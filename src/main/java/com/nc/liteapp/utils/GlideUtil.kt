/*
 * Loads images from a URL into an ImageView through Glide, either as Glide delivers them or as a
 * bitmap wrapped in a drawable with rounded corners.
 */
package com.nc.liteapp.utils

import android.content.Context
import android.graphics.Bitmap
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.BitmapImageViewTarget

object GlideUtil {
    fun showPic(context: Context, url: String, iv: ImageView) {
        Glide.with(context).load(url).into(iv)
    }

    /**
     * Shows url centre-cropped, with corners rounded by 8dp.
     */
    fun showPicCorner(context: Context, url: String, iv: ImageView) {
        Glide.with(context).load(url).asBitmap().centerCrop().into(object : BitmapImageViewTarget(iv) {
            // Overrides the target's default bitmap handling so the loaded bitmap goes into a
            // rounded drawable.
            override fun setResource(resource: Bitmap?) {
                val drawable = RoundedBitmapDrawableFactory.create(context.resources, resource)
                // Converts 8dp to pixels by screen density: on a density-3 screen, 8 × 3 = 24 px.
                drawable.cornerRadius = 8 * context.resources.displayMetrics.density
                iv.setImageDrawable(drawable)
            }
        })
    }
}
