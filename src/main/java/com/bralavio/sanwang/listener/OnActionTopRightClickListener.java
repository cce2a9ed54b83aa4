/*
 * One click callback that receives the clicked View.
 */
package com.bralavio.sanwang.listener;

import android.view.View;

/**
 * Notes: 右侧按钮编辑时候的监听器
 */
public interface OnActionTopRightClickListener {
    void onClick(View view);
}
