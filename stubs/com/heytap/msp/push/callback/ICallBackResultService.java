// Stand-in for the OPPO (HeyTap) push SDK's ICallBackResultService (com.heytap.msp.push.callback,
// not served by any registry here): the callbacks HeytapPushManager reports results to.
package com.heytap.msp.push.callback;

public interface ICallBackResultService {
    void onRegister(int responseCode, String registerID);

    void onUnRegister(int responseCode);

    void onSetPushTime(int responseCode, String pushTime);

    void onGetPushStatus(int responseCode, int status);

    void onGetNotificationStatus(int responseCode, int status);
}
