/*
 * Stores the server's unread-message count for the application, turning anything that is not a
 * whole number into zero.
 */
package com.bralavio.sanwang.utils.notification;

import com.bralavio.sanwang.application.CatvApplication;
import com.bralavio.sanwang.itemData.Users;

/**
 * 消息提醒
 */
public class NotificationManager {

    /**
     * 未读消息数提醒
     */
    public static class UNMessageNotifier {

        /**
         * 记下服务端返回的未读消息数（Users.setUnReadMessageCount）；非数字按0
         * @param message 未读消息数
         */
        public static void setMessage(String message) {
            int count;
            try {
                // Null, blank and non-numeric text such as "3a" all fall to zero, while " 7 " is
                // trimmed and stored as 7.
                count = Integer.parseInt(message.trim());
            } catch (Exception e) {
                count = 0;
            }
            Users.setUnReadMessageCount(CatvApplication.getInstance(), count);
        }
    }
}
