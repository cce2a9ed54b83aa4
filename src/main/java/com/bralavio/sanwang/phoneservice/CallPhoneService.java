/*
 * Keeps a process-wide registry of call listeners, relays call events to them and starts the
 * call-log upload once. Listeners sit in a copy-on-write list, so each notification loops over a
 * snapshot, and a listener added during a notification does not disturb that loop. Both notify
 * methods call the listeners in registration order on the caller's thread.
 */
package com.bralavio.sanwang.phoneservice;

import com.bralavio.sanwang.listener.CallPhoneListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 通话监听服务：登记通话监听者并转告通话状态，启动通话记录的定时上传
 */
public class CallPhoneService {

    private static final List<CallPhoneListener> listeners = new CopyOnWriteArrayList<CallPhoneListener>();

    /** The upload timer, started once. */
    private static CallLogUpload callLogUpload;

    /**
     * 登记通话监听者
     */
    public static void add(CallPhoneListener listener) {
        // Null and already-registered listeners are ignored, so a listener added twice is still
        // told of each event once.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * 通话接通（应用拨出）：转告每个监听者
     * @param billNo 工单编号
     * @param number 拨打号码
     * @param time 拨打时间（毫秒）
     */
    public static void notifyCallOffHook(String billNo, String number, String time) {
        for (CallPhoneListener listener : listeners) {
            listener.onCallStateOffHookListener(billNo, number, time);
        }
    }

    /**
     * 通话结束：转告每个监听者
     * @param number 拨打号码
     */
    public static void notifyCallIdle(String number) {
        for (CallPhoneListener listener : listeners) {
            listener.onCallStateIdleListener(number);
        }
    }

    /**
     * 启动待上传通话记录的定时上传（CallLogUpload.run），只启动一次，再次调用不做事
     */
    public static void startService() {
        if (callLogUpload == null) {
            callLogUpload = new CallLogUpload();
            // run() is called directly, on the thread that calls startService.
            callLogUpload.run();
        }
    }
}
