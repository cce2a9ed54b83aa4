/*
 * Polls the server, on behalf of one activity, for new dispatched bills and unread messages, and
 * signals each with a sound plus a toast or notification text where present. The two polling tasks
 * are created on the first sync call and executed again on later calls, and the cancel methods
 * destroy them. Before each message poll, confirmations queued in the local SQLite store are sent
 * to the server, one request per row. Each row is deleted once its confirmation succeeds.
 * Exceptions from every step are logged, not thrown.
 */
package com.bralavio.sanwang.utils;

import android.app.Activity;
import android.media.MediaPlayer;
import android.util.Log;
import android.widget.Toast;

import com.raldato.core.parse.Data;
import com.raldato.core.parse.DataCollection;
import com.raldato.core.parse.DataTable;
import com.raldato.core.sqlite.SQLiteDatabase;
import com.bralavio.sanwang.R;
import com.bralavio.sanwang.action.ActionType;
import com.bralavio.sanwang.itemData.Users;
import com.bralavio.sanwang.utils.notification.NotificationManager;

public class PushBillMessage {

    private Activity mActivity;
    /**
     * Null until the first syncPushNewBill call, then reused by every later call.
     */
    private AsyncTaskServer pushBillTask;
    private AsyncTaskServer pushMessage;
    private String tag = "PushBillMessage";

    public PushBillMessage(Activity activity) {
        this.mActivity = activity;
    }

    /**
     * 检测有无新派单
     */
    public void syncPushNewBill() {
        try {
            DataCollection dc = new DataCollection();
            // This operator number reaches the server only on the first call, when the task is
            // built. Later calls execute that same task again.
            dc.add(new Data("operid", Users.getOperNo(mActivity)));
            if (pushBillTask != null) {
                pushBillTask.execute();
            } else {
                pushBillTask = new AsyncTaskServer(mActivity, dc, "获取提单数", 30) {


                    @Override
                    public void onSuccess(DataTable dt) throws Exception {
                        if (dt != null && dt.size() > 0) {
                            // Any non-empty result plays the new-bill sound, whether or not
                            // messdesc is set; the player is released when it ends.
                            MediaPlayer player = MediaPlayer.create(mActivity, R.raw.newbill);
                            player.setOnCompletionListener(MediaPlayer::release);
                            player.start();

                            // Only the first row's messdesc is shown, and only when it is not
                            // empty.
                            if (dt.get(0).get("messdesc") != null) {
                                String messdesc = dt.get(0).get("messdesc").getStringValue().toString();
                                if (messdesc != null && !messdesc.equals(""))
                                    Toast.makeText(mActivity, messdesc, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                    @Override
                    public void onFail(int error, String resStr) throws Exception {

                    }
                };
                pushBillTask.execute();
            }
        } catch (Exception e) {
            Log.e(tag, e.getMessage());
        }
    }

    /**
     * 停用派单推送
     */
    public void cancelPushBill() {
        try {
            // Does nothing if syncPushNewBill has never run.
            if (pushBillTask != null)
                pushBillTask.destroy();
        } catch (Exception e) {
            Log.e("PushBillMessage", e.getMessage());
        }
    }

    /**
     * 推送消息
     */
    public void syncPushNewMessage() {
        try {
            // Queued confirmations are started before the unread count is requested.
            synchronous2Server();
            //检测未读消息数
            if (pushMessage != null) {
                pushMessage.execute();
            } else {
                // Sends no parameters. The text in the first column of the first row is handed to
                // the unread-message notifier.
                pushMessage = new AsyncTaskServer(mActivity, new DataCollection(), "获取消息数", false) {
                    @Override
                    public void onSuccess(DataTable dataTable) throws Exception {
                        if (dataTable != null && dataTable.size() > 0) {
                            DataCollection dc = dataTable.get(0);
                            // Checks that the first row has a first column before its value is
                            // read.
                            if (dc.get(0) != null) {
                                NotificationManager.UNMessageNotifier.setMessage(dataTable.get(0).get(0).getStringValue().toString());
                            }
                        }
                        // The sound plays on every success, even when no count came back; the
                        // player is released when it ends.
                        MediaPlayer player = MediaPlayer.create(mActivity, R.raw.global);
                        player.setOnCompletionListener(MediaPlayer::release);
                        player.start();

                    }

                    @Override
                    public void onFail(int error, String resStr) throws Exception {

                    }
                };
                pushMessage.execute();
            }
        } catch (Exception e) {
            Log.e(tag, e.getMessage());
        }
    }

    /**
     * 消息反馈
     */
    public void synchronous2Server() {
        try {
            // This database object is also used by each success callback, after the method has
            // returned.
            SQLiteDatabase db = new SQLiteDatabase(mActivity);
            // Each row of this query becomes the parameter set of one confirmation request.
            DataTable list = db.executeTable("spDataCheckList", null);
            if (list != null && list.size() > 0) {
                for (final DataCollection params : list) {
                    new AsyncTaskServer(mActivity,
                            params,
                            ActionType.es消息确认, false) {

                        @Override
                        public void onSuccess(DataTable dtResult) throws Exception {
                            // Deleting with the same params removes the row whose confirmation
                            // succeeded. Rows whose request fails stay queued and are sent again
                            // on the next call.
                            db.execute("spDataCkeckDel", params);
                        }

                        @Override
                        public void onFail(int error, String resStr) throws Exception {

                        }
                    }.execute();
                }
            }
        } catch (Exception e) {
            Log.e(tag, e.getMessage());
        }
    }

    /**
     * Stops the unread-message task, and does nothing if syncPushNewMessage has never run.
     */
    public void cancelPushMessage() {
        try {
            if (pushMessage != null) pushMessage.destroy();
        } catch (Exception e) {
            Log.e("PushBillMessage", e.getMessage());
        }
    }

}
