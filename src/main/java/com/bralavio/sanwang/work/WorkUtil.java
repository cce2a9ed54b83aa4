/*
 * Bundles the work-order helpers of the app as static methods that read order lists from the local
 * database, fetch orders and call state from the server through AsyncTaskServer or
 * AsyncTaskUpload, and store the results through CatvApplication.DB stored procedures. The take,
 * submit, signature and cancel flows show an ESAlert first. They do their work only in its accept
 * listener, where a progress dialog opens, the request runs, and on success the local tables,
 * Users.SIGNED and the calling Activity are updated. Reference tables for faults, bill types and
 * grids are refreshed from the server into local tables. The methods share CatvApplication.DB and
 * the static Users.SIGNED flag, which submitSigner sets to true and both submitWork variants set
 * back to false. The fetch methods that return a DataTable return the same object their onSuccess
 * later adds rows to.
 */
package com.bralavio.sanwang.work;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.raldato.base.activity.Activity;
import com.raldato.core.parse.Data;
import com.raldato.core.parse.DataCollection;
import com.raldato.core.parse.DataTable;
import com.raldato.widgets.ESAlert;
import com.raldato.widgets.ESProgressDialog;
import com.raldato.widgets.ESTextView;
import com.bralavio.sanwang.action.ActionType;
import com.bralavio.sanwang.application.CatvApplication;
import com.bralavio.sanwang.itemData.Users;
import com.bralavio.sanwang.utils.AsyncTaskServer;
import com.bralavio.sanwang.utils.AsyncTaskUpload;
import com.bralavio.sanwang.utils.PermisstionUtil;
import com.bralavio.sanwang.widget.selector.BottomDialog;
import com.bralavio.sanwang.widget.selector.SelectedListener;

import java.io.File;
import java.util.ArrayList;

/**
 * Holds no fields; each member is a static method, so callers pass the Context or Activity in on
 * every call.
 */
public class WorkUtil {
    /**
     * Runs spBillInfoList with the current operator number and department id; if anything throws,
     * the empty table created first is returned in place of a query result.
     */
    public static DataTable get_No_WorkList(Context context) {
        DataTable dt = new DataTable();
        try {
            DataCollection params = new DataCollection();
            params.add(new Data("operid", Users.getOperNo(context)));
            params.add(new Data("deptid", Users.getDeptID(context)));
            dt = CatvApplication.DB.executeTable("spBillInfoList", params);
        } catch (Exception e) {
            Log.e("工单", "");
        }
        return dt;
    }

    /**
     * Same shape as get_No_WorkList, but it queries spBilledInfoList, and an exception likewise
     * leaves the fresh empty table as the result.
     */
    public static DataTable get_WorkList(Context context) {
        DataTable dt = new DataTable();
        try {
            DataCollection params = new DataCollection();
            params.add(new Data("operid", Users.getOperNo(context)));
            params.add(new Data("deptid", Users.getDeptID(context)));
            dt = CatvApplication.DB.executeTable("spBilledInfoList", params);
        } catch (Exception e) {
            Log.e("工单", "");
        }
        return dt;
    }

    /**
     * @return com.raldato.core.parse.DataTable
     * @Description 可提子工单列表
     * @Params [context, params, show]
     **/
    public static DataTable get_WeiTi_ChildWorkInfo(Context context, DataCollection params, boolean show) {
        // dt is returned right after execute(), and onSuccess adds rows to this same object, so a
        // caller sees rows in it only once onSuccess has run.
        DataTable dt = new DataTable();
        try {
            new AsyncTaskServer(context, params, ActionType.es可提子工单下载, true) {
                @Override
                public void onSuccess(DataTable data) {
                    // Each server row goes into the returned table and is then written locally
                    // with spBillInfoAdd, one procedure call per row.
                    for (DataCollection dc : data) {
                        dt.add(dc);
                        // Added after dt.add(dc), but dc is the same object, so the row held in dt
                        // also carries state 0; get_YiTi_ChildWorkInfo tags its rows with state 1
                        // instead.
                        dc.add(new Data("state", 0));
                        CatvApplication.DB.execute("spBillInfoAdd", dc);
                    }
                }

                @Override
                public void onFail(int code, String message) throws Exception {
                }
            }.execute();
        } catch (Exception e) {

        }
        return dt;
    }


    /**
     * @return void
     * @Description 保存拨号历史
     * @Params [context, params, status]
     **/
    public static void getBillNoCallPhoneState(Context context, DataCollection params, int status) {
        // Posts params to es工单拨号状态, then builds one call record from fields of params, the
        // operator number, two timestamps, a state label and the server's first row, and writes it
        // with spCallUpAdd.
        try {
            new AsyncTaskServer(context, params, ActionType.es工单拨号状态, false) {
                @Override
                public void onSuccess(DataTable dt) {
                    try {
                        // A null response writes nothing; any exception while building the record
                        // is caught below, so in that case no spCallUpAdd row is written either.
                        if (dt != null) {
                            DataCollection dc = dt.getFirst();
                            DataCollection callRecord = new DataCollection();
                            // Joins five phone-related fields with commas in a fixed order; for
                            // example mobil "1", hometel "", officetel "2", othertel "" and remark
                            // "x" give "1,,2,,x".
                            String phones = params.get("mobil").getStringValue() + "," + params.get("hometel").getStringValue()
                                    + "," + params.get("officetel").getStringValue() + "," + params.get("othertel").getStringValue() + ","
                                    + params.get("remark").getStringValue();
                            callRecord.add(new Data("number", phones));
                            callRecord.add(params.get("billNo"));
                            callRecord.add(params.get("detailaddr"));
                            callRecord.add(params.get("custname"));
                            callRecord.add(new Data("operNo", Users.getOperNo(context)));
                            // CallTime and currenttime come from two separate clock reads, so they
                            // can differ by a millisecond or so.
                            callRecord.add(new Data("CallTime", System.currentTimeMillis()));
                            callRecord.add(new Data("currenttime", System.currentTimeMillis()));
                            // Only status 1 selects the first label; every other value, including
                            // 0, selects the second. get_YiTi_ChildWorkInfo passes 1 for each row
                            // it stores.
                            if (status == 1) {
                                callRecord.add(new Data("billstatename", "已提工单"));
                            } else {
                                callRecord.add(new Data("billstatename", "未提工单"));
                            }
                            callRecord.add(params.get("bussdesc"));
                            // The server fields are appended after the locally built ones, so
                            // callRecord carries both sets into spCallUpAdd.
                            callRecord.addAll(dc);
                            CatvApplication.DB.execute("spCallUpAdd", callRecord);
                        }
                    } catch (Exception e) {

                    }
                }

                @Override
                public void onFail(int statusCode, String msg) throws Exception {
                    Log.e("失败", msg);
                }
            }.execute();
        } catch (Exception e) {

        }
    }

    /**
     * Sends params to es工单拨号状态 and hands the server's first row to activity.release; on failure it
     * only logs, so release is not called then.
     */
    public static void getBillNoCallPhoneState(Activity activity, DataCollection params) {
        try {
            new AsyncTaskServer(activity, params, ActionType.es工单拨号状态, true) {
                @Override
                public void onSuccess(DataTable dt) {
                    if (dt != null) {
                        // activity is captured when the request starts, so it is checked again
                        // here before release is called on it.
                        if (activity != null) {
                            DataCollection dc = dt.getFirst();
                            activity.release(dc);
                        }
                    }
                }

                @Override
                public void onFail(int statusCode, String msg) throws Exception {
                    Log.e("失败", msg);
                }
            }.execute();
        } catch (Exception e) {

        }
    }

    /**
     * @return void
     * @Description 获取详情单状态
     * @Params [context, params, handler]
     **/
    public static void getBillNoCallPhoneState(Context context, DataCollection params, Handler handler) {
        // Sends only the billno entry of params. On success it writes the server's restype and
        // restypestr into the matching entries of the caller's params through setValue, then
        // signals handler with what 1.
        try {
            DataCollection dataCollection = new DataCollection();
            dataCollection.add(params.get("billno"));
            new AsyncTaskServer(context, dataCollection, ActionType.es工单拨号状态, true) {
                @Override
                public void onSuccess(DataTable dt) {
                    if (dt != null) {
                        DataCollection dc = dt.getFirst();
                        // setValue updates Data entries already present in params, so params must
                        // hold restype and restypestr before this runs.
                        params.get("restype").setValue(dc.get("restype").getIntValue());
                        params.get("restypestr").setValue(dc.get("restypestr").getStringValue());
                    }
                    // Reached whether or not dt was null, so the handler is signalled even when
                    // params were not updated; it is not signalled on failure.
                    handler.sendEmptyMessageAtTime(1, 300);
                }

                @Override
                public void onFail(int statusCode, String msg) throws Exception {
                    Log.e("失败", msg);
                }
            }.execute();
        } catch (Exception e) {

        }
    }

    /**
     * @return com.raldato.core.parse.DataTable
     * @Description 获取已提列表
     * @Params [context, params, show]
     **/
    public static DataTable get_YiTi_ChildWorkInfo(Context context, DataCollection params, boolean show) {
        // The dialog is built in every case but shown only when show is true. Each row returned by
        // es可回子工单下载 is stored with state 1, and a call-state record is then requested for it.
        DataTable dt = new DataTable();
        try {
            ESProgressDialog progressDialog = new ESProgressDialog(context, "正在提取子工单");
            if (show) {
                progressDialog.show();
            }
            new AsyncTaskServer(context, params, ActionType.es可回子工单下载, true) {
                @Override
                public void onSuccess(DataTable data) {
                    // dismiss runs even when show was false and the dialog was never shown; both
                    // callbacks dismiss it the same way.
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    for (DataCollection dc : data) {
                        dt.add(dc);
                        dc.add(new Data("state", 1));
                        CatvApplication.DB.execute("spBillInfoAdd", dc);
                        // Starts one more es工单拨号状态 request per row, so N rows give N extra
                        // requests, each writing a call record labelled with status 1.
                        WorkUtil.getBillNoCallPhoneState(context, dc, 1);
                    }
                }

                @Override
                public void onFail(int code, String message) throws Exception {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                }
            }.execute();
        } catch (Exception e) {
            // Only covers setting up the dialog and the task; a failing request is reported
            // through onFail's toast instead.
            Toast.makeText(context, "提取子工单信息失败", Toast.LENGTH_SHORT).show();
        }
        return dt;
    }

    /**
     * @return void
     * @Description 提单
     * @Params [context, params]
     **/
    public static void getWork(Activity context, DataCollection params) {
        // alert.show returns at once; the progress dialog and the es工单提单 request start only when
        // the user accepts.
        try {
            ESAlert alert = new ESAlert(context, "工单", "是否提取当前工单？");
            alert.setOnAcceptButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ESProgressDialog progressDialog = new ESProgressDialog(context, "正在提取工单");
                    progressDialog.show();
                    new AsyncTaskServer(context, params, ActionType.es工单提单, true) {
                        @Override
                        public void onSuccess(DataTable data) {
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            Toast.makeText(context, "提单成功", Toast.LENGTH_SHORT).show();
                            // Adds state "1" as a string to the caller's params collection, then
                            // spBillInfoUpdate writes the local row using that same collection.
                            params.add(new Data("state", "1"));
                            CatvApplication.DB.execute("spBillInfoUpdate", params);
                            DataCollection dc = new DataCollection();
                            dc.add(new Data("remove", true));
                            // Passes a collection with remove set to true to finishWithRefresh,
                            // after the local update above.
                            context.finishWithRefresh(dc);

                        }

                        @Override
                        public void onFail(int code, String message) throws Exception {
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                        }
                    }.execute();
                }
            });
            alert.show();
        } catch (Exception e) {
            // Covers building and showing the alert only; code in the accept listener runs later,
            // outside this try block.
            Toast.makeText(context, "提单失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * @return void
     * @Description 提交工单
     * @Params [context, photosPath, params]
     **/
    public static void submitWork(Activity context, String photosPath, DataCollection params) {
        // A null path falls through to the two-argument submitWork, which shows the same
        // confirmation but sends params with AsyncTaskServer and uploads no file.
        if (photosPath == null) {
            submitWork(context, params);
            return;
        }
        try {
            ESAlert alert = new ESAlert(context, "回单", "确定将当前工单回单吗？");
            alert.setOnAcceptButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ESProgressDialog progressDialog = new ESProgressDialog(context, "正在回单");
                    progressDialog.show();
                    if (params != null) {
                        // User parameters are merged in only after the user accepts, so a
                        // cancelled confirmation leaves params unchanged.
                        params.addAll(Users.getParams(context));
                    }
                    // Wraps the single photo path in a one-element array for AsyncTaskUpload;
                    // whether the file exists is not checked here.
                    File[] files = new File[1];
                    files[0] = new File(photosPath);
                    new AsyncTaskUpload(context, files, params, ActionType.es工单回单) {
                        @Override
                        public void onSuccess(DataTable dt) throws Exception {
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            // The local billed entry is deleted only after the server accepts the
                            // submission, using params that now also hold the merged user
                            // parameters.
                            CatvApplication.DB.execute("spBilledInfoDel", params);
                            Toast.makeText(context, "回单成功", Toast.LENGTH_SHORT).show();
                            // Clears the flag that submitSigner sets, once the submission has
                            // succeeded.
                            Users.SIGNED = false;
                            DataCollection dc = new DataCollection();
                            dc.add(new Data("remove", true));
                            context.finishWithRefresh(dc);
                        }

                        @Override
                        public void onFail(int code, String message) throws Exception {
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                        }
                    }.execute();
                }
            });
            alert.show();
        } catch (Exception e) {
            Toast.makeText(context, "回单失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * @return void
     * @Description 回单网络请求
     * @Params [context, params]
     **/
    public static void submitWork(Activity context, DataCollection params) {
        // The path without a photo: same confirmation, merge of Users.getParams and success
        // handling as the photo variant, but the request goes through AsyncTaskServer to es工单回单.
        try {
            ESAlert alert = new ESAlert(context, "回单", "确定将当前工单回单吗？");
            alert.setOnAcceptButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ESProgressDialog progressDialog = new ESProgressDialog(context, "正在回单");
                    progressDialog.show();
                    if (params != null) {
                        params.addAll(Users.getParams(context));
                    }

                    // Built with three arguments, unlike the other AsyncTaskServer calls in this
                    // file, which pass a fourth boolean.
                    new AsyncTaskServer(context, params, ActionType.es工单回单) {
                        @Override
                        public void onSuccess(DataTable dt) throws Exception {
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            CatvApplication.DB.execute("spBilledInfoDel", params);
                            Toast.makeText(context, "回单成功", Toast.LENGTH_SHORT).show();
                            Users.SIGNED = false;
                            DataCollection dc = new DataCollection();
                            dc.add(new Data("remove", true));
                            context.finishWithRefresh(dc);
                        }

                        @Override
                        public void onFail(int code, String message) throws Exception {
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                        }
                    }.execute();
                }
            });
            alert.show();
        } catch (Exception e) {
            Toast.makeText(context, "回单失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * @return void
     * @Description 提交签名
     * @Params [context, params, files]
     **/
    public static void submitSigner(Activity context, DataCollection params, File[] files) {
        // Uploads the signature files with params to es用户签名pda回传 after confirmation. On success it
        // sets Users.SIGNED to true and calls finish, not finishWithRefresh, so no result
        // collection is handed back.
        try {
            ESAlert alert = new ESAlert(context, "签名", "确定使用此客户签名吗？");
            alert.setOnAcceptButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ESProgressDialog progressDialog = new ESProgressDialog(context, "正在上传签名");
                    progressDialog.show();
                    new AsyncTaskUpload(context, files, params, ActionType.es用户签名pda回传) {
                        @Override
                        public void onSuccess(DataTable dt) throws Exception {
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            Users.SIGNED = true;
                            context.finish();
                        }

                        @Override
                        public void onFail(int code, String message) throws Exception {
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                        }
                    }.execute();
                }
            });
            alert.show();
        } catch (Exception e) {
            Toast.makeText(context, "上传签名失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * @return void
     * @Description 取消回单
     * @Params [context]
     **/
    public static void cancelSubmit(Activity context) {
        // No request is made and there is no try block; declining the alert leaves the Activity
        // open, and only accepting finishes it.
        ESAlert alert = new ESAlert(context, "回单", "确定放弃当前回单？");
        alert.setOnAcceptButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.finish();
            }
        });
        alert.show();
    }

    /**
     * @return void
     * @Description 获取光机信息
     * @Params [context, params]
     **/
    public static void getOptDevices(Activity context, DataCollection params) {
        // No progress dialog is shown. A null or empty response is ignored, and otherwise only the
        // first row reaches context.release.
        try {
            new AsyncTaskServer(context, params, ActionType.es获取光机信息, true) {
                @Override
                public void onSuccess(DataTable data) {
                    try {
                        if (data != null) {
                            if (data.size() > 0) {
                                DataCollection dc = data.getFirst();
                                context.release(dc);
                            }
                        }
                    } catch (Exception e) {

                    }
                }

                @Override
                public void onFail(int code, String message) throws Exception {
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                }
            }.execute();
        } catch (Exception e) {
            Toast.makeText(context, "获取光机设备信息失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * @return boolean
     * @Description 检查通话记录权限，未授权时提示并申请
     * @Params [context]
     **/
    public static boolean checkReadCallLogPermission(android.app.Activity context) {
        // Takes the framework android.app.Activity, since the imported Activity name refers to the
        // other base class.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_CALL_LOG)
                != PackageManager.PERMISSION_GRANTED) {
            ESAlert alert = new ESAlert(context, "权限获取", "请允许获取通话记录权限");
            alert.setOnAcceptButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The grant result is delivered to the Activity's permission callback with
                    // PermisstionUtil.REQUEST_CODE_PHONE, so the caller must check again there or
                    // later.
                    ActivityCompat.requestPermissions(context, new String[]{Manifest.permission.READ_CALL_LOG}, PermisstionUtil.REQUEST_CODE_PHONE);
                }
            });
            alert.show();
            return false;
        }
        return true;
    }

    /**
     * @return void
     * @Description 查询故障列表（改版）
     * @Params [context, tvUpload, tvDataInfo, params]
     **/
    public static void choiceFaultTypeDialog(Activity context, TextView tvUpload, TextView tvDataInfo, DataCollection params) {
        // Reads the fault list locally with spGongDanGuZhangList filtered by params, copies each
        // row into dt tagged with faultlevel 1, and opens a BottomDialog over it.
        DataTable dt = new DataTable();
        try {
            DataTable dtt = CatvApplication.DB.executeTable("spGongDanGuZhangList", params);
            for (DataCollection dc : dtt) {
                // Every row gets faultlevel 1 before it reaches the dialog; the loop changes the
                // rows returned by the query and collects them into dt.
                dc.add(new Data("faultlevel", 1));
                dt.add(dc);
            }
            BottomDialog bottomDialog = new BottomDialog(context, 3, dt);
            bottomDialog.setOnSelectedListener(new SelectedListener() {
                @Override
                public void onSelected(ArrayList<DataCollection> list) {
                    // Uses the last entry of the selected list: its seqno fills tvUpload and its
                    // faultName fills tvDataInfo.
                    DataCollection dc = list.get(list.size() - 1);
                    tvUpload.setText(dc.get("seqno").getStringValue().toString());
                    tvDataInfo.setText(dc.get("faultName").getStringValue().toString());
                    bottomDialog.dismiss();
                }
            });
            bottomDialog.show();
        } catch (Exception e) {
            // Covers the local query and building the dialog; a failure here logs and shows a
            // toast, and no dialog opens.
            Log.e("---查询故障列表---", e.getMessage());
            Toast.makeText(context, "查询故障列表失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * @return void
     * @Description 查询新故障列表（全）
     * @Params [context, tvUpload, tvDataInfo]
     **/
    public static void choiceNewFaultTypeDialog(Activity context, TextView tvUpload, TextView tvDataInfo) {
        // Same flow as choiceFaultTypeDialog, but it reads spGongDanGuZhangNewList with null
        // parameters, so the query gets no filter from the caller.
        DataTable dt = new DataTable();
        try {
            DataTable dtt = CatvApplication.DB.executeTable("spGongDanGuZhangNewList", null);
            for (DataCollection dc : dtt) {
                dc.add(new Data("faultlevel", 1));
                dt.add(dc);
            }
            BottomDialog bottomDialog = new BottomDialog(context, 3, dt);
            bottomDialog.setOnSelectedListener(new SelectedListener() {
                @Override
                public void onSelected(ArrayList<DataCollection> list) {
                    DataCollection dc = list.get(list.size() - 1);
                    tvUpload.setText(dc.get("seqno").getStringValue().toString());
                    tvDataInfo.setText(dc.get("faultName").getStringValue().toString());
                    bottomDialog.dismiss();
                }
            });
            bottomDialog.show();
        } catch (Exception e) {
            Log.e("---查询故障列表---", e.getMessage());
            Toast.makeText(context, "查询故障列表失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * @return void
     * @Description 查询新故障列表（全）
     * @Params [context, tvUpload, tvDataInfo, tvPicDesc, tvPicDescV, picdesclayout]
     **/
    public static void choiceNewFaultTypeDialog(Activity context, TextView tvUpload, TextView tvDataInfo, TextView tvPicDesc, ESTextView tvPicDescV, LinearLayout picdesclayout) {
        // Like the three-argument variant, but the selection also drives the picture-description
        // views, which depend on the selected fault's ifpicdesc value.
        DataTable dt = new DataTable();
        try {
            DataTable dtt = CatvApplication.DB.executeTable("spGongDanGuZhangNewList", null);
            for (DataCollection dc : dtt) {
                dc.add(new Data("faultlevel", 1));
                dt.add(dc);
            }
            BottomDialog bottomDialog = new BottomDialog(context, 3, dt);
            bottomDialog.setOnSelectedListener(new SelectedListener() {
                @Override
                public void onSelected(ArrayList<DataCollection> list) {
                    DataCollection dc = list.get(list.size() - 1);
                    tvUpload.setText(dc.get("seqno").getStringValue().toString());
                    tvDataInfo.setText(dc.get("faultName").getStringValue().toString());
                    // tvPicDesc receives the raw ifpicdesc string whatever its value; only the
                    // string "1" makes picdesclayout visible.
                    tvPicDesc.setText(dc.get("ifpicdesc").getStringValue().toString());
                    // For example ifpicdesc "1" shows the layout and puts fill1 into tvPicDescV,
                    // while "0" or "" hide it with GONE and leave tvPicDescV untouched.
                    if ("1".equals(dc.get("ifpicdesc").getStringValue().toString())) {
                        picdesclayout.setVisibility(View.VISIBLE);
                        tvPicDescV.setText(dc.get("fill1").getStringValue().toString());
                    } else {
                        picdesclayout.setVisibility(View.GONE);
                    }
                    bottomDialog.dismiss();
                }
            });
            bottomDialog.show();
        } catch (Exception e) {
            Log.e("---查询故障列表---", e.getMessage());
            Toast.makeText(context, "查询故障列表失败", Toast.LENGTH_SHORT).show();
        }
    }

    public static DataTable get_WorkInfo(Context context, DataCollection params) {
        // Fetches orders matching params from es工单信息获取, stores each with state 0 through
        // spBillInfoAdd and returns the table that onSuccess fills.
        DataTable dt = new DataTable();
        try {
            new AsyncTaskServer(context, params, ActionType.es工单信息获取, true) {
                @Override
                public void onSuccess(DataTable data) {
                    for (DataCollection dc : data) {
                        dt.add(dc);
                        dc.add(new Data("state", 0));
                        CatvApplication.DB.execute("spBillInfoAdd", dc);
                    }
                }

                @Override
                public void onFail(int code, String message) throws Exception {
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                }
            }.execute();
        } catch (Exception e) {
            Toast.makeText(context, "提取子工单信息失败", Toast.LENGTH_SHORT).show();
        }
        return dt;
    }

    /**
     * Same request built from a billno alone; nothing is returned, so callers read the stored rows
     * back from the local database.
     */
    public static void get_WorkInfo(Context context, String billno) {
        try {
            DataCollection params = new DataCollection();
            params.add(new Data("billno", billno));
            new AsyncTaskServer(context, params, ActionType.es工单信息获取, true) {
                @Override
                public void onSuccess(DataTable data) {
                    for (DataCollection dc : data) {
                        dc.add(new Data("state", 0));
                        CatvApplication.DB.execute("spBillInfoAdd", dc);
                    }
                }

                @Override
                public void onFail(int code, String message) throws Exception {
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                }
            }.execute();
        } catch (Exception e) {
            Toast.makeText(context, "提取子工单信息失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * @return void
     * @Description 更新故障表
     * @Params [context]
     **/
    public static void updateGuZhang(Context context) {
        // Asks es检查故障表更新 for the fault table and, if the response is non-empty, replaces the local
        // fault table with it; a null or empty response keeps the current rows.
        try {
            DataCollection params = new DataCollection();
            if ("".equals(Users.getFaultVersion(context))) {
                params.add(new Data("faultversion", -1));
            } else {
                params.add(new Data("faultversion", -1));
            }
            new AsyncTaskServer(context, params, ActionType.es检查故障表更新, true) {
                @Override
                public void onSuccess(DataTable dt) throws Exception {
                    if (dt != null && dt.size() != 0) {
                        // Runs before any insert, so a non-empty response fully replaces the table
                        // instead of merging with the old rows.
                        CatvApplication.DB.execute("spGuZhangAllDel", null);
                        for (DataCollection dc : dt) {
                            CatvApplication.DB.execute("spGuZhangAdd", dc);
                        }
                    } else {
                        Log.e("---GUZHANG---", "故障表暂无更新!");
                    }
                }

                @Override
                public void onFail(int statusCode, String msg) throws Exception {
                    Log.e("---GUZHANG---", "故障表更新检查出错!");
                }
            }.execute();
        } catch (Exception e) {
            Log.e("---检查故障表---", e.getMessage());
        }
    }

    /**
     * @return void
     * @Description 更新故障表(全)
     * @Params [context]
     **/
    public static void updateNewGuZhang(Context context) {
        // Same replace-on-non-empty flow as updateGuZhang, but for the new fault table through
        // es检查新故障表更新 and the spGuZhangNew procedures.
        try {
            DataCollection params = new DataCollection();
            if ("".equals(Users.getNewFaultVersion(context))) {
                params.add(new Data("faultversion", -1));
            } else {
                params.add(new Data("faultversion", -1));
            }
            new AsyncTaskServer(context, params, ActionType.es检查新故障表更新, true) {
                @Override
                public void onSuccess(DataTable dt) throws Exception {
                    if (dt != null && dt.size() != 0) {
                        CatvApplication.DB.execute("spGuZhangNewAllDel", null);
                        for (DataCollection dc : dt) {
                            CatvApplication.DB.execute("spGuZhangNewAdd", dc);
                        }
                    } else {
                        Log.e("---GUZHANG---", "故障表暂无更新!");
                    }
                }

                @Override
                public void onFail(int statusCode, String msg) throws Exception {
                    Log.e("---GUZHANG---", "故障表更新检查出错!");
                }
            }.execute();
        } catch (Exception e) {
            Log.e("---检查故障表---", e.getMessage());
        }
    }

    /**
     * @return void
     * @Description 查询工单类型信息表
     * @Params [context]
     **/
    public static void updateBillTypeInfo(Context context) {
        // Sends the stored bill-type version, or -1 when none is stored. Each returned row is
        // added with spBillTypeInfoAdd without clearing the table first, and the version is then
        // taken from the first row.
        try {
            DataCollection params = new DataCollection();
            if ("".equals(Users.getBillTypeVersion(context))) {
                params.add(new Data("billtypeversion", -1));
            } else {
                // For example, a stored "" sends -1; if the reply has 3 rows with billtypeversion
                // "5", there are 3 inserts, "5" is stored, and the next call sends "5".
                params.add(new Data("billtypeversion", Users.getBillTypeVersion(context)));
            }
            new AsyncTaskServer(context, params, ActionType.es验证更新工单类型) {
                @Override
                public void onSuccess(DataTable dt) throws Exception {
                    if (dt != null && dt.size() != 0) {
                        for (DataCollection dc : dt) {
                            CatvApplication.DB.execute("spBillTypeInfoAdd", dc);
                        }
                        // Only the first row's version is stored, so all rows are taken to share
                        // it; a null or empty reply leaves the stored version as it is.
                        Users.setBillTypeVersion(context, dt.getFirst().get("billtypeversion").getStringValue());
                    } else {
                        Log.e("---BillTypeVersion---", "工单类型信息表暂无更新!");
                    }
                }

                @Override
                public void onFail(int statusCode, String msg) throws Exception {
                    Log.e("---BillTypeVersion---", "工单类型信息表更新出错!");
                }
            }.execute();
        } catch (Exception e) {
            Log.e("---验证更新工单类型信息---", e.getMessage());
        }
    }

    /**
     * @return void
     * @Description 查询网格信息表
     * @Params [context]
     **/
    public static void updateGridInfo(Context context) {
        // Same version handshake as updateBillTypeInfo, but with gridversion, spGridInfoAdd and
        // es验证更新网格信息.
        try {
            DataCollection params = new DataCollection();
            if ("".equals(Users.getGridVersion(context))) {
                params.add(new Data("gridversion", -1));
            } else {
                params.add(new Data("gridversion", Users.getGridVersion(context)));
            }
            new AsyncTaskServer(context, params, ActionType.es验证更新网格信息) {
                @Override
                public void onSuccess(DataTable dt) throws Exception {
                    if (dt != null && dt.size() != 0) {
                        for (DataCollection dc : dt) {
                            CatvApplication.DB.execute("spGridInfoAdd", dc);
                        }
                        // Stored only after every row is inserted, so if an insert throws, the old
                        // version stays and the next call asks again from it.
                        Users.setGridVersion(context, dt.getFirst().get("gridversion").getStringValue());
                    } else {
                        Log.e("---GridVersion---", "网格信息表暂无更新!");
                    }
                }

                @Override
                public void onFail(int statusCode, String msg) throws Exception {
                    Log.e("---GridVersion---", "网格信息表更新出错!");
                }
            }.execute();
        } catch (Exception e) {
            Log.e("---验证更新网格信息---", e.getMessage());
        }
    }
}
