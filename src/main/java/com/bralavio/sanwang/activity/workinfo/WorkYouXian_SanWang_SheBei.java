/*
 * Lists the devices attached to one work order. onCreate sets the title and starts an asynchronous
 * device query whose parameters are the ones this page received, such as the userno and bill
 * number sent by the order detail page. On success each returned row becomes a map with lowercase
 * keys, and WorkShebeiAdpter renders these maps in the list view. A null or empty result leaves
 * the list without an adapter.
 */
package com.bralavio.sanwang.activity.workinfo;

import android.os.Bundle;
import android.widget.ListView;

import com.raldato.annotation.BindView;
import com.raldato.annotation.SetContentView;
import com.raldato.base.activity.Activity;
import com.raldato.core.parse.DataCollection;
import com.raldato.core.parse.DataTable;
import com.bralavio.sanwang.R;
import com.bralavio.sanwang.action.ActionType;
import com.bralavio.sanwang.adapter.WorkShebeiAdpter;
import com.bralavio.sanwang.utils.AsyncTaskServer;

import java.util.ArrayList;
import java.util.HashMap;

@SetContentView(R.layout.work_youxian_sanwang_shebei)
public class WorkYouXian_SanWang_SheBei extends Activity{
    @BindView(R.id.listView)
    private ListView listView;

    private ArrayList<HashMap<String,Object>> list = null;
    private String macAddress = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setTitleText("工单设备信息");
        this.getUserDeviceInfo();
    }

    private void getUserDeviceInfo(){
        try{
            // The page's received parameters go to the server unchanged as the query for
            // ActionType.es设备查询.
            new AsyncTaskServer(this, getReceiveDataParams(), ActionType.es设备查询, true) {
                @Override
                public void onSuccess(DataTable dt) {
                    try {
                        if (dt != null && dt.size() > 0) {

                            // A fresh list is built on each successful response, so a repeated
                            // query replaces earlier rows instead of adding to them.
                            list = new ArrayList<HashMap<String,Object>>();
                            int len = dt.size();
                            for (int i = 0; i < len; i++) {
                                HashMap<String, Object> map = new HashMap<String, Object>();
                                DataCollection row = dt.get(i);
                                for (int j = 0; j < row.size(); j++) {
                                    String sFlag = row.get("FLAG").getStringValue().toString();
                                    map.put("flag", row.get("FLAG").getStringValue().toString());
                                    map.put("no", row.get("NO").getStringValue().toString());
                                    // BillNo is not read from the result; it is copied from this
                                    // page's received parameters into every row map.
                                    map.put("BillNo", WorkYouXian_SanWang_SheBei.this.getReceiveDataParams().get("billNo").getStringValue().toString());
                                    map.put("userCardID", row.get("USERNO").getStringValue().toString());
                                    map.put("corp", row.get("CORP").getStringValue().toString());
                                    map.put("zt", row.get("ZT").getStringValue().toString());
                                    map.put("type", row.get("TYPE").getStringValue().toString());
                                    map.put("prop", row.get("PROP").getStringValue().toString());
                                    // macAddress ends up holding the MAC of the last row whose
                                    // FLAG is "2" and whose MAC is not empty. Example: rows
                                    // flagged 2 with MAC A, 1 with MAC B, and 2 with an empty MAC
                                    // leave A.
                                    if(sFlag.equals("2")){
                                        if(!row.get("MAC").getStringValue().toString().isEmpty())
                                            macAddress = row.get("MAC").getStringValue().toString();
                                    }
                                    map.put("mac",row.get("MAC").getStringValue().toString());
                                    map.put("phyno", row.get("PHYNO").getStringValue().toString());
                                }
                                list.add(map);
                            }

                            // The adapter is created only after every row is converted; an
                            // exception while reading a row ends onSuccess before this point.
                            WorkShebeiAdpter adapter = new WorkShebeiAdpter(WorkYouXian_SanWang_SheBei.this, list);
                            listView.setAdapter(adapter);
                        }
                    }catch (Exception e){

                    }
                }

                @Override
                public void onFail(int errorType, String errorMsg) throws Exception {

                }
            }.execute();
        }catch (Exception e){

        }
    }
}
