package com.selvator.espushnotification.interfaces;

/**
 * 解析消息
 */
public interface IMessageObjSearcherHandler {

    /**
     * 处理获取的字节码
     * @param bytes 字节码
     */
    void handle(byte[] bytes);

    /**
     * 识别字节码是否某种类型
     * @param bytes 字节码
     * @return 如果使某种类型返回true否则false
     */
    Boolean isPicked(byte[] bytes);
}
