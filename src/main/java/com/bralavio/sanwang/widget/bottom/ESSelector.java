/*
 * Drives a multi-level picker: one tab and one adapter per level, a single ListView showing the
 * current level, and an indicator bar that slides under the active tab. Rows for a level come from
 * the DataProvider. Clicking a row binds its bindName value under parentName and reruns the same
 * sql through CatvApplication.DB for its children. It then either loads them into the next level
 * or, when there are none or the last level is reached, reports the chosen rows to the
 * SelectedListener. mTabIndex is the shared cursor: after a level loads it points one past that
 * level, so clicks act on mTabIndex - 1.
 */
package com.bralavio.sanwang.widget.bottom;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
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
    /**
     * Marks a level or adapter with no chosen row.
     */
    public static final int INDEX_INVALID = -1;

    /**
     * Static, so getView returns the layout of whichever ESSelector was constructed last; a new
     * instance replaces it.
     */
    private static View mView;

    private View mIndicator;
    private TextView[] mTabs;

    private ListView mListView;
    private ProgressBar mProgressBar;

    /**
     * Chosen row per level; entries start at 0 from array defaults and become INDEX_INVALID when a
     * click above them resets deeper levels.
     */
    private int[] mSelectedIndex;

    private DataProvider mDataProvider;
    /**
     * One DataTable per level, each shared with its adapter, so contents are replaced in place
     * with clear and addAll rather than by swapping the table object.
     */
    private List<DataTable> mAllDatas = new ArrayList<>();
    private SelectorAdapter[] mAdapters;

    private SelectedListener mListener;

    private final Context mContext;

    /**
     * Before the first load this is 0; afterwards it is one past the level whose rows are showing,
     * capped at mDeep.
     */
    private int mTabIndex = 0;

    private int mDeep = 0;


    private LinearLayout mTabLayout;

    private String sql;

    private String displayName;

    private String parentName;

    private String bindName;

    private ArrayList<DataCollection> result;

    public ESSelector(Context context, String sql, String displayName, String bindName, String pName, int deep) {
        mContext = context;
        this.sql = sql;
        this.displayName = displayName;
        this.bindName = bindName;
        this.parentName = pName;
        // Every level starts with an empty table so lookups by level index stay in range.
        mAllDatas = new ArrayList<>(deep);
        mSelectedIndex = new int[deep];
        this.mDeep = deep;
        for (int i = 0; i < deep; i++) {
            mAllDatas.add(new DataTable());
        }
        initAdapters();
        initViews();
    }

    private void initAdapters() {
        mAdapters = new SelectorAdapter[mAllDatas.size()];
        for (int i = 0; i < mDeep; i++) {
            mAdapters[i] = new SelectorAdapter(mAllDatas.get(i));
        }
    }


    private void initViews() {
        // Inflated without a parent; BottomDialog attaches it with setContentView.
        mView = LayoutInflater.from(mContext).inflate(R.layout.data_selector, null);
        mProgressBar = (ProgressBar) mView.findViewById(R.id.progressBar);
        mListView = (ListView) mView.findViewById(R.id.listView);
        mIndicator = mView.findViewById(R.id.indicator);
        mTabLayout = (LinearLayout) mView.findViewById(R.id.layout_tab);
        mTabs = new TextView[mAllDatas.size()];

        for (int i = 0; i < mAllDatas.size(); i++) {
            final int finalI = i;

            TextView textView = (TextView) LayoutInflater.from(mContext).inflate(R.layout.simple_text_view, mTabLayout, false);
            mTabLayout.addView(textView);
            // Clicking a tab reopens that level: mTabIndex becomes finalI + 1 so the next row
            // click updates this level, and the list scrolls to the row chosen there, if any.
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mTabIndex = finalI + 1;
                    mListView.setAdapter(mAdapters[finalI]);
                    if (mSelectedIndex[finalI] != INDEX_INVALID) {
                        mListView.setSelection(mSelectedIndex[finalI]);
                    }

                    updateTabsVisibility(mTabIndex - 1);
                    updateIndicator(mTabIndex - 1);
                }
            });
            mTabs[i] = textView;
        }
        mListView.setOnItemClickListener(this);
        // mTabIndex is still 0 here, so the indicator starts under the first tab.
        updateIndicator(mTabIndex);
    }

    /**
     * Hides tabs whose level has no rows and disables only the tab at enabledIndex, so the active
     * tab can't be clicked again.
     */
    private void updateTabsVisibility(int enabledIndex) {
        for (int i = 0; i < mTabs.length; i++) {
            TextView tab = mTabs[i];
            tab.setVisibility(mAllDatas.get(i).size() != 0 ? View.VISIBLE : View.GONE);
            tab.setEnabled(enabledIndex != i);
        }
    }

    private void updateIndicator(final int tabIndex) {
        // Posted so the animation runs after the view is laid out, when the tab's position and
        // measured width are known.
        mView.post(new Runnable() {
            @Override
            public void run() {
                buildIndicatorAnimatorTowards(mTabs[tabIndex]).start();
            }
        });
    }

    private AnimatorSet buildIndicatorAnimatorTowards(TextView tab) {
        // Moves and resizes the indicator together; width goes through layout params on each frame
        // because it is an int layout size, not a float property.
        ObjectAnimator moveAnimator = ObjectAnimator.ofFloat(mIndicator, "X", mIndicator.getX(), tab.getX());
        final ViewGroup.LayoutParams params = mIndicator.getLayoutParams();
        ValueAnimator widthAnimator = ValueAnimator.ofInt(params.width, tab.getMeasuredWidth());
        widthAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                params.width = (Integer) valueAnimator.getAnimatedValue();
                mIndicator.setLayoutParams(params);
            }
        });

        AnimatorSet set = new AnimatorSet();
        set.setInterpolator(new FastOutSlowInInterpolator());
        set.playTogether(moveAnimator, widthAnimator);
        return set;
    }

    public static View getView() {
        return mView;
    }


    public void setDataProvider(DataProvider provider) {
        mDataProvider = provider;
        // Loads level 0 at once: with mTabIndex at 0, the provider's data fills the first tab.
        getNextData("", new DataTable());
    }

    private void getNextData(String parent, DataTable parentTable) {
        if (mDataProvider == null) {
            return;
        }
        mProgressBar.setVisibility(View.VISIBLE);
        // send writes into the level at mTabIndex as read when it runs, then advances mTabIndex.
        mDataProvider.provideData(mTabIndex, parent, parentTable, new DataProvider.DataReceiver() {
            @Override
            public void send(DataTable table) {
                // An empty result leaves the level's old rows and the list's adapter as they are,
                // except on the last level, which is emptied and shown.
                if (table.size() > 0) {
                    mAllDatas.get(mTabIndex).clear();
                    mAllDatas.get(mTabIndex).addAll(table);
                    mAdapters[mTabIndex].notifyDataSetChanged();
                    mListView.setAdapter(mAdapters[mTabIndex]);
                } else {
                    if ((mTabIndex + 1) == mDeep) {
                        mAllDatas.get(mTabIndex).clear();
                        mAllDatas.get(mTabIndex).addAll(table);
                        mAdapters[mTabIndex].notifyDataSetChanged();
                        mListView.setAdapter(mAdapters[mTabIndex]);
                    }
                }
                updateTabsVisibility(mTabIndex);
                updateProgressVisibility();
                updateIndicator(mTabIndex);
                // Example with mDeep 3: loading level 1 moves mTabIndex from 1 to 2, and loading
                // level 2 moves it to 3, where it stays.
                mTabIndex = (mTabIndex + 1) >= mDeep ? mDeep : mTabIndex + 1;
            }
        });
    }

    private void updateProgressVisibility() {
        ListAdapter adapter = mListView.getAdapter();
        int count = adapter.getCount();
        // The spinner stays visible while the list on screen is empty, for example when a level
        // returned no rows.
        mProgressBar.setVisibility(count > 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
        // mTabIndex - 1 is the level on screen, since loading a level advanced mTabIndex past it.
        mSelectedIndex[mTabIndex - 1] = index;
        DataCollection collection = mAllDatas.get(mTabIndex - 1).get(index);
        mTabs[mTabIndex - 1].setText(collection.get(displayName).getStringValue().toString());
        // Each level below the clicked one goes back to the prompt text, with its rows cleared and
        // its selection set to INDEX_INVALID, so stale children never show under a new parent.
        for (int j = mTabIndex; j < mAllDatas.size(); j++) {
            mTabs[j].setText("请选择");
            mAllDatas.get(j).clear();
            mAdapters[j].setSelectedIndex(INDEX_INVALID);
            mAdapters[j].notifyDataSetChanged();
            mSelectedIndex[j] = INDEX_INVALID;
        }
        mAdapters[mTabIndex - 1].setSelectedIndex(index);
        mAdapters[mTabIndex - 1].notifyDataSetChanged();
        // Children come from rerunning the same sql with the clicked row's bindName value bound as
        // parentName.
        String parentValue = collection.get(bindName).getStringValue().toString();
        DataCollection col = new DataCollection();
        col.add(new Data(parentName, parentValue));
        DataTable child=CatvApplication.DB.executeTable(sql,col);
        // A row on the last tab ends the selection, as there is no tab left for its children.
        if (child != null && child.size()>0 && mTabIndex < mDeep) {
            updateTabsVisibility(mTabIndex - 1);
            updateIndicator(mTabIndex);
            getNextData(parentValue,child);
        } else {
            callbackInternal();
        }

    }

    private void callbackInternal() {
        if (mListener != null) {
            // One entry per level up to and including the one just clicked, null where a level has
            // no chosen row; a click on level 1 that ends the selection yields two entries.
            int min = mTabIndex;
            // The same list is cleared and refilled each time, so a reference kept from an earlier
            // callback or from getResult changes too.
            if(result==null){
                this.result=new ArrayList<>(mAllDatas.size());
            }
            this.result.clear();
            for (int i = 0; i < min; i++) {
                DataCollection collection = (mAllDatas.get(i) == null || mSelectedIndex[i] == INDEX_INVALID) ? null : mAllDatas.get(i).get(mSelectedIndex[i]);
                this.result.add(collection);
            }
            mListener.onSelected(this.result);
        }
    }

    /**
     * Null until a selection has ended while a listener was set.
     */
    public ArrayList<DataCollection> getResult(){
        return this.result;
    }

    public SelectedListener getListener() {
        return mListener;
    }

    public void setListener(SelectedListener mListener) {
        this.mListener = mListener;
    }


}
