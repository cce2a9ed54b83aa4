/*
 * Uploads call records that are waiting in the local send table. Once run is called, a handler
 * loop waits three minutes, reloads every pending row into mapUpload, and starts an
 * AsyncTaskServer upload for each message. A successful upload calls del with the message's hash
 * code, which deletes the row, drops it from both maps and marks its bill uploaded. save writes a
 * new record and uploads it straight away. add records a failure description for a message whose
 * upload could not be started.
 */
package com.bralavio.sanwang.phoneservice;

import android.os.Handler;

import com.android.incallui.Log;
import com.raldato.core.helper.Basic;
import com.raldato.core.parse.Data;
import com.raldato.core.parse.DataCollection;
import com.raldato.core.parse.DataTable;
import com.bralavio.sanwang.action.ActionType;
import com.bralavio.sanwang.application.CatvApplication;
import com.bralavio.sanwang.itemData.Users;
import com.bralavio.sanwang.utils.AsyncTaskServer;
import com.bralavio.sanwang.utils.SystemUtil;
import com.bralavio.sanwang.utils.Version;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;

/**
 * Desc 定时备份上传本地拨打信息服务类
 */

public class CallLogUpload {
    /**
     * Keys are the decimal text of each decoded message's hashCode, and values are the decoded
     * messages, kept sorted by key string.
     */
    private Map<String, String> mapUpload = new ConcurrentSkipListMap<>();
    /**
     * Maps each code to its bill number so del can mark that bill uploaded. init and save fill it;
     * init never clears this map, so entries are only dropped by del.
     */
    private Map<String, String> mapBillInfo = new ConcurrentSkipListMap<>();
    /**
     * Created on the first run and then reused; it posts itself again after every pass.
     */
    private Runnable runnable = null;
    /**
     * Created with the no-argument constructor, so passes run on the looper of the thread that
     * builds this object.
     */
    private final Handler handler = new Handler();
    /**
     * Set to 1 by the first run and never reset, so later run calls do nothing.
     */
    private int runing = 0;

    /**
     * mapUpload starts non-null, so this normally clears it. Each pass therefore holds exactly the
     * rows still present in spSendMessageList.
     */
    public void init() {
        if (mapUpload == null)
            mapUpload = new ConcurrentSkipListMap<>();
        else
            mapUpload.clear();

        DataTable dataTable = CatvApplication.DB.executeTable("spSendMessageList", null);
        for (DataCollection data : dataTable) {
            // A row is matched by del only if its stored code text equals the int hash printed as
            // decimal, for example "-123456".
            mapUpload.put(data.get("code").getStringValue(), Basic.decode(data.get("message").getStringValue()));
            mapBillInfo.put(data.get("code").getStringValue(), data.get("billNo").getStringValue());
        }
    }

    /**
     * 记录上传失败的拨打详情
     *
     * @param key      数据Key
     * @param errormsg 错误信息
     * @throws Exception 异常
     */
    public void add(String key, String errormsg) {
        // key is the message text and its hashCode is the map key. Only the first failure for a
        // given message is written; later ones find the key and do nothing.
        if (!mapUpload.containsKey(key.hashCode() + "")) {
            mapUpload.put(key.hashCode() + "", key);
            DataCollection _params = new DataCollection();
            _params.add(new Data("code", key.hashCode()));
            _params.add(new Data("faildesc", errormsg));
            CatvApplication.DB.execute("spSendMessageUp", _params);
        }
    }

    /**
     * key is the hashCode of an uploaded message. The row is deleted from the send table first,
     * and then the bill is marked uploaded.
     */
    public void del(int key) {
        if (mapUpload != null) {
            DataCollection _params = new DataCollection();
            _params.add(new Data("code", key));
            CatvApplication.DB.execute("spSendMessageDel", _params);
            mapUpload.remove(key + "");
        }

        if (mapBillInfo != null) {
            DataCollection _params = new DataCollection();
            // If neither init nor save loaded this code, get returns null and null is passed as
            // the bill number.
            _params.add(new Data("billNo", mapBillInfo.get(key + "")));
            CatvApplication.DB.execute("spBillInfoCallUploadUpdate", _params);
            mapBillInfo.remove(key + "");
        }
    }

    public void run() {
        // A second call does nothing, so only one upload loop runs per instance.
        if (runing == 0) {
            runing = 1;
            if (runnable == null) {
                runnable = new Runnable() {
                    @Override
                    public void run() {
                        // Reloading on every pass picks up rows written by save or by CallLogQuery
                        // since the last pass.
                        init();
                        Log.e("通话记录", "通话记录正在上传，共有" + mapUpload.size() + "条记录；");
                        if (mapUpload != null && mapUpload.size() > 0) {
                            // The ConcurrentSkipListMap iterator tolerates del removing entries
                            // while this loop runs.
                            for (String item : mapUpload.values()) {
                                upload(item);
                            }
                        }
                        // 每3分钟执行一次
                        handler.postDelayed(this, 3 * 60 * 1000);
                    }
                };
            }
            // The first pass runs three minutes after run is called, not right away.
            handler.postDelayed(runnable, 3 * 60 * 1000);
        }
    }

    /**
     * 上传拨打电话相关数据
     *
     * @param billinfo 通话记录消息
     */
    private void upload(String billinfo) {
        try {
            // del finds the row only when this hash equals the code stored with the message.
            final int hashCode = billinfo.hashCode();
            DataCollection params = new DataCollection();
            params.add(new Data("message", billinfo));
            // A failed request leaves the row in the table, because onFail does nothing; the next
            // pass reloads the row and tries it again.
            new AsyncTaskServer(CatvApplication.getInstance(), params, ActionType.es上传工单拨号记录) {
                @Override
                public void onSuccess(DataTable result) throws Exception {
                    CallLogUpload.this.del(hashCode);
                }

                @Override
                public void onFail(int msg_Code, String msg) throws Exception {

                }
            }.execute();

        } catch (Exception ex) {
            // Records only failures thrown while building or starting the task, then rethrows.
            add(billinfo, "上传通话记录出现异常");
            throw ex;
        }
    }

    /**
     * 保存并上传通话记录
     *
     * @param billNo       工单编号
     * @param callPhone    拨打号码
     * @param callTime     本次通话通话时间
     * @param callLength   本次通话通话时长/s
     * @param callStartTime 本次通话开始时间
     * @throws Exception 异常
     */
    public void save(String billNo, String callPhone, String callStartTime, String callTime, long callLength) {
        // 配置上传部分信息
        try {
            // Builds the same {"root":[item]} message as CallLogQuery.saveCallLog, but with no
            // desc field, and writes it through spSendMessageAdd.
            JsonObject rootJson = new JsonObject();
            JsonArray rootArrays = new JsonArray();
            JsonObject item = new JsonObject();
            item.addProperty("version", Version.getVersionName(CatvApplication.getInstance()));
            item.addProperty("CallStartTime", callStartTime);
            item.addProperty("CallTime", callTime);
            item.addProperty("CallLength", callLength);
            item.addProperty("BillNo", billNo);
            item.addProperty("CallPhone", callPhone);
            item.addProperty("operno", Users.getOperNo(CatvApplication.getInstance()));
            item.addProperty("devicename", SystemUtil.getDeviceBrand());
            item.addProperty("devicetype", SystemUtil.getSystemModel());
            item.addProperty("android", SystemUtil.getSystemVersion());
            rootArrays.add(item);

            DataCollection _params = new DataCollection();
            if (rootArrays.size() > 0) {
                rootJson.add("root", rootArrays);
                // Square brackets become parentheses, so the code and the later upload hash are
                // both taken from this changed text.
                String _json = rootJson.toString().replace('[', '(').replace(']', ')');

                _params.add(new Data("BillNo", billNo));
                _params.add(new Data("code", _json.hashCode()));
                _params.add(new Data("message", Basic.encode(_json)));
                _params.add(new Data("callphone", callPhone));
                _params.add(new Data("calllength", callLength));
                _params.add(new Data("callstartTime", callStartTime));
                _params.add(new Data("calltime", callTime));
                _params.add(new Data("devicename", SystemUtil.getDeviceBrand()));
                _params.add(new Data("devicetype", SystemUtil.getSystemModel()));
                _params.add(new Data("android", SystemUtil.getSystemVersion()));
                CatvApplication.DB.execute("spSendMessageAdd", _params);
                // Uploads right away. The record joins mapUpload only on the next init; its bill
                // number is kept now, so del can mark the bill uploaded.
                mapBillInfo.put(_json.hashCode() + "", billNo);
                // Uploads right away instead of waiting for the next three-minute pass. If this
                // throws, add records the failure and the exception reaches the caller.
                upload(_json);
            }
        } catch (Exception ex) {
            throw ex;
        }
    }
}
