/*
 * Holds an ordered list of payload handlers and offers each incoming payload to them in turn; a
 * handler that accepts the payload in isPicked then receives the same bytes in handle.
 */
package com.selvator.espushnotification.handlers;

import android.os.Handler;

import com.selvator.espushnotification.interfaces.IMessageObjSearcherHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * 提取对象
 */
public class ObjectSearcherHandler {

    private ArrayList<IMessageObjSearcherHandler> handlers;
    private Handler handler;

    public ObjectSearcherHandler(List<IMessageObjSearcherHandler> handlers){
        // Copies the given list, so later changes to the caller's list do not affect dispatch.
        this.handlers = new ArrayList<IMessageObjSearcherHandler>(handlers);
    }

    public ObjectSearcherHandler(){
        this.handlers = new ArrayList<IMessageObjSearcherHandler>();
    }

    public void search(byte[] bytes){
        for(IMessageObjSearcherHandler handler : handlers){
            // Every handler that accepts the payload runs, not just the first one.
            if(handler.isPicked(bytes)){
                handler.handle(bytes);
            }
        }
    }

    public void add(IMessageObjSearcherHandler handler){
        if(handlers == null){
            this.handlers = new ArrayList<IMessageObjSearcherHandler>(handlers);
        }
        this.handlers.add(handler);
    }

}
