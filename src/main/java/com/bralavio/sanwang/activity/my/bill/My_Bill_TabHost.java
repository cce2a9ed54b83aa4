/*
 * Shows two bill lists as tabs in one activity: a NoWorkList on the first tab and a WorkList on
 * the second, placed in the R.id.content container by fragment transactions. A click on a tab
 * layout calls setTabSelection. That resets the look of both tabs, hides any list already added,
 * highlights the chosen tab and puts a new list instance in place, so every tab click reloads that
 * list. SEARCH_STATE follows the tab last clicked and goes to WorkSearch when the right-hand 查询
 * button is pressed.
 */
package com.bralavio.sanwang.activity.my.bill;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldato.annotation.BindView;
import com.raldato.annotation.SetContentView;
import com.raldato.base.activity.Context;
import com.raldato.base.activity.FragmentActivity;
import com.raldato.base.activity.UINavigationBar;
import com.raldato.core.helper.ToastHelper;
import com.raldato.core.parse.Data;
import com.raldato.core.parse.DataCollection;
import com.bralavio.sanwang.R;
import com.bralavio.sanwang.activity.search.WorkSearch;
import com.bralavio.sanwang.utils.PermisstionUtil;

/**
 * The layout must hold the nowork and submit tab views and the content container that the bound
 * fields and the fragment transactions refer to.
 */
@SetContentView(R.layout.my_bill_tabhost)
public class My_Bill_TabHost extends FragmentActivity implements View.OnClickListener {

    @BindView(R.id.nowork_layout)
    private View noworkLayout;
    @BindView(R.id.nowork_image)
    private ImageView noworkImage;
    @BindView(R.id.nowork_text)
    private TextView noworkText;

    @BindView(R.id.submit_layout)
    private View submitLayout;
    @BindView(R.id.submit_image)
    private ImageView submitImage;
    @BindView(R.id.submit_text)
    private TextView submitText;

    private NoWorkList noworkFragment;
    private WorkList workFragment;

    private FragmentManager fragmentManager;
    boolean isExit;

    /**
     * Index of the tab last clicked: 0 for the nowork list, 1 for the submit list. It starts at 0
     * to match the tab that onCreate shows.
     */
    public int SEARCH_STATE = 0;
    private String tag = "XGPush";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setUINavigationBarBackgroundColor(getResources().getColor(R.color.system_color), true);//toolbar 颜色
        // Besides this screen's toolbar, the static UINavigationBar.BACKGROUND_COLOR is set as
        // well, a value held outside this activity.
        UINavigationBar.BACKGROUND_COLOR = getResources().getColor(R.color.system_color);
        // The permission result is only reported by a toast, and the tabs below are built whether
        // it succeeds or fails.
        PermisstionUtil.requestPermissionOfPhone(this, new PermisstionUtil.OnPermissionResult() {
            @Override
            public void onSuccess(int reqCode) {
                ToastHelper.toastShow(My_Bill_TabHost.this, "权限请求成功");
            }

            @Override
            public void onFail(int reqCode) {
                ToastHelper.toastShow(My_Bill_TabHost.this, "权限请求失败");
            }
        });
        initListener();
        // The fragment manager must be assigned before setTabSelection(0), which begins its
        // transaction with it.
        fragmentManager = getSupportFragmentManager();
        setTabSelection(0);
        this.setTitleText("工单响应");
        this.setRightText("查询");
    }

    private void initListener() {
        noworkLayout.setOnClickListener(this);
        submitLayout.setOnClickListener(this);
    }

    /**
     * Index 0 shows the nowork list and index 1 the work list. Any other index leaves both tabs
     * unhighlighted and every added list hidden.
     */
    private void setTabSelection(int index) {
        clearSelection();
        final FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Hiding every existing list first means only the list added below is visible once the
        // transaction commits.
        hideFragments(transaction);
        switch (index) {
            case 0:
                noworkImage.setImageResource(R.mipmap.btn_nowork_h);
                noworkText.setTextColor(getResources().getColor(R.color.system_color));
                // On the first selection the list is created, its navigation bar is made visible
                // and it is added to the container.
                if (noworkFragment == null) {
                    noworkFragment = new NoWorkList();
                    noworkFragment.setUINavigationBarVisibility(View.VISIBLE);
                    transaction.add(R.id.content, noworkFragment);
                } else {
                    // A reselected tab drops its old list and adds a new instance, so the list
                    // starts again from its first page instead of keeping its rows and scroll
                    // position.
                    transaction.remove(noworkFragment);
                    noworkFragment = new NoWorkList();
                    transaction.add(R.id.content, noworkFragment);
                }
                break;
            case 1:
                submitImage.setImageResource(R.mipmap.btn_submit_h);
                submitText.setTextColor(getResources().getColor(R.color.system_color));
                if (workFragment == null) {
                    workFragment = new WorkList();
                    workFragment.setUINavigationBarVisibility(View.VISIBLE);
                    transaction.add(R.id.content, workFragment);
                } else {
                    // Same replacement as on the first tab.
                    transaction.remove(workFragment);
                    workFragment.pageNumStart = 0;
                    workFragment = new WorkList();
                    transaction.add(R.id.content, workFragment);

                }
                break;
        }
        transaction.commit();
    }

    /**
     * Puts both tabs back to their unselected icon and grey text, so only the tab picked
     * afterwards ends up highlighted.
     */
    private void clearSelection() {
        noworkImage.setImageResource(R.mipmap.btn_nowork_n);
        noworkText.setTextColor(Color.parseColor("#82858b"));

        submitImage.setImageResource(R.mipmap.btn_submit_n);
        submitText.setTextColor(Color.parseColor("#82858b"));
    }

    private void hideFragments(FragmentTransaction transaction) {
        if (noworkFragment != null)
            transaction.hide(noworkFragment);

        if (workFragment != null)
            transaction.hide(workFragment);
    }

    @Override
    public void onLeftClick() {
        super.onLeftClick();
        // The left toolbar button closes this screen after the base class has handled the click.
        this.finish();
    }

    @Override
    public void onRightClick() {
        super.onRightClick();
        // 工单查询 sends its conditions to the list of the tab shown
        DataCollection dc = new DataCollection();
        dc.add(new Data("searchState", SEARCH_STATE));
        Context.pushViewController(this, WorkSearch.class.getName(), dc, true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.my_layout:
                this.setRightText("");
                setTabSelection(3);
                break;
            case R.id.news_layout:
                this.setRightText("");
                setTabSelection(2);
                break;
            case R.id.nowork_layout:

                // The list is switched first and SEARCH_STATE updated on the same click, so a
                // later 查询 press carries the new tab index.
                setTabSelection(0);
                SEARCH_STATE = 0;
                break;
            case R.id.submit_layout:

                setTabSelection(1);
                SEARCH_STATE = 1;
                break;
        }
    }
}
