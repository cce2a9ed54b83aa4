/*
 * Keeps at most one push receiver open, for the signed-in operator. Each start command reads the
 * login state on the calling thread and queues startPush on a single worker thread, where
 * connecting and closing happen. Only that thread touches receiverPush and receiverTag, so they
 * need no locking. A repeat start for the same operator keeps the open receiver, another operator
 * triggers a reconnect, and signing out closes it.
 */
package com.selvator.espushnotification.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.bralavio.sanwang.itemData.Users;
import com.selvator.espushnotification.handlers.ReceiveService;
import com.selvator.espushnotification.handlers.ReceiverPush;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 推送服务：为已登录的操作员（工号为标识）接收推送消息
 */
public class PushMessageService extends Service {

    /**
     * Set in onCreate and returned by getServiceContext.
     */
    private static Context serviceContext;

    /** Connecting and closing run here, one at a time, off the main thread. */
    private ExecutorService executor;
    private ReceiverPush receiverPush;
    private String receiverTag;

    /**
     * 推送服务的上下文（HPushMessageHandler 用它发广播）；服务未创建时为null
     */
    public static Context getServiceContext() {
        return serviceContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        serviceContext = this;
        executor = Executors.newSingleThreadExecutor();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Read before queuing, so the worker gets the operator as of this command. A signed-out
        // user gives "", which startPush treats as "close".
        final String operNo = Users.getLoginState(this) ? Users.getOperNo(this) : "";
        executor.execute(new Runnable() {
            @Override
            public void run() {
                startPush(operNo);
            }
        });
        // START_STICKY asks the system to recreate the service after it is killed. The intent
        // isn't read here, so a null intent on such a restart does no harm.
        return START_STICKY;
    }

    /**
     * Receives for the signed-in operator: an open receiver for the same operator is kept, one for
     * another operator is closed first; signed out (no operator number), nothing is received.
     */
    private void startPush(String operNo) {
        if (operNo == null || "".equals(operNo.trim())) {
            closePush();
            return;
        }
        // receiverTag is set only after a successful connect, so a matching tag means a live
        // receiver for that operator.
        if (receiverPush != null && operNo.equals(receiverTag)) {
            return;
        }
        closePush();
        // A null result counts as a failed connect; closePush has already cleared the tag, so the
        // next start command tries again.
        receiverPush = new ReceiveService(this, operNo).startPush();
        if (receiverPush != null) {
            receiverTag = operNo;
        } else {
            Log.e("推送服务", "连接推送服务器失败");
        }
    }

    private void closePush() {
        if (receiverPush != null) {
            receiverPush.close();
            receiverPush = null;
            receiverTag = null;
        }
    }

    @Override
    public void onDestroy() {
        // The close is queued behind any pending start, and shutdown still runs queued tasks, so a
        // connection opened by that start is closed too.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                closePush();
            }
        });
        executor.shutdown();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
