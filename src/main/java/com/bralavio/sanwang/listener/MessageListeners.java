package com.bralavio.sanwang.listener;

import com.raldato.core.parse.DataCollection;

import java.util.ArrayList;
import java.util.List;

/**
 * 接收消息成功以后的回调类
 */
public class MessageListeners {
    /**
     * Created lazily on the first add and stays null until then, so every method checks for null
     * first.
     */
    private static List<OnMessageListener> listeners;

    /**
     * 添加消息监听
     *
     * @param messageListener
     */
    public static void addListener(OnMessageListener messageListener) {
        /** 空实例异常控制 */
        if (listeners == null)
            listeners = new ArrayList<>();

        // Duplicates are found by equals, so adding the same listener twice still notifies it only
        // once per message.
        if (!hasListener(messageListener))
            listeners.add(messageListener);
    }

    /*** 消息监听列表中 有相同实例返true* @param messageListener* @return*/
    public static boolean hasListener(OnMessageListener messageListener) {
        if (listeners == null || listeners.size() == 0)
            return false;

        for (OnMessageListener messageListenerTemp : listeners) {
            if (messageListenerTemp.equals(messageListener))
                return true;
        }
        return false;
    }

    /** 清除所有消息监听 */
    public static void clearListener() {
        if (listeners != null)
            listeners.clear();
    }

    /**
     * 消息接收
     *
     * @param type
     * @param data
     */
    public static void onReceive(MessageType type, DataCollection data) {
        if (listeners == null)
            return;

        RuntimeException failure = null;
        /** 遍历所有的消息监听并分发消息，出现异常时继续发送，最后抛出第一个异常 */
        for (OnMessageListener messageListener : new ArrayList<>(listeners)) {
            // The boolean result is ignored. Delivery goes over a copy of the list, so a listener
            // may add or remove listeners from inside receive, and one that throws does not keep
            // the message from the listeners after it.
            try {
                messageListener.receive(type, data);
            } catch (RuntimeException ex) {
                if (failure == null)
                    failure = ex;
            }
        }
        if (failure != null)
            throw failure;
    }

    /**
     * 移除消息监听
     * @param messageListener
     */
    public static void removeListener(OnMessageListener messageListener) {
        if (listeners == null || listeners.size() == 0)
            return;
        listeners.remove(messageListener);
    }
}
