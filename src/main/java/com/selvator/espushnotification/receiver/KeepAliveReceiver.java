/*
 * A broadcast receiver whose onReceive does nothing. Its private helper reads wifi state, wifi
 * network and connectivity broadcasts and reports the changes as short toasts.
 */
package com.selvator.espushnotification.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Parcelable;
import android.widget.Toast;

/**
 * 监听服务
 */
public class KeepAliveReceiver extends BroadcastReceiver {
    private static final String TAG = "AliveBroadcastReceiver";
    @Override
    public void onReceive(Context context, Intent intent) {
    }

    /**
     * 判断网络连接状态
     */
    private void getNetworkBroadcast(Context context, Intent intent){
        String action=intent.getAction();
        if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
            // Defaults to 0, which equals WIFI_STATE_DISABLING, so an intent without the extra
            // shows no toast.
            int wifiState=intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,0);
            // The transitional states, disabling and enabling, are ignored; only the final
            // disabled or enabled state shows a toast.
            switch(wifiState){
                case WifiManager.WIFI_STATE_DISABLING:
                    break;
                case WifiManager.WIFI_STATE_DISABLED:
                    Toast.makeText(context,"wifi关闭",Toast.LENGTH_SHORT).show();
                    break;
                case WifiManager.WIFI_STATE_ENABLING:
                    break;
                case WifiManager.WIFI_STATE_ENABLED:
                    Toast.makeText(context,"wifi开启",Toast.LENGTH_SHORT).show();
                    break;
            }
        }
        // The three action checks are separate ifs, but an intent carries one action, so at most
        // one branch runs.
        if(WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)){
            Parcelable parcelableExtra = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            if(null !=parcelableExtra){
                NetworkInfo networkInfo = (NetworkInfo) parcelableExtra;
                NetworkInfo.State state = networkInfo.getState();
                // Only the CONNECTED state shows a toast; any other state, or a missing extra,
                // stays silent.
                boolean isConnected = state == NetworkInfo.State.CONNECTED;
                if(isConnected){
                    Toast.makeText(context,"设备连接到一个有效WIFI路由器",Toast.LENGTH_SHORT).show();
                }
            }
        }
        if(ConnectivityManager.CONNECTIVITY_ACTION.equals(action)){
            ConnectivityManager manager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Reports the mobile network's state on every connectivity change, whichever network
            // caused the change.
            NetworkInfo gprs = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            boolean isConnected = gprs.isConnected();
            if(isConnected){
                Toast.makeText(context,"移动网络打开",Toast.LENGTH_SHORT).show();
            }else{
                Toast.makeText(context,"移动网络关闭",Toast.LENGTH_SHORT).show();
            }
        }
    }

}
