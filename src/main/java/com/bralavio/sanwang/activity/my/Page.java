/*
 * Three-page first-run guide: the pages are inflated once into lists and shown by a ViewPager
 * through PageShowAdapter. Each page change checks the matching radio button and updates currIndex
 * through anmi. The start button on the third page opens Main_TabHost, records in Users that the
 * guide has run, and finishes this screen from a background thread after one second.
 */
package com.bralavio.sanwang.activity.my;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.RadioButton;

import com.raldato.annotation.BindView;
import com.raldato.annotation.SetContentView;
import com.raldato.base.activity.Activity;
import com.bralavio.sanwang.R;
import com.bralavio.sanwang.activity.home.Main_TabHost;
import com.bralavio.sanwang.itemData.Users;

import java.util.ArrayList;
import java.util.List;

@SetContentView(R.layout.guid_page)
public class Page extends Activity {
    @BindView(R.id.check1)
    private RadioButton check1;
    @BindView(R.id.check2)
    private RadioButton check2;
    @BindView(R.id.check3)
    private RadioButton check3;
    @BindView(R.id.viewpager)
    private ViewPager viewPager;
    private int currIndex = 0;
    private int screenW;
    private int offset;
    private Button btnStart;

    private float cursorStartx;
    private TranslateAnimation animation;
    private List<View> lists;
    private LayoutInflater layoutInflater;
    private int mCurrorWidth = 60;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setUINavigationBarVisibility(View.GONE);
        layoutInflater = LayoutInflater.from(this);
        lists = new ArrayList<View>();
        onCreatView();

    }

    public void onCreatView() {

        screenW = getActivityWidth(this);


        cursorStartx = 30;
        // Spacing between cursor positions: with a display 1080 pixels wide, offset is (1080 -
        // 100) / 4 = 245.
        offset = (screenW - 100) / 4;
        lists.add(layoutInflater.inflate(R.layout.guide_page1, null));
        lists.add(layoutInflater.inflate(R.layout.guide_page2, null));
        lists.add(layoutInflater.inflate(R.layout.guide_page3, null));
        // The start button sits in the third inflated page, so it is looked up in that view, not
        // in the activity layout.
        btnStart = (Button) lists.get(2).findViewById(R.id.btnStart);

        btnStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                pushViewController(Main_TabHost.class.getName(), false);
                Users.setIsRuned(Page.this, true);
                // The one-second sleep happens on a new thread, so the UI thread is not held while
                // Main_TabHost opens.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(1000);
                            Page.this.finish();
                        } catch (Exception ex) {
                        }
                    }
                }).start();


            }
        });


        viewPager.setAdapter(new PageShowAdapter(lists));

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                switch (position) {
                    case 0:
                        check1.setChecked(true);
                        break;
                    case 1:
                        check2.setChecked(true);
                        break;
                    case 2:
                        check3.setChecked(true);

                        break;


                }
                anmi(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }


    /**
     * Returns the full display width in pixels, taken from the resource display metrics.
     */
    public static int getActivityWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        float density = dm.density;
        return dm.widthPixels;
    }

    /**
     * Builds a 300 ms horizontal TranslateAnimation from the old position to the new one, held at
     * its end, then records posi as currIndex. Example with offset 245: going from page 0 to page
     * 2 gives x = 30 and y = 30 + 2 × 245 = 520.
     */
    public void anmi(int posi) {

        float x = cursorStartx + (currIndex * offset);
        float y = cursorStartx + (posi * offset);
        animation = new TranslateAnimation(x, y, 0, 0);
        animation.setFillAfter(true);
        animation.setDuration(300);
        currIndex = posi;

    }

    /**
     * Serves the fixed list of page views. Each view is its own key, so isViewFromObject is an
     * identity check, and instantiateItem and destroyItem only add that view to the container and
     * remove it again.
     */
    class PageShowAdapter extends PagerAdapter {
        private List<View> vs;

        public PageShowAdapter(List<View> vs) {
            this.vs = vs;

        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getCount() {
            return vs.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            container.addView(vs.get(position));

            return vs.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(vs.get(position));

        }

    }


}
