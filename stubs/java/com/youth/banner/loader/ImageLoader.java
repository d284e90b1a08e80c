// Stand-in for the Banner library's image loader (com.youth.banner.loader.ImageLoader): the app
// subclasses it to show a picture path in an ImageView.
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoader {
    public abstract void displayImage(Context context, Object path, ImageView imageView);
}
