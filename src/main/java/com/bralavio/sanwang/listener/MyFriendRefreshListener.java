package com.bralavio.sanwang.listener;

/**
 * 刷新我的好友列表接口
 */
public interface MyFriendRefreshListener {
    /** 刷新列表的的方法 */
    void myFriendRefreshListener();
}
