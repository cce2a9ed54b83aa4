package com.bralavio.sanwang.listener;

import com.raldato.core.parse.DataCollection;

/**
 * Desc 消息服务的监听类 要监听接收消息必须实现本接口
 */
public interface OnMessageListener {
    /***
     * 接收到服务器返回的消息以后的返回
     * @param type <b>SYSTEM </b>= 系统，<b>PERSON</b> = 联系人
     * @param data 消息行中数据的结构
     * @return 消息对象同步是否成功
     */
    boolean receive(MessageType type, DataCollection data);
}
