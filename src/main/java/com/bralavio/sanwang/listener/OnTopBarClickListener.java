package com.bralavio.sanwang.listener;

import java.io.IOException;

/**
 * Desc 监听头部事件
 */

public interface OnTopBarClickListener {
    /**
     * 单击的时候执行的事件
     */
    void OnClick() throws IOException;
}
