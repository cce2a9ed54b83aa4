// Stand-in for the ImagePicker library's ImageItem (com.lzy.imagepicker, not served by any
// registry here): one picked image, by its file path.
package com.lzy.imagepicker.bean;

import java.io.Serializable;

public class ImageItem implements Serializable {

    /** Absolute path of the image file. */
    public String path;
}
