/*
 * Splash screen that shows the login layout and closes itself straight away when Users reports a
 * logged-in user, or when the screen was brought to the front from an existing task. Otherwise it
 * requests phone permission, toasting the outcome, then hides and colours the navigation bar; any
 * exception from that setup is swallowed.
 */
package com.bralavio.sanwang.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.raldato.annotation.SetContentView;
import com.raldato.base.activity.Activity;
import com.raldato.core.helper.ToastHelper;
import com.bralavio.sanwang.R;
import com.bralavio.sanwang.itemData.Users;
import com.bralavio.sanwang.utils.PermisstionUtil;

@SetContentView(R.layout.login)
public class Splash extends Activity{
    private String tag = "Login";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
                super.onCreate(savedInstanceState);

                // A user who is already logged in causes this screen to close before the rest of
                // its setup runs.
                if (Users.getLoginState(this)) {
                    finish();
                    return;
                }
                // This is checked only after the login state, so a logged-in user closes the
                // screen however it was opened.
                if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
                    //如果Activity是被带到前台的
                    finish();
                    return;
                }


        } catch (Exception ex) {
            Log.e("消息错误", ex.getMessage());
            // Returning here keeps the permission request and the bar setup from running after an
            // exception in super.onCreate or in the checks above.
            return;
        }
        try {
            PermisstionUtil.requestPermissionOfPhone(Splash.this, new PermisstionUtil.OnPermissionResult() {
                @Override
                public void onSuccess(int requestCode) {
                    ToastHelper.toastShow(Splash.this, "权限请求成功");
                }

                @Override
                public void onFail(int requestCode) {
                    ToastHelper.toastShow(Splash.this, "权限请求失败");
                }
            });
            setUINavigationBarVisibility(View.GONE);
            setTitleText("");
            setUINavigationBarBackgroundColor(getResources().getColor(R.color.system_color), true);
        } catch (Exception ex) {

        }

    }

}
