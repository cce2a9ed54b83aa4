package com.bralavio.sanwang.listener;

/**
 * Desc 同步事件完成后监听器
 */

public interface ISyncListener {
    /**
     * 同步更改改变后的返回值
     * @param success 是否有更新
     * @param message 同步成功与否消息
     */
    void onChanged(boolean success, String message);
}
