/*
 * Starts the camera app to take one photo, with a new file in the user's bitmap cache directory as
 * the output target. It returns that file so the caller can read the photo once its activity gets
 * the result for request code TAKE_PICTURE.
 */
package com.bralavio.sanwang.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.bralavio.sanwang.itemData.Users;

import java.io.File;

/**
 * Explain:拍照获取 Class Name:PhotoGallery
 *
 */
public class PhotoGallery {
    /**
     * 拍照标识
     */
    private static final int PHOTO_TAKEPHOTO = 0x1;
    private static final int TAKE_PICTURE = 0;

    /**
     * 启动相机拍照，照片保存到缓存目录
     *
     * @param myActivity
     * @return 照片文件
     */
    public static File doTakePhoto(Activity myActivity) {
        File tempFile = null;
        try {
            // 启动拍照模块
            tempFile = new File(Users.getBitmapCachePath(), FileUtils.getFileName());
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));

            myActivity.startActivityForResult(intent, TAKE_PICTURE);
        } catch (Exception e) {
            Util.toastShow(myActivity, "拍照设备不可用！");
        }
        // The file is returned even if the camera could not be started. It is null only when
        // building the path threw.
        return tempFile;
    }
}
