/*
 * Delivers a received byte payload to whatever implements it.
 */
package com.selvator.espushnotification.interfaces;

/**
 * 回调接口
 */
public interface IReceiveCallback {

    void callback(byte[] bytes);

}
