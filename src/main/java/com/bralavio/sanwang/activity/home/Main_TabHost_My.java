/*
 * Shows the account tab. It fills the department and operator names from Users, sets the title,
 * makes this fragment the click listener of seven rows and shows the app's version name. Six rows
 * push another screen by class name; the quit row opens the same exit confirmation as the home
 * screen's back key.
 */
package com.bralavio.sanwang.activity.home;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.raldato.annotation.BindView;
import com.raldato.annotation.SetContentView;
import com.raldato.base.activity.Fragment;
import com.raldato.widgets.ESTextView;
import com.bralavio.sanwang.R;
import com.bralavio.sanwang.activity.my.MyFeedback;
import com.bralavio.sanwang.activity.my.MyInputNumber;
import com.bralavio.sanwang.activity.my.MyPrivacy;
import com.bralavio.sanwang.activity.my.Signature;
import com.bralavio.sanwang.activity.my.bill.My_Bill_TabHost;
import com.bralavio.sanwang.activity.password.ModifyPassWord;
import com.bralavio.sanwang.itemData.Users;
import com.bralavio.sanwang.utils.Logout;

@SetContentView(R.layout.main_tabhost_my)
public class Main_TabHost_My extends Fragment implements View.OnClickListener {

    @BindView(R.id.btnCallUp)
    private LinearLayout btnCallUp;
    @BindView(R.id.btnPhone)
    private LinearLayout btnPhone;
    @BindView(R.id.btnModify)
    private LinearLayout btnModify;
    @BindView(R.id.btnSetting)
    private LinearLayout btnSetting;
    @BindView(R.id.btnMyPrivacy)
    private LinearLayout btnMyPrivacy;
    @BindView(R.id.btnMyFeedback)
    private LinearLayout btnMyFeedback;
    @BindView(R.id.btnQuit)
    private LinearLayout btnQuit;
    @BindView(R.id.deptName)
    private ESTextView deptName;
    @BindView(R.id.operName)
    private ESTextView operName;
    @BindView(R.id.versionName)
    private ESTextView versionName;

    /**
     * The bound views are first used after super.onCreateView returns, and the view returned is
     * the root that the base class built.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        super.onCreateView(inflater, container, savedInstanceState);
        deptName.setText(Users.getDeptName(getContext()));
        operName.setText(Users.getOperName(getContext()));
        bindView();
        setTitleText("我的");
        return getRootView();
    }

    /**
     * The local versionName hides the view field of the same name, so the label is set through
     * this.versionName; for a package version 2.3 it reads 当前版本:2.3. If the lookup fails, the
     * error is logged and the label keeps the text the layout gave it.
     */
    private void bindView(){
        btnCallUp.setOnClickListener(this);
        btnPhone.setOnClickListener(this);
        btnModify.setOnClickListener(this);
        btnSetting.setOnClickListener(this);
        btnMyPrivacy.setOnClickListener(this);
        btnMyFeedback.setOnClickListener(this);
        btnQuit.setOnClickListener(this);
        //获取版本号
        try{
            String pkName = getActivity().getPackageName();
            // Only versionName is read from the result.
            String versionName = getActivity().getPackageManager().getPackageInfo(pkName, PackageManager.GET_ACTIVITIES).versionName;
            this.versionName.setText("当前版本:"+versionName);
        }catch (Exception e){
            Log.e("获取版本号:::", e.getMessage());
        }

    }

    /**
     * Every destination is pushed with isFinish true.
     */
    @Override
    public void onClick(View v){
        // Every case shares cls and isFinish; the six navigation rows differ only in the class
        // they push.
        Class<?>cls = null;
        Boolean isFinish = true;
        switch (v.getId()){
            case R.id.btnCallUp:
                cls = My_Bill_TabHost.class;
                pushViewController(cls.getName(), null, isFinish);
                break;
            case R.id.btnPhone:
                cls = MyInputNumber.class;
                pushViewController(cls.getName(), null, isFinish);
                break;
            case R.id.btnModify:
                cls = ModifyPassWord.class;
                pushViewController(cls.getName(), null, isFinish);
                break;
            case R.id.btnSetting:
                cls = Signature.class;
                pushViewController(cls.getName(), null, isFinish);
                break;
            case R.id.btnMyPrivacy:
                cls = MyPrivacy.class;
                pushViewController(cls.getName(), null, isFinish);
                break;
            case R.id.btnMyFeedback:
                cls = MyFeedback.class;
                pushViewController(cls.getName(), null, isFinish);
                break;
            case R.id.btnQuit:
                // The quit row pushes no screen and leaves the next step to Logout's confirmation
                // dialog.
                new Logout(getActivity()).confirmExit("确定要退出当前应用程序吗？");
                break;
            default:
                break;
        }
    }

}
