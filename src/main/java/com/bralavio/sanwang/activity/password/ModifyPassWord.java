/*
 * Password change screen: the layout comes from the SetContentView annotation and onCreate only
 * sets the title, so the screen's behaviour comes from that layout and the base Activity.
 */
package com.bralavio.sanwang.activity.password;

import android.os.Bundle;

import com.raldato.annotation.SetContentView;
import com.raldato.base.activity.Activity;
import com.bralavio.sanwang.R;

/**
 * 修改密码
 */
@SetContentView(R.layout.modify_pass_word)
public class ModifyPassWord extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText("修改密码");
    }
}
