package com.bralavio.sanwang.rabbitmq;

/**
 * 接收推送消息
 */
public interface IReceive {

    /**
     * 收到一条推送消息
     * @param message 消息文本，如 "type&&operNo&&a&&b&&c&&d"
     */
    void receive(String message);
}
