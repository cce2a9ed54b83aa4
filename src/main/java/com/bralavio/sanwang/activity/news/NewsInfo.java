/*
 * Shows one message's details on a slide-to-close screen and lets the user delete the message, or
 * a work order linked to it, from the local SQLite store. On create, deleteBill first offers to
 * delete the work order when the bill-number field is filled, then updateMessageStatus marks the
 * message through a stored procedure keyed by SEQNO. Both delete paths close the screen with
 * finishWithRefresh, passing "remove" = true so the caller can drop the entry. The text views are
 * the only source of the keys passed to these database calls, so they must hold values before the
 * calls run.
 */
package com.bralavio.sanwang.activity.news;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.raldato.annotation.BindView;
import com.raldato.annotation.SetContentView;
import com.raldato.base.activity.SlideActivity;
import com.raldato.core.helper.DateTimeHelper;
import com.raldato.core.parse.Data;
import com.raldato.core.parse.DataCollection;
import com.raldato.core.parse.DataTable;
import com.raldato.core.sqlite.SQLiteDatabase;
import com.raldato.widgets.ESActionLoadPage;
import com.raldato.widgets.ESAlert;
import com.raldato.widgets.ESButton;
import com.raldato.widgets.ESTextView;
import com.bralavio.sanwang.R;
import com.bralavio.sanwang.action.ActionType;
import com.bralavio.sanwang.utils.AsyncTaskServer;

@SetContentView(R.layout.news_info)
public class NewsInfo extends SlideActivity implements View.OnClickListener {
    @BindView(R.id.seqno)
    private ESTextView seqno;
    @BindView(R.id.createtime)
    private ESTextView createtime;
    @BindView(R.id.createoper)
    private ESTextView createoper;
    @BindView(R.id.BillNo)
    private ESTextView billNo;
    @BindView(R.id.messstatus)
    private ESTextView messstatus;
    @BindView(R.id.message)
    private ESTextView message;
    @BindView(R.id.btnDeleteMessage)
    private ESButton btnDeleteMessage;
    @BindView(R.id.LoadPage)
    private ESActionLoadPage loadPage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // deleteBill only shows the alert and returns, so updateMessageStatus runs right away
        // without waiting for the user's choice.
        setTitleText("消息信息");
        deleteBill();
        updateMessageStatus();
    }

    @Override
    public void initView() {
        super.initView();
        btnDeleteMessage.setOnClickListener(this);
        //加上当前星期几
        String weekStr = DateTimeHelper.getDateOfWeek(createtime.getText().toString(), "周");
        createtime.setText(createtime.getText().toString()+"   "+weekStr);
    }

    /**
     * 如果有追单弹出删除
     */
    public void deleteBill(){
        // An empty bill number means there is no linked work order, so no prompt is shown.
        if (!billNo.getText().toString().equals("")){
            Log.i("追单消息","追单提示,删除");
            ESAlert alert = null;
            try{
                alert = new ESAlert(this, "","工单编号:"+billNo.getText().toString()+"已经被追单,是否删除？");
                alert.setAcceptButtonText("删除");
                alert.setOnAcceptButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try{
                            SQLiteDatabase sqLiteDatabase = new SQLiteDatabase(NewsInfo.this);
                            DataCollection dc = new DataCollection();
                            dc.add(new Data("SEQNO", seqno.getText().toString()));
                            // The stored procedure takes its parameters from the bill-number
                            // view's collect() result.
                            sqLiteDatabase.execute("spBillInfoDel" ,billNo.collect());
                            Toast.makeText(NewsInfo.this,"工单已删除成功！",Toast.LENGTH_LONG).show();
                            DataCollection dcRes = new DataCollection();
                            dcRes.add(new Data("remove", true));
                            // The "remove" flag tells the calling screen that this entry is gone.
                            finishWithRefresh(dcRes);
                        }catch (Exception e){
                            // Failures are only logged; the screen stays open and no toast is
                            // shown.
                            Log.e("追单删除错误",e.getMessage());
                        }
                    }
                });
                alert.setCancelButtonText("取消");
                // The cancel listener is empty, so declining leaves the message and screen
                // unchanged.
                alert.setOnCancelButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                });
                alert.show();}catch (Exception e){
                Log.e("追单操作错误",e.getMessage());
            }
        }
    }

    /**
     * 更新消息状态
     */
    public void updateMessageStatus(){
        try{
            SQLiteDatabase sqLiteDatabase = new SQLiteDatabase(this);
            DataCollection dc = new DataCollection();
            dc.add(new Data("SEQNO", seqno.getText().toString()));
            // Errors are logged and swallowed, so the details still show if the status update
            // fails.
            sqLiteDatabase.executeTable("spMessageUp" , dc);
        }catch (Exception e){
            Log.e("消息确认错误",e.getMessage());
        }
    }
    @Override
    public void onClick(View view) {
        // Only the delete button is routed here; other views fall through the switch.
        switch (view.getId()){
            case R.id.btnDeleteMessage:
                deleteMessage();
                break;
        }
    }

    /**
     * 删除消息
     */
    private void deleteMessage() {
        ESAlert alert = null;
            alert = new ESAlert(this, "删除消息", "确定要删除该消息吗？");
        alert.setOnAcceptButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SQLiteDatabase sqLiteDatabase = new SQLiteDatabase(NewsInfo.this);
                DataCollection dc = new DataCollection();
                dc.add(new Data("SEQNO", seqno.getText().toString()));
                // Unlike the work-order path, this database call has no try/catch around it.
                sqLiteDatabase.execute("spMessageDel", dc);
                Toast.makeText(NewsInfo.this, "消息已删除", Toast.LENGTH_LONG).show();
                DataCollection dcRes = new DataCollection();
                dcRes.add(new Data("remove", true));
                finishWithRefresh(dcRes);
            }
        });
        alert.setCancelButtonText("取消");
        alert.setOnCancelButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        alert.show();
    }

    /**
     * Fetches a pushed message from the server by sequence number, stores it locally, reloads the
     * page and then re-runs the work-order check on the fresh data. A null seqnoStr leaves the
     * seqno field as it was but is still sent as the "seqno" parameter.
     */
    private void showMessageInfo(String seqnoStr) {
        try{
                if (null != seqnoStr) {
                    seqno.setText(seqnoStr);
                }
                DataCollection params = new DataCollection();
                params.add(new Data("seqno", seqnoStr));
                //新建异步
                new AsyncTaskServer(getApplicationContext(), params, ActionType.es推送消息, true) {
                    @Override
                    public void onSuccess(DataTable result) {
                        //默认每次只提取表中第一条数据
                        DataCollection dataCollection = result.getFirst();
                        // Only the first row of the server result is stored through spMessageAdd.
                        SQLiteDatabase sqLiteDatabase = new SQLiteDatabase(NewsInfo.this);
                        sqLiteDatabase.execute("spMessageAdd", dataCollection);
                        loadPage.execute();
                        // Re-checked after loadPage.execute so the prompt uses the reloaded bill
                        // number.
                        deleteBill();
                    }

                    @Override
                    public void onFail(int errorCode, String errorMessage) throws Exception {
                        Toast.makeText(NewsInfo.this, "获取消息信息失败", Toast.LENGTH_SHORT).show();
                    }
                }.execute();

        }catch (Exception e){
            // Covers exceptions thrown while setting up or starting the request; server-side
            // failures arrive in onFail instead.
            Toast.makeText(this,"获取消息信息失败",Toast.LENGTH_SHORT).show();
            Log.e("推送",e.getMessage());
        }
    }

    @Override
    public void rightSlide() {
        try {
            // The slide gesture closes the screen; any exception from finish is ignored.
            finish();
        }catch (Exception e) {
        }
    }
}
