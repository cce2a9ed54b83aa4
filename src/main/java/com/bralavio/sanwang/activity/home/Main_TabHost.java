/*
 * Hosts the four-tab home screen shown after login. onCreate either redirects to the login flow
 * and finishes, or registers phone-state and push broadcast receivers, sets up the navigation bar,
 * binds tab clicks and opens the first tab. Tab switches go through setTabSelection, which resets
 * every tab's look via clearSelection, hides all held fragments, then adds or shows the chosen one
 * in one transaction. Push messages reach receive either from the local broadcast receiver or
 * through the IReceive interface. onDestroy unregisters the receivers only when onCreate
 * registered them.
 */
package com.bralavio.sanwang.activity.home;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.incallui.Log;
import com.raldato.annotation.BindView;
import com.raldato.annotation.SetContentView;
import com.raldato.base.activity.FragmentActivity;
import com.raldato.base.activity.UINavigationBar;
import com.raldato.core.helper.File;
import com.raldato.core.sqlite.Database;
import com.raldato.core.sqlite.SQLiteOpenbase;
import com.bralavio.sanwang.R;
import com.bralavio.sanwang.activity.login.Login;
import com.bralavio.sanwang.activity.my.Page;
import com.bralavio.sanwang.application.CatvApplication;
import com.bralavio.sanwang.broadcast.ESPhoneBroadCast;
import com.bralavio.sanwang.itemData.Users;
import com.bralavio.sanwang.phoneservice.CallPhoneService;
import com.bralavio.sanwang.rabbitmq.IReceive;
import com.bralavio.sanwang.utils.Logout;
import com.bralavio.sanwang.utils.Register;
import com.bralavio.sanwang.utils.Util;
import com.bralavio.sanwang.utils.notification.NotificationTools;
import com.github.lzyzsd.circleprogress.CircleProgress;

import java.util.List;

@SetContentView(R.layout.main_tabhost)
public class Main_TabHost extends FragmentActivity implements View.OnClickListener,IReceive{

    /**无单列表*/
    private Main_TabHost_NoWorkList noworkFragment;
    /**我的工单*/
    private Main_TabHost_WorkList workFragment;
    /**新消息*/
    private Main_TabHost_News newsFragment;
    /**我的*/
    private Main_TabHost_My myFragment;
    /**
     * 转入搜索状态
     */
    public int SEARCH_STATE = 0;

    /**
     * fragment管理器
     */
    private FragmentManager fragmentManager;

    /**
     * Each tab has an image, a label and a clickable layout: clearSelection and setTabSelection
     * restyle the first two, and initListener attaches onClick to the third.
     */
    @BindView(R.id.nowork_image)
    private ImageView noworkImage;                      //无单
    @BindView(R.id.submit_image)
    private ImageView submitImage;                      //提交工单
    @BindView(R.id.news_image)
    private ImageView newsImage;                        //新消息
    @BindView(R.id.my_image)
    private ImageView myImage;                          //我的

    @BindView(R.id.nowork_text)
    private TextView noworkText;
    @BindView(R.id.submit_text)
    private TextView submitText;
    @BindView(R.id.news_text)
    private TextView newsText;
    @BindView(R.id.my_text)
    private TextView myText;

    @BindView(R.id.nowork_layout)
    private View noworkLayout;
    @BindView(R.id.submit_layout)
    private View submitLayout;
    @BindView(R.id.news_layout)
    private View newsLayout;
    @BindView(R.id.my_layout)
    private View myLayout;

    /**
     * Only the logged-in branch of onCreate hides the splash view and shows the content view;
     * otherwise both keep the visibility the layout gives them.
     */
    @BindView(R.id.splash_screen)
    private LinearLayout splash_screen;

    @BindView(R.id.content_layout)
    private LinearLayout content_layout;

    /**
     * circleProgress and btnUpdate alternate: tapping either one hides it and shows the other.
     */
    @BindView(R.id.circleProgress)
    private CircleProgress circleProgress;

    @BindView(R.id.btnUpdate)
    private Button btnUpdate;

    /**
     * Both receivers are created and registered only in the logged-in branch of onCreate, so they
     * stay null otherwise.
     */
    private ESPhoneBroadCast phoneBroadCast;
    private BroadcastReceiver pushReceiver;
    private Bitmap bitmap;
    private String tag = "XGPush";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only a logged-in user gets the tab UI. Otherwise the activity hands off to Login (to the
        // guide Page while it has not run yet) and finishes, and fragmentManager, context and the
        // receivers are left unset.
        if (Users.getLoginState(this)){
            splash_screen.setVisibility(View.GONE);
            content_layout.setVisibility(View.VISIBLE);
            // context is set only here; initFaultList uses it to open the local database.
            context = getApplicationContext();

            // One receiver gets both call-state changes and outgoing-call broadcasts.
            phoneBroadCast = new ESPhoneBroadCast(this);
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.intent.action.PHONE_STATE");
            filter.addAction("android.intent.action.NEW_OUTGOING_CALL");
            registerReceiver(phoneBroadCast, filter);
            // Pushed messages arrive as the broadcast that HPushMessageHandler sends.
            pushReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context c, Intent i) {
                    receive(i.getStringExtra("params"));
                }
            };
            // From API 33 the push receiver is registered with RECEIVER_NOT_EXPORTED, so
            // broadcasts from other apps are not delivered to it; lower API levels use the plain
            // overload.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(pushReceiver, new IntentFilter("NOTIFICATION_RECEIVER_MESSAGE"), Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(pushReceiver, new IntentFilter("NOTIFICATION_RECEIVER_MESSAGE"));
            }

            // The system color is applied to this bar and also written to the static
            // UINavigationBar.BACKGROUND_COLOR, which is state shared beyond this activity.
            setUINavigationBarBackgroundColor(getResources().getColor(R.color.system_color), true);
            UINavigationBar.BACKGROUND_COLOR = getResources().getColor(R.color.system_color);
            initListener();
            // fragmentManager must be assigned before setTabSelection, which opens a transaction
            // on it; tab 0 is the one selected at start.
            fragmentManager = getSupportFragmentManager();
            setTabSelection(0);
            setUINavigationBarVisibility(View.GONE);
            getNavigationBar().setLeftButtonVisibility(View.GONE);
            setTitleText("青岛有线");

            // setAction replaces the action given to the constructor, so the broadcast carries
            // only selvator.net.conn.PUSH_MESSAGE and names no component.
            Intent intent = new Intent("com.selvator.espushnotification.receiver.StartRunTaskServiceReceiver");
            intent.setAction("selvator.net.conn.PUSH_MESSAGE");
            sendBroadcast(intent);

            // Register.setupJPush runs twice with the same second argument. The first call passes
            // the operator number alone; the second passes the operator number followed directly
            // by the device number.
            Register.setupJPush(CatvApplication.getInstance(), 123,  Users.getOperNo(this));
            Register.setupJPush(CatvApplication.getInstance(), 123, Users.getOperNo(this)+Users.getDeviceNo(this));
        }else{
            Intent intent = new Intent(this, Users.getIsRuned(this) ? Login.class : Page.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }

    }


    boolean isExit;
    private UpdateUIHandler mHandler =  new UpdateUIHandler(isExit);
    private Context context = null;
    /**
     * The handler is a static nested class and holds no reference to the activity. Its only state
     * is its own Boolean flag, which each message sets to false after the base handling.
     */
    private static class UpdateUIHandler extends Handler{
        private Boolean isExit;

        public UpdateUIHandler(Boolean isExit){
            this.isExit = isExit;
        }

        @Override
        public void handleMessage(Message msg){
            super.handleMessage(msg);
            isExit = false;
        }
    }

    /**
     * Attaches the four tab layouts and the two update controls to onClick, then asks for storage
     * access. Only the write permission is checked; when it is missing, read and write are
     * requested together with request code 1.
     */
    private void initListener(){
        noworkLayout.setOnClickListener(this);
        submitLayout.setOnClickListener(this);
        newsLayout.setOnClickListener(this);
        myLayout.setOnClickListener(this);
        circleProgress.setOnClickListener(this);
        btnUpdate.setOnClickListener(this);

        final String[] PERMISSIONS_STORAGE = {
                "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE" };
        int permission = ActivityCompat.checkSelfPermission(this,
                "android.permission.WRITE_EXTERNAL_STORAGE");
        if (permission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, PERMISSIONS_STORAGE,1);
        }

    }

    /**
     * Builds one transaction per switch: every held fragment is hidden, then the chosen tab is
     * shown. Tabs 0 to 2 replace any earlier instance with a new fragment, so they reload on each
     * tap, while tab 3 keeps its first instance and only shows it again. An index outside 0 to 3
     * leaves every tab unhighlighted and every fragment hidden.
     */
    private void setTabSelection(int index) {
        // All four tabs are reset first, so after the switch only the chosen one is highlighted.
        clearSelection();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        hideFragments(transaction);
        switch (index) {
            case 0:
                /*
                 * 当点击了无单tab时，改变控件的图片和文字颜色
                 */
                noworkImage.setImageResource(R.mipmap.btn_nowork_h);
                noworkText.setTextColor(getResources().getColor(R.color.system_color));

                // Only the first instance has its navigation bar made visible here; the
                // replacement below shows it by default.
                if (noworkFragment == null) {
                    noworkFragment = new Main_TabHost_NoWorkList();
                    noworkFragment.setUINavigationBarVisibility(View.VISIBLE);
                    transaction.add(R.id.content, noworkFragment);
                } else {
                    // The old instance is removed in the same transaction that adds its
                    // replacement, so the container never holds two copies.
                    transaction.remove(noworkFragment);
                    noworkFragment = new Main_TabHost_NoWorkList();
                    transaction.add(R.id.content, noworkFragment);
                }
                break;
            case 1:
                // 当点击了我的工单tab时，改变控件的图片和文字颜色
                submitImage.setImageResource(R.mipmap.btn_submit_h);
                submitText.setTextColor(getResources().getColor(R.color.system_color));

                if (workFragment == null) {
                    workFragment = new Main_TabHost_WorkList();
                    workFragment.setUINavigationBarVisibility(View.VISIBLE);
                    transaction.add(R.id.content, workFragment);
                } else {
                    transaction.remove(workFragment);
                    // pageNumStart is reset on the instance being discarded, before the new one is
                    // created.
                    workFragment.pageNumStart = 0;
                    workFragment = new Main_TabHost_WorkList();
                    transaction.add(R.id.content, workFragment);
                }
                break;
            case 2:
                // 当点击了消息tab时，改变控件的图片和文字颜色
                newsImage.setImageResource(R.mipmap.btn_news_h);
                newsText.setTextColor(getResources().getColor(R.color.system_color));
                // Tabs 2 and 3 clear the right-side navigation text; tabs 0 and 1 leave it as it
                // was.
                setRightText("");

                if (newsFragment == null) {
                    newsFragment = new Main_TabHost_News();
                    newsFragment.setUINavigationBarVisibility(View.VISIBLE);
                    transaction.add(R.id.content, newsFragment);
                } else {
                    transaction.remove(newsFragment);
                    newsFragment = new Main_TabHost_News();
                    transaction.add(R.id.content, newsFragment);
                }
                break;
            case 3:
                // 当点击了我的tab时，改变控件的图片和文字颜色
                myImage.setImageResource(R.mipmap.btn_my_h);
                myText.setTextColor(getResources().getColor(R.color.system_color));
                setRightText("");

                if (myFragment == null) {
                    myFragment = new Main_TabHost_My();
                    myFragment.setUINavigationBarVisibility(View.VISIBLE);
                    transaction.add(R.id.content, myFragment);
                } else {
                    // Only this tab reuses its fragment, so its view and state survive tab
                    // switches; show undoes the hide applied by hideFragments.
                    transaction.show(myFragment);
                }
                break;
            default:
                break;
        }
        // All hide, remove, add and show steps take effect together on commit.
        transaction.commit();
    }

    /**
     * 清空所有的选中状态。
     */
    private void clearSelection() {
        noworkImage.setImageResource(R.mipmap.btn_nowork_n);
        noworkText.setTextColor(Color.parseColor("#82858b"));
        submitImage.setImageResource(R.mipmap.btn_submit_n);
        submitText.setTextColor(Color.parseColor("#82858b"));
        newsImage.setImageResource(R.mipmap.btn_news_n);
        newsText.setTextColor(Color.parseColor("#82858b"));
        myImage.setImageResource(R.mipmap.btn_my_n);
        myText.setTextColor(Color.parseColor("#82858b"));

    }

    /**
     * 隐藏所有的fragment
     *
     * @param transaction FragmentTransaction
     */
    private void hideFragments(FragmentTransaction transaction) {
        // Fragments not yet created are skipped, so the first switch hides only what has been
        // added.
        if (noworkFragment != null) {
            transaction.hide(noworkFragment);
        }
        if (workFragment != null) {
            transaction.hide(workFragment);
        }
        if (newsFragment != null) {
            transaction.hide(newsFragment);
        }
        if (myFragment != null) {
            transaction.hide(myFragment);
        }
    }

    @Override
    public void onRightClick() {
        super.onRightClick();
    }

    /**
     * Clears the fault parameter data through spNetfault_ParaconfigDel, then replays the SQL
     * script in the assets entry fault against a database opened with the context set in onCreate.
     * The script is split at every literal GO, so a text like A GO B runs as two chunks, A and B
     * with their surrounding spaces. Any exception ends the work without a message, and chunks
     * already run stay applied.
     */
    private void initFaultList(){
        try{
            CatvApplication.DB.execute("spNetfault_ParaconfigDel", null);
            SQLiteOpenbase openbase = new SQLiteOpenbase(context);
            Database db = new Database(openbase);
            // The buffer reserves 1024 * 1024 = 1,048,576 characters up front before the script is
            // appended.
            StringBuffer sbSql = new StringBuffer(1024 * 1024).append(File.getAssetsString("fault", this));
            String[] sql = sbSql.toString().split("GO");
            for (String tmpSql : sql){
                db.executeSql(tmpSql);
            }
        }catch (Exception e){}
    }

    /**
     * SEARCH_STATE follows only the first two tabs: it becomes 0 after the nowork tab and 1 after
     * the submit tab, and the news and my tabs leave it unchanged.
     */
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.nowork_layout:
                setTabSelection(0);
                SEARCH_STATE = 0;
                break;
            case R.id.submit_layout:
                setTabSelection(1);
                SEARCH_STATE = 1;
                break;
            case R.id.news_layout:
                setRightText("");
                setTabSelection(2);
                break;
            case R.id.my_layout:
                setRightText("");
                setTabSelection(3);
                break;
            // Tapping the update button swaps it for the progress circle, and tapping the circle
            // swaps it back.
            case R.id.btnUpdate:
                this.circleProgress.setVisibility(View.VISIBLE);
                this.btnUpdate.setVisibility(View.GONE);
                break;
            case R.id.circleProgress:
                this.circleProgress.setVisibility(View.GONE);
                this.btnUpdate.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    //当收到新的消息时，回调receive方法接收这条消息
    @Override
    public void receive(String message){
        // Expects fields joined by &&: a numeric type, an operator number and four notification
        // values. For example, 1&&ab01&&w&&x&&y&&z with logged-in operator AB01 plays the new-bill
        // sound and posts a notification built from w, x, y and z, because the operator match
        // ignores case. Any non-blank message starts CallPhoneService, matched or not. A
        // non-numeric first field throws NumberFormatException, and a matching message with fewer
        // than six fields throws ArrayIndexOutOfBoundsException; either one is thrown before the
        // service starts.
        if (message != null && !"".equals(message.trim())){
            String[] content = message.split("&&");
            if (Integer.valueOf(content[0]) == 1 && content[1].toLowerCase().equals(Users.getOperNo(this).toLowerCase())){
                Util.playSoundByMedia(CatvApplication.mInstance, R.raw.newbill);
                new NotificationTools(this).setNotification(content[2].toString(), content[3].toString(), content[4].toString(), content[5].toString());
            }
            CallPhoneService.startService();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){

        // The back key opens Logout's exit confirmation and returns false without calling super,
        // so the base class never handles it.
        if (keyCode == KeyEvent.KEYCODE_BACK){
            new Logout(this).confirmExit("确定要退出当前应用程序吗？");
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void onWindowFocusChanged(boolean hasFocus){

    }

    public void onPause(){
        super.onPause();

    }

    /**
     * The receivers registered on the logged-in path go with the screen.
     */
    protected void onDestroy(){
        // phoneBroadCast is non-null only when onCreate took the logged-in branch, where
        // pushReceiver was registered with it, so this one check guards both unregister calls.
        if (phoneBroadCast != null){
            unregisterReceiver(phoneBroadCast);
            unregisterReceiver(pushReceiver);
        }
        super.onDestroy();
    }

    /**
     * Only logs when no foreground process of this package is found; no other state changes.
     */
    protected void onStop(){
        super.onStop();
        if (!isAppOnForeground()){
            Log.e("Main_TabHost","APP进入后台了");
        }
    }

    /**
     * Returns true only if the running-process list has an entry whose process name equals the
     * package name and whose importance is IMPORTANCE_FOREGROUND. A null list, or no such entry,
     * gives false.
     */
    public boolean isAppOnForeground() {
        ActivityManager activityManager = (ActivityManager) getApplicationContext()
                .getSystemService(Context.ACTIVITY_SERVICE);

        String packageName = getApplicationContext().getPackageName();

        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();

        if (appProcesses == null){

            return false;
        }
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses){
            // The name of the process that this object is associated with.
            if (appProcess.processName.equals(packageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND){

                return true;
            }
        }
        return false;
    }

}
