// Stand-in for ImagePicker's album screen (com.lzy.imagepicker.ui.ImageGridActivity). The phone's
// pictures are the image files of the folder named by the system property stubs.imagepicker.dir,
// shown as a list built in code. A tap returns that image: result code 1004 with the extra
// extra_result_items (an ArrayList of one ImageItem).
package com.lzy.imagepicker.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.loader.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class ImageGridActivity extends Activity {
    private static final int RESULT_CODE_ITEMS = 1004;
    private static final String EXTRA_RESULT_ITEMS = "extra_result_items";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int size = getResources().getDisplayMetrics().widthPixels / 3;
        LinearLayout list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        // Images come from one folder, matched only by file-name extension, whereas the real
        // screen reads the phone's images from the MediaStore and groups them into albums by
        // folder.
        File[] files = new File(System.getProperty("stubs.imagepicker.dir", "")).listFiles(
                f -> f.isFile() && f.getName().toLowerCase().matches(".*\\.(jpe?g|png|gif|webp|bmp)"));
        if (files == null) files = new File[0];
        // Ordered by path here, not newest first as the library's MediaStore query orders them.
        Arrays.sort(files);
        ImageLoader loader = ImagePicker.getInstance().getImageLoader();
        for (File file : files) {
            ImageView image = new ImageView(this);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            list.addView(image, new LinearLayout.LayoutParams(size, size));
            if (loader != null) loader.displayImage(this, file.getPath(), image, size, size);
            else image.setImageBitmap(BitmapFactory.decodeFile(file.getPath()));
            image.setOnClickListener(v -> pick(file.getPath()));
        }
        ScrollView scroll = new ScrollView(this);
        scroll.addView(list);
        setContentView(scroll);
    }

    private void pick(String path) {
        ImageItem item = new ImageItem();
        item.path = path;
        ArrayList<ImageItem> items = new ArrayList<>();
        items.add(item);
        setResult(RESULT_CODE_ITEMS, new Intent().putExtra(EXTRA_RESULT_ITEMS, items));
        finish();
    }
}
