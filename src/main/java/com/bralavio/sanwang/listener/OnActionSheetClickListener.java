/*
 * One click callback that receives the clicked View.
 */
package com.bralavio.sanwang.listener;

import android.view.View;

/**
 *Notes: 底部弹出框按钮点击监听类
 */
public interface  OnActionSheetClickListener{
    void onClick(View view);
}
