/*
 * Hosts two face-to-face friend-finding pages, a radar page at position 0 and a number page at
 * position 1, in a ViewPager. A sliding indicator sits under the two tab labels. Selecting a page
 * sets the radar fragment's isExit flag and starts or stops its animation; scrolling moves the
 * indicator by a fraction of targetMargin; tapping a label switches the page. Back, from the
 * button or the key, calls backKey on the radar fragment, hides the keyboard and finishes.
 * Activity results are passed on to both fragments.
 */
package com.id10000.ui.findfriend;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.id10000.R;
import com.id10000.frame.common.StringUtils;
import com.id10000.frame.common.UIUtil;
import com.id10000.frame.ui.FaceRadarView;

public class FindFriendFacToFaceActivity extends FragmentActivity {

    private ViewPager vpPager;
    private FrameLayout flIndicator;
    private TextView tvIndicator;
    private TextView tvRadar;
    private TextView tvNumber;
    /**
     * Created once and returned by getItem; instantiateItem swaps in the fragments the pager
     * actually attaches, so the result forwarding always reaches the shown instances.
     */
    private FriendRadarFragment radarFragment = new FriendRadarFragment();
    private FriendNumberFragment numberFragment = new FriendNumberFragment();

    /**
     * targetMargin is the indicator's left margin when the indicator sits under the second label.
     * It is 0 until the posted measurement in initData runs.
     */
    private int targetMargin;
    /**
     * currentIndex records the last position passed to getItem, which the pager calls when it
     * creates a page's fragment; onTouchEvent hides the keyboard when it is 1.
     */
    private int currentIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_findfriendfacetoface);
        UIUtil.updateTranslucentStateResource(this, R.drawable.lock_status);
        this.getWindow().setBackgroundDrawable(null);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // backKey runs before finish so the radar fragment can react while the activity is
                // still alive.
                radarFragment.backKey();
                hideKeybord();
                finish();
            }
        });
        initView();
        initData();
        initControl();
    }

    @Override
    public void onBackPressed() {
        radarFragment.backKey();
        hideKeybord();
        finish();
    }

    private void initView() {
        flIndicator = (FrameLayout) findViewById(R.id.fl_indicator);
        tvIndicator = (TextView) flIndicator.findViewById(R.id.tv_indicator);
        tvRadar = (TextView) findViewById(R.id.tv_radar);
        tvNumber = (TextView) findViewById(R.id.tv_number);
        vpPager = (ViewPager) findViewById(R.id.vp_pager);
    }

    private void initData() {
        // The Runnable runs after layout, so getWidth returns measured widths instead of 0.
        flIndicator.post(new Runnable() {

            @Override
            public void run() {
                // Example: a 400 px frame and a 200 px indicator give a targetMargin of 199.
                targetMargin = flIndicator.getWidth() - tvIndicator.getWidth() - 1;
            }
        });
    }

    private void initControl() {
        vpPager.setAdapter(new VPAdapter(getSupportFragmentManager()));
        vpPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // fr_radar is null until the radar fragment has built its view, so both branches
                // check for null before touching the animation.
                final FaceRadarView fr_radar = radarFragment.fr_radar;
                if (position == 0) {
                    radarFragment.isExit = false;
                    if (fr_radar != null) {
                        fr_radar.startAnimation();
                    }
                } else {
                    radarFragment.isExit = true;
                    if (fr_radar != null) {
                        fr_radar.stopAnimation();
                    }
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // With two pages, position is 0 while the pager is between the two pages, and
                // positionOffset from 0 to 1 moves the margin from 0 to targetMargin. Example: an
                // offset of 0.5 with a targetMargin of 199 gives 99.
                if (position == VPAdapter.BY_RADAR) {
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tvIndicator.getLayoutParams();
                    lp.leftMargin = (int) (targetMargin * positionOffset);
                    tvIndicator.requestLayout();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        tvRadar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                vpPager.setCurrentItem(0, true);
            }
        });
        tvNumber.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                vpPager.setCurrentItem(1, true);
            }
        });
        // This selects the radar page when the activity starts.
        tvRadar.performClick();
    }

    private class VPAdapter extends FragmentPagerAdapter {

        public static final int BY_RADAR = 0;

        public VPAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            currentIndex = position;
            switch (position) {
                case BY_RADAR:
                    return radarFragment;
                case 1:
                default:
                    return numberFragment;
            }
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // super.instantiateItem can return a fragment that the FragmentManager already holds
            // for this position, for example after re-creation, in which case getItem is not
            // called.
            Fragment f = (Fragment) super.instantiateItem(container, position);
            if (position == BY_RADAR) {
                radarFragment = (FriendRadarFragment) f;
            } else {
                numberFragment = (FriendNumberFragment) f;
            }
            return f;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both fragments receive every result, whatever its request code.
        if (radarFragment != null) {
            radarFragment.onActivityResult(requestCode, resultCode, data);
        }
        if (numberFragment != null) {
            numberFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only touches that no child view consumed reach here, so taps on empty space hide the
        // keyboard while currentIndex is 1.
        if (currentIndex == 1){
            hideKeybord();
        }
        return super.onTouchEvent(event);
    }

    private void hideKeybord() {
        StringUtils.hideSystemKeyBoard(this);
    }
}
