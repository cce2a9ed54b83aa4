/*
 * Callback that reports a network status as one of five int codes.
 */
package com.bralavio.sanwang.listener;

/**
 * 网路连接状态变化监听接口
 */
public interface OnNetConnectListener {
    int NET_NO_CONNECT = 0, NET_MOBILE_CONNECT = 1,NET_MOBILE_NO_CONNECT = 2,NET_WIFI_CONNECT = 3,NET_WIFI_NO_CONNECT = 4;
    void onNetConnectChange(int status);
}
