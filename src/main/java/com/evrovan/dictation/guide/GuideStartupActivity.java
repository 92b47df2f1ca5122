/*
 * Runs a full-screen guide made of a ViewPager with four GuideStartupPage fragments, built from
 * four parallel arrays indexed by page position. Each page has a dot view whose alpha cross-fades
 * with the neighbouring dot as the user swipes. A RIGHT over-scroll marks the guide as shown,
 * finishes the activity and plays a slide-out animation, while Back is ignored. The adapter
 * preloads the neighbouring pages' images into BitmapCache so that adjacent pages can be served
 * from the cache.
 */
package com.evrovan.dictation.guide;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;

import com.evrovan.dictation.R;
import com.evrovan.dictation.util.AppSettings;
import com.evrovan.dictation.util.BitmapCache;
import com.evrovan.dictation.widget.OverScrollViewPager;
import com.evrovan.framework.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class GuideStartupActivity extends FragmentActivity {

    /**
     * imageResources, imageRatios, textResources and imageMargins are read at the same index, so
     * all four must keep the same length. getCount takes the page count from imageResources alone.
     */
    private int[] imageResources = {
            R.drawable.splash_1_img,
            R.drawable.splash_2_img,
            R.drawable.splash_3_img,
            R.drawable.splash_4_img,
    };

    /**
     * Width-to-height ratio for each image. The page sets the image height to screen width divided
     * by this ratio.
     */
    private float[] imageRatios = {
            1.0465117f, 1.0009267f, 0.74023306f, 0.8294931f
    };

    private int[] textResources = {
            R.drawable.splash_1_text,
            R.drawable.splash_2_text,
            R.drawable.splash_3_text,
            R.drawable.splash_4_text
    };
    
    /**
     * Top margin passed to each page. The last two pages get none.
     */
    private int[] imageMargins = {
            ViewUtils.dpToPx(55),
            ViewUtils.dpToPx(47),
            0,
            0
    };

    private OverScrollViewPager viewPager;
    private PagerAdapter adapter;
    /**
     * One dot view per page, in page order, filled by initDots.
     */
    private List<View> dots;

	public class GuideAdaptor extends FragmentPagerAdapter {

		public GuideAdaptor(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int pos) {
        	// Preloads the previous and next images. The bounds checks keep pos-1 and pos+1 inside
        	// the array: pos 0 preloads only index 1, and pos 3 preloads only index 2.
        	if (pos > 0) {
        		BitmapCache.getInstance().preload(imageResources[pos - 1]);
        	}
        	if (pos < imageResources.length - 1) {
        		BitmapCache.getInstance().preload(imageResources[pos + 1]);
        	}
            return GuideStartupPage.newInstance(
                imageResources[pos],
                textResources[pos],
                imageRatios[pos],
                imageMargins[pos]);
        }

        @Override
        public int getCount() {
            return imageResources.length;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_guide_startup_layout);
        initViews();
        // updateDots reads dots, so this list must be filled before the first scroll callback
        // arrives.
        initDots();
    }

    private void initViews() {
        viewPager = (OverScrollViewPager) findViewById(R.id.viewPager);
        viewPager.addOnPageOverScrollListener(new OverScrollViewPager.OnPageOverScrollListener() {
            @Override
            public void onOverScroll(OverScrollViewPager.Direction direction) {
                // Only the RIGHT direction ends the guide. Any other direction is ignored.
                if (direction == OverScrollViewPager.Direction.RIGHT) {
                	AppSettings.setGuideStartupPoped();
                	GuideStartupActivity.this.finish();
                	GuideStartupActivity.this.overridePendingTransition(0, R.anim.slide_left_out);
                }
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int pos, float posOffset, int posOffsetPixels) {
                updateDots(pos, posOffsetPixels);
            }

            @Override
            public void onPageSelected(int pos) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        adapter = new GuideAdaptor(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
    }

    private void initDots() {
        if (dots == null) {
            dots = new ArrayList<View>();
            dots.add(findViewById(R.id.dot1));
            dots.add(findViewById(R.id.dot2));
            dots.add(findViewById(R.id.dot3));
            dots.add(findViewById(R.id.dot4));
        }
    }

    /**
     * Fades the current dot out and the neighbour in by the swiped fraction. For example, a 1080px
     * pager with posOffsetPixels 270 gives a ratio of 0.25, so dot pos gets alpha 0.75 and dot
     * pos+1 gets 0.25 and is made visible. At offset 0 the neighbour chosen is pos-1, which gets
     * alpha 0.
     */
    private void updateDots(int pos, float posOffsetPixels) {
        float ratio = Math.abs(posOffsetPixels / viewPager.getMeasuredWidth());
        if (pos >= 0 && pos < dots.size()) {
            dots.get(pos).setAlpha(1.0f - ratio);
        }
        int nextPos = posOffsetPixels > 0 ? pos + 1 : pos - 1;
        // nextPos can be -1 or dots.size(), so both ends are checked.
        if (nextPos >= 0 && nextPos < dots.size()) {
            dots.get(nextPos).setAlpha(ratio);
            dots.get(nextPos).setVisibility(View.VISIBLE);
        }
    }

    /**
     * The event is consumed without calling super, so Back cannot dismiss the guide.
     */
    @Override
    public void onBackPressed() {
        // do nothing
    }

}
