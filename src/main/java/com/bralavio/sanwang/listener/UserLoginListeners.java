/*
 * Holds a static list of OnUserLoginListener objects, created on the first add. onChange passes
 * the new login state to each one in order. Callers must register a listener before onChange for
 * it to hear that change.
 */
package com.bralavio.sanwang.listener;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户登录后的事件管理
 */
public class UserLoginListeners {
    /**
     * Stays null until the first addListener call, so every reader checks for null.
     */
    private static List<OnUserLoginListener> listeners;

    /**
     * 添加消息监听
     *
     * @param loginListener
     */
    public static void addListener(OnUserLoginListener loginListener) {
        /** 空实例异常控制 */
        if (listeners == null)
            listeners = new ArrayList<>();

        // Duplicates are detected with equals, so an instance whose equals matches one already
        // listed is not added.
        if (!hasListener(loginListener))
            listeners.add(loginListener);
    }

    /*** 消息监听列表中 有相同实例返true* @param loginListener* @return*/
    public static boolean hasListener(OnUserLoginListener loginListener) {
        if (listeners == null || listeners.size() == 0)
            return false;

        for (OnUserLoginListener loginListenerTemp : listeners) {
            if (loginListenerTemp.equals(loginListener))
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
     * 登录监听
     *
     * @param run 登录状态改变，true登录,false登出
     */
    public static void onChange(Boolean run) {
        // Any exception is swallowed here and never reaches the caller.
        try {
            if (listeners == null)
                return;

            /* 遍历所有的登录监听并通知状态改变，出现异常时停止通知 */
            for (OnUserLoginListener loginListener : listeners) {
                // The returned Boolean is unboxed and not otherwise used.
                loginListener.changed(run).booleanValue();
            }
        } catch (Exception ex) {

        }
    }

    /**
     * 移除消息监听
     *
     * @param loginListener
     */
    public static void removeListener(OnUserLoginListener loginListener) {
        if (listeners == null || listeners.size() == 0)
            return;
        listeners.remove(loginListener);
    }
}
