// Stand-in for lib_zxing's scanner screen (com.uuzuche.lib_zxing.activity.CaptureActivity). The
// camera is a device that is not here: the frame is the image file named by the system property
// stubs.scanner.image, decoded with ZXing. It finishes at once with RESULT_OK and the extras
// result_type (1 with result_string, or 2 when the image holds no code).
package com.uuzuche.lib_zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;

public class CaptureActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bitmap frame = readFrame(System.getProperty("stubs.scanner.image", ""));
        ImageView preview = new ImageView(this);
        preview.setImageBitmap(frame);
        setContentView(preview);

        Intent data = new Intent();
        String text = frame == null ? null : decode(frame);
        if (text != null) {
            data.putExtra(CodeUtils.RESULT_TYPE, CodeUtils.RESULT_SUCCESS);
            data.putExtra(CodeUtils.RESULT_STRING, text);
        } else {
            data.putExtra(CodeUtils.RESULT_TYPE, CodeUtils.RESULT_FAILED);
            data.putExtra(CodeUtils.RESULT_STRING, "");
        }
        setResult(RESULT_OK, data);
        finish();
    }

    private static Bitmap readFrame(String path) {
        try (InputStream in = new FileInputStream(path)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }

    private static String decode(Bitmap frame) {
        int width = frame.getWidth();
        int height = frame.getHeight();
        int[] pixels = new int[width * height];
        frame.getPixels(pixels, 0, width, 0, 0, width, height);
        try {
            return new MultiFormatReader().decode(
                    new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))),
                    Collections.singletonMap(DecodeHintType.TRY_HARDER, Boolean.TRUE)).getText();
        } catch (Exception e) {
            return null;
        }
    }
}
