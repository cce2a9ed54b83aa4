/*
 * Application subclass that sets up process-wide state in onCreate: a static self reference, a
 * shared SQLiteDatabase, a global exception handler, a call-log listener and push registration. It
 * also offers static helpers that configure the image picker and build the photo source action
 * sheet.
 */
package com.bralavio.sanwang.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;
import android.view.View;

import cn.jpush.android.api.JPushInterface;

import com.android.incallui.Log;
import com.raldato.core.sqlite.SQLiteDatabase;
import com.raldato.widgets.ESActionSheet;
import com.bralavio.sanwang.phoneservice.CallLogQuery;
import com.bralavio.sanwang.phoneservice.CallPhoneService;
import com.bralavio.sanwang.utils.DatabaseTools;
import com.bralavio.sanwang.utils.ExceptionHandler;
import com.bralavio.sanwang.utils.PicassoImageLoader;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.view.CropImageView;

public class CatvApplication extends Application {
    private static final String TAG = "QApplication";
    /**
     * Both mInstance and DB stay null until onCreate runs.
     */
    public static CatvApplication mInstance;

    public static SQLiteDatabase DB;

    /**
     * Casts the application context, so it throws ClassCastException if the process's Application
     * is not a CatvApplication.
     */
    public static CatvApplication get(Context mContext) {
        return (CatvApplication) mContext.getApplicationContext();
    }

    public static CatvApplication getInstance() {
        return mInstance;
    }

    public static ImagePicker getImagePicker(boolean isCrop,
                                             boolean isSaveRectangle, int selectLimit, int focusWidth,
                                             int focusHeight, int outPutX, int outPutY) {


        // getInstance returns the shared picker, so every call rewrites each setting below and
        // overwrites what an earlier caller set. The RECTANGLE style and the visible camera button
        // are fixed.
        ImagePicker imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new PicassoImageLoader()); // 设置图片加载器
        imagePicker.setShowCamera(true);                      // 显示拍照按钮
        imagePicker.setCrop(isCrop);                          // 允许裁剪（单选才有效）
        imagePicker.setSaveRectangle(isSaveRectangle);       // 是否按矩形区域保存
        imagePicker.setSelectLimit(selectLimit);              // 选中数量限制
        imagePicker.setStyle(CropImageView.Style.RECTANGLE); // 裁剪框的形状
        imagePicker.setFocusWidth(focusWidth);                         // 裁剪框的宽度。单位像素（圆形自动取宽高最小值）
        imagePicker.setFocusHeight(focusHeight);                        // 裁剪框的高度。单位像素（圆形自动取宽高最小值）
        imagePicker.setOutPutX(outPutX);                          // 保存文件的宽度。单位像素
        imagePicker.setOutPutY(outPutY);
        return imagePicker;
    }

    // 拍照/相册选择的操作菜单
    public static ESActionSheet getActionSheetPicker(Activity activity, View target, ESActionSheet.OnActionSheetClickListener listener) {
        // Labels in this order: take photo, choose from album, cancel.
        String[] items = new String[]{"拍照", "相册选择", "取消"};
        ESActionSheet actionSheet = new ESActionSheet(activity, target, items);
        actionSheet.setOnActionSheetClickListener(listener);
        return actionSheet;
    }

    // Secondary dex files are installed before any provider or class of them is loaded.
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        DatabaseTools.write(this);
        DB = new SQLiteDatabase(this);
        ExceptionHandler.getInstance().init(getApplicationContext());//全局异常处理
        // Built with the application context, so the query holds no Activity.
        CallPhoneService.add(new CallLogQuery(getApplicationContext()));

        setupJiGuang();//注册极光
    }

    private void setupJiGuang(){
        // Errors from push setup are logged and swallowed, so startup continues without push.
        // Debug logging is switched on before init.
        try{
            JPushInterface.setDebugMode(true);     //启用极光日志
            JPushInterface.init(this);     //初始化极光组件(极光推送准备就绪)
        }catch(Exception e){
            Log.e("极光注册",e.getMessage());
        }
    }


}
