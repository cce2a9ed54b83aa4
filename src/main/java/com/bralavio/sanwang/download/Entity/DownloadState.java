package com.bralavio.sanwang.download.Entity;

/**
 * Downloader lifecycle; downLoad() returns early only while DOWNLOADING.
 */
public enum DownloadState {
    INIT,        //初始状态
    DOWNLOADING, //正在下载
    PAUSE,       //暂停状态
    DOWNLOADED   //下载完成
}
