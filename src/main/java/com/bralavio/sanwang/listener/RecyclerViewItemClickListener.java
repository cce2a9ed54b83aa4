/*
 * Callback that receives the clicked View and its int position.
 */
package com.bralavio.sanwang.listener;

import android.view.View;

/**
 * Desc 接口方式实现的RecycleView的单击事件
 */

public interface RecyclerViewItemClickListener {
    void onItemClick(View view, int position);
}
