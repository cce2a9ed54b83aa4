package com.bralavio.sanwang.listener;

/**
 * Desc 用户登录后事件监听
 */

public interface OnUserLoginListener {
    /**
     * @param run 改变的登录状态
     */
    Boolean changed(Boolean run);
}
