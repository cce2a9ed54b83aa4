package com.bralavio.sanwang.listener;

/**
 * 刷新我的群组列表接口
 */
public interface MyGroupRefreshListener {
    /** 刷新列表的的方法 */
    void myGroupRefreshListener();
}
