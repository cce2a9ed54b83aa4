// Stand-in for the ImagePicker library's ImageLoader (com.lzy.imagepicker, not served by any
// registry here): how the picker loads a local image file into an ImageView
// (utils.PicassoImageLoader implements it).
package com.lzy.imagepicker.loader;

import android.app.Activity;
import android.widget.ImageView;

public interface ImageLoader {

    void displayImage(Activity activity, String path, ImageView imageView, int width, int height);

    void displayImagePreview(Activity activity, String path, ImageView imageView, int width, int height);

    void clearMemoryCache();
}
