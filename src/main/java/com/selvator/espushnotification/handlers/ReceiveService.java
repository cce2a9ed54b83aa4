/*
 * Receives push payloads through its callback and hands them to one dispatcher shared by all
 * instances, which gets a GBK text handler on first construction. startPush opens a ReceiverPush
 * for the tag with this object as its callback.
 */
package com.selvator.espushnotification.handlers;

import android.content.Context;

import com.selvator.espushnotification.interfaces.IMessageObjSearcherHandler;
import com.selvator.espushnotification.interfaces.IReceiveCallback;

import java.io.IOException;

/**
 * 接受服务
 */
public class ReceiveService implements IReceiveCallback {

    private Context context;
    private String tag;
    /**
     * Static, so handlers added through any instance apply to every instance.
     */
    private static ObjectSearcherHandler objectSearcherHandler;

    /**
     * 构造函数
     * @param context 上下文
     * @param tag 标识
     */
    public ReceiveService(Context context, String tag){
        this.context = context;
        this.tag = tag;
        // Only the first construction registers the text handler, so it is not added twice.
        if(objectSearcherHandler == null) {
            objectSearcherHandler = new ObjectSearcherHandler();
            objectSearcherHandler.add(new HPushMessageHandler());
        }
    }

    /**
     * 添加处理消息的handler
     * @param handler 处理handler
     */
    public void add(IMessageObjSearcherHandler handler){
        if(objectSearcherHandler == null){
            objectSearcherHandler = new ObjectSearcherHandler();
        }
        objectSearcherHandler.add(handler);
    }

    /**
     * 回调方法，处理收到的信息
     * @param bytes 接收到的字节码
     */
    @Override
    public void callback(byte[] bytes) {
        objectSearcherHandler.search(bytes);
    }

    /**
     * 开启接收信息服务
     * @return 接收服务执行任务
     */
    public ReceiverPush startPush() {
        try {
            return new ReceiverPush(tag, this);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached when ReceiverPush throws IOException; callers must check for null.
        return null;
    }



}
