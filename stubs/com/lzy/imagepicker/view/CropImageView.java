// Stand-in for the ImagePicker library's CropImageView (com.lzy.imagepicker, not served by any
// registry here): only its Style enum, the shape of the crop frame set on ImagePicker.
package com.lzy.imagepicker.view;

public class CropImageView {

    public enum Style {
        RECTANGLE
    }
}
