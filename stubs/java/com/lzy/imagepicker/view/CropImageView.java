// Stand-in for ImagePicker's crop view (com.lzy.imagepicker.view.CropImageView): only its frame
// shape is named by the app.
package com.lzy.imagepicker.view;

public class CropImageView {
    public enum Style {
        CIRCLE
    }
}
