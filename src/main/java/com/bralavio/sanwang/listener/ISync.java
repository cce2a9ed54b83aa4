package com.bralavio.sanwang.listener;

/**
 * 同步上传自定义接口
 */
public interface ISync {
    /**
     * 同步方法
     */
    void sync();
}
