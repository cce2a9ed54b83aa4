/*
 * Drives a multi-level drill-down picker with one tab per level and one shared ListView. Each
 * level is backed by a DataTable that its SelectorAdapter wraps directly, so filling or clearing a
 * table in place changes what is shown. Loading starts when a DataProvider is set, which fills
 * level 0. Clicking a row names its tab, resets all deeper levels and queries the database for the
 * row's children; if children exist and a level remains, they become the next level. mTabIndex is
 * the shared cursor: after a level is filled it points one past that level, so click handling uses
 * mTabIndex - 1. When no children come back, or the last level was chosen, the listener receives
 * the selected row of each level.
 */
package com.bralavio.sanwang.widget.selector;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.raldato.core.parse.Data;
import com.raldato.core.parse.DataCollection;
import com.raldato.core.parse.DataTable;
import com.bralavio.sanwang.R;
import com.bralavio.sanwang.application.CatvApplication;

import java.util.ArrayList;
import java.util.List;

public class ESSelector implements AdapterView.OnItemClickListener {
    public static final int INDEX_INVALID = -1;
    private final Context mContext;
    private View mIndicator;
    private LinearLayout mTabLayout;
    private ProgressBar mProgressBar;
    private ListView mListView;
    /**
     * Static, so it holds the view of whichever ESSelector was constructed last; BottomDialog
     * reads it through getView.
     */
    private static View mView;
    private int mDeep;
    private TextView[] mTabs;
    private List<DataTable> mAllDatas = new ArrayList<>();
    private SelectorAdapter[] mAdapters;
    /**
     * Row position picked at each level. Entries start at 0 from array initialisation and become
     * INDEX_INVALID only when a click at a shallower level resets them.
     */
    private int[] mSelectedIndex;
    private int mTabIndex = 0;
    private DataProvider mDataProvider;
    private ArrayList<DataCollection> result;
    private SelectedListener mListener;

    public ESSelector(Context context, int deep) {
        mContext = context;
        mAllDatas = new ArrayList<>(deep);
        mSelectedIndex = new int[deep];
        mDeep = deep;
        for (int i = 0; i < deep; i++) {
            mAllDatas.add(new DataTable());
        }
        initAdapters();
        initViews();
    }

    private void initAdapters() {
        mAdapters = new SelectorAdapter[mAllDatas.size()];
        for (int i = 0; i < mDeep; i++) {
            // Each adapter holds the same DataTable instance stored in mAllDatas, which is why
            // later code uses clear and addAll instead of replacing tables.
            mAdapters[i] = new SelectorAdapter(mAllDatas.get(i));
        }
    }

    private void initViews() {
        mView = LayoutInflater.from(mContext).inflate(R.layout.data_selector, null);
        mProgressBar = (ProgressBar) mView.findViewById(R.id.progressBar);
        mListView = (ListView) mView.findViewById(R.id.listView);
        mIndicator = mView.findViewById(R.id.indicator);
        mTabLayout = (LinearLayout) mView.findViewById(R.id.layout_tab);
        mTabs = new TextView[mAllDatas.size()];
        for (int i = 0; i < mAllDatas.size(); i++) {
            final TextView view = (TextView) LayoutInflater.from(mContext)
                    .inflate(R.layout.simple_text_view, mTabLayout, false);
            mTabLayout.addView(view);
            final int finalI = i;
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sets the cursor as if this level had just been loaded, so a row click here
                    // is handled as level finalI.
                    mTabIndex = finalI + 1;
                    mListView.setAdapter(mAdapters[finalI]);
                    if (mSelectedIndex[finalI] != INDEX_INVALID) {
                        mListView.setSelection(mSelectedIndex[finalI]);
                    }
                    ESSelector.this.updateTabsVisibility(mTabIndex - 1);
                    ESSelector.this.updateIndicator(mTabIndex - 1);
                }
            });
            mTabs[i] = view;
        }
        mListView.setOnItemClickListener(this);
        // Moves the indicator under the first tab, since mTabIndex is still 0.
        updateIndicator(mTabIndex);
    }

    private void updateTabsVisibility(int selectedTab) {
        for (int i = 0; i < mTabs.length; i++) {
            TextView view = mTabs[i];
            // Empty levels hide their tab, and the current level's tab is disabled to mark it.
            view.setVisibility(mAllDatas.get(i).size() == 0 ? View.GONE : View.VISIBLE);
            view.setEnabled(selectedTab != i);
        }
    }

    private void updateIndicator(final int tabIndex) {
        // Posted so it runs after layout, when the tab's X position and measured width are known.
        mView.post(new Runnable() {
            @Override
            public void run() {
                AnimatorSet animatorSet = buildIndicatorAnimatorTowards(mTabs[tabIndex]);
                animatorSet.start();
            }
        });
    }

    private AnimatorSet buildIndicatorAnimatorTowards(TextView view) {
        // X slides and width resizes together under one interpolator, from the indicator's current
        // values to the target tab's.
        ObjectAnimator translationAnimator = ObjectAnimator.ofFloat(mIndicator, "X", mIndicator.getX(), view.getX());
        final ViewGroup.LayoutParams params = mIndicator.getLayoutParams();
        ValueAnimator widthAnimator = ValueAnimator.ofInt(params.width, view.getMeasuredWidth());
        widthAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                params.width = (Integer) animation.getAnimatedValue();
                mIndicator.setLayoutParams(params);
            }
        });
        AnimatorSet animatorSet = new AnimatorSet();
        Interpolator interpolator = new FastOutSlowInInterpolator();
        animatorSet.setInterpolator(interpolator);
        animatorSet.playTogether(translationAnimator, widthAnimator);
        return animatorSet;
    }

    public static View getView() {
        return mView;
    }

    public void setDataProvider(DataProvider dataProvider) {
        mDataProvider = dataProvider;
        // Fetches level 0 at once, with a blank parent because the first level has none.
        getNextData("", new DataTable());
    }

    private void getNextData(String parentSeqno, DataTable parentTable) {
        if (mDataProvider == null) return;
        mProgressBar.setVisibility(View.VISIBLE);
        // The receiver reads mTabIndex when send runs, so send must be called before anything else
        // moves the cursor. BottomDialog's provider calls it synchronously.
        mDataProvider.provideData(mTabIndex, parentSeqno, parentTable, new DataProvider.DataReceiver() {
            @Override
            public void send(DataTable table) {
                if (table.size() > 0) {
                    mAllDatas.get(mTabIndex).clear();
                    mAllDatas.get(mTabIndex).addAll(table);
                    mAdapters[mTabIndex].notifyDataSetChanged();
                    mListView.setAdapter(mAdapters[mTabIndex]);
                }else{
                    if(mTabIndex+1 == mDeep){
                        mAllDatas.get(mTabIndex).clear();
                        mAllDatas.get(mTabIndex).addAll(table);
                        mAdapters[mTabIndex].notifyDataSetChanged();
                        mListView.setAdapter(mAdapters[mTabIndex]);
                    }
                }
                updateTabsVisibility(mTabIndex);
                updateProgressVisibility();
                updateIndicator(mTabIndex);
                // Advances the cursor but caps it at mDeep. For example, with mDeep 3, filling
                // level 2 leaves mTabIndex at 3.
                mTabIndex = mTabIndex + 1 >= mDeep ? mDeep : mTabIndex + 1;
            }
        });
    }

    private void updateProgressVisibility() {
        // The progress bar stays visible while the shown list is empty.
        int itemCount = mListView.getAdapter().getCount();
        mProgressBar.setVisibility(itemCount > 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        mSelectedIndex[mTabIndex - 1] = position;
        DataCollection parentItem = mAllDatas.get(mTabIndex - 1).get(position);

        mTabs[mTabIndex - 1].setText(parentItem.get("faultname").getStringValue().toString());
        // Every deeper level is emptied and unselected, so a change at a shallow level discards
        // the choices made below it.
        for (int i = mTabIndex; i < mAllDatas.size(); i++) {
            mTabs[i].setText("请选择");
            mAllDatas.get(i).clear();
            mAdapters[i].setSelectedIndex(INDEX_INVALID);
            mAdapters[i].notifyDataSetChanged();
            mSelectedIndex[i] = INDEX_INVALID;
        }
        mAdapters[mTabIndex - 1].setSelectedIndex(position);
        mAdapters[mTabIndex - 1].notifyDataSetChanged();
        String parentSeqno = parentItem.get("seqno").getStringValue().toString();

        // 获取下级列表
        DataCollection params = new DataCollection();
        params.add(new Data("parentseqno", parentSeqno));
        // Children are queried synchronously through the application's database helper, using the
        // row's seqno as parentseqno.
        DataTable childsTable = CatvApplication.DB.executeTable("spGuZhangNewList", params);
        // A row on the last level ends the selection too, as there is no level left for its
        // children.
        if(childsTable == null || childsTable.size() <= 0 || mTabIndex == mDeep){//如果没有下级，则回调选择结果
            callbackInternal();
            return;
        }

        // Here mTabIndex < mDeep, so getNextData fills level mTabIndex without running past
        // mAllDatas.
        updateTabsVisibility(mTabIndex - 1);
        updateIndicator(mTabIndex);
        getNextData(parentSeqno, childsTable);
    }

    private void callbackInternal() {
        if (mListener == null) return;
        // Snapshot of the cursor: levels 0 to tabIndex - 1 are reported. For example, with mDeep
        // 3, choosing a level-0 row that has no children gives a list of one item.
        int tabIndex = mTabIndex;
        if (result == null) {
            result = new ArrayList<>(mAllDatas.size());
        }
        // The same list object is cleared and reused on each callback, and it is also what
        // getResult returns.
        result.clear();
        DataCollection item;
        for (int i = 0; i < tabIndex; i++) {
            // A level with no recorded choice contributes null, which keeps list positions aligned
            // with levels.
            item = (mAllDatas.get(i) == null || mSelectedIndex[i] == INDEX_INVALID)
                    ? null : mAllDatas.get(i).get(mSelectedIndex[i]);
            result.add(item);
        }
        mListener.onSelected(result);
    }

    public ArrayList<DataCollection> getResult() {
        return result;
    }

    public SelectedListener getListener() {
        return mListener;
    }

    public void setListener(SelectedListener listener) {
        mListener = listener;
    }
}
