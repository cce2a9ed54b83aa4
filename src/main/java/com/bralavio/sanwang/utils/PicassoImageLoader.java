/*
 * Adapts Picasso to the image picker's ImageLoader interface so the picker can draw local files.
 * Both display methods load the file at the given path and scale it to fit inside width by height.
 * They show the launcher icon while loading or on error, and neither reads nor writes Picasso's
 * memory cache.
 */
package com.bralavio.sanwang.utils;

import android.app.Activity;
import android.net.Uri;
import android.widget.ImageView;

import com.bralavio.sanwang.R;
import com.lzy.imagepicker.loader.ImageLoader;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.io.File;

public class PicassoImageLoader implements ImageLoader {

    @Override
    public void displayImage(Activity activity, String path, ImageView imageView, int width, int height) {
        //显示优化后的图片
        Picasso.with(activity)
                .load(Uri.fromFile(new File(path)))
                .placeholder(R.mipmap.ic_launcher)
                .error(R.mipmap.ic_launcher)
                .resize(width, height)
                .centerInside()
                .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)//这个是禁用掉Picasso的缓存
                .into(imageView);
    }

    /**
     * Builds the same request as displayImage, so previews get no different sizing or caching.
     */
    @Override
    public void displayImagePreview(Activity activity, String path, ImageView imageView, int width, int height) {
        //显示优化后的图片
        Picasso.with(activity)
                .load(Uri.fromFile(new File(path)))
                .placeholder(R.mipmap.ic_launcher)
                .error(R.mipmap.ic_launcher)
                .resize(width, height)
                .centerInside()
                .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)//这个是禁用掉Picasso的缓存
                .into(imageView);
    }


    /**
     * Left empty because neither display method puts anything in Picasso's memory cache.
     */
    @Override
    public void clearMemoryCache() {

    }


}
