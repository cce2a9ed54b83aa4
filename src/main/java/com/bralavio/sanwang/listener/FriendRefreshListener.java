package com.bralavio.sanwang.listener;

/**
 * 刷新联系人列表接口
 */
public interface FriendRefreshListener {
    /**
     * 刷新列表的的方法
     */
    void refreshListener();
}
