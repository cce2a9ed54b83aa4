package com.bralavio.sanwang.listener;

/**
 * Desc 监听通话中和通话结束的接口
 */

public interface CallPhoneListener {
    /**
     * 通话中监听
     *
     * @param billNo 工单编号
     * @param callNumber 拨打号码
     * @param callTime 拨打通话开始时间
     */
    void onCallStateOffHookListener(String billNo, String callNumber, String callTime);

    /**
     * 通话结束与接通监听
     *
     * @param callNumber 拨打号码
     */
    void onCallStateIdleListener(String callNumber);
}
