/*
 * Decodes a pushed byte payload as GBK text and rebroadcasts it inside this app under the action
 * NOTIFICATION_RECEIVER_MESSAGE, with the text in the params extra.
 */
package com.selvator.espushnotification.handlers;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.selvator.espushnotification.interfaces.IMessageObjSearcherHandler;
import com.selvator.espushnotification.service.PushMessageService;

import java.nio.charset.Charset;

/**
 * 提取消息
 */
public class HPushMessageHandler implements IMessageObjSearcherHandler {

    /**
     * Set by isPicked and read by handle, so isPicked must run first on the same payload.
     */
    private String message;

    @Override
    public void handle(byte[] bytes) {
        try{
            Context context = PushMessageService.getServiceContext();
            Intent intent = new Intent("NOTIFICATION_RECEIVER_MESSAGE");
            intent.setPackage(context.getPackageName());
            intent.putExtra("params", message);
            context.sendBroadcast(intent);
        }catch (Exception e){
            Log.e("推送消息",e.getMessage());
        }
    }

    @Override
    public Boolean isPicked(byte[] bytes) {
        // A String constructor never yields null, so any payload is picked and its text kept for
        // handle.
        message = new String(bytes, Charset.forName("gbk"));
        if(!(message == null)){
            return true;
        }
        return false;
    }
}
