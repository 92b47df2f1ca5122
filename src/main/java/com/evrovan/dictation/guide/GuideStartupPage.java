/*
 * Fragment for one guide page. newInstance packs the image and text resource ids, the image's
 * width-to-height ratio and a top margin into the arguments bundle. onCreateView reads them back,
 * sizes the main image to the screen width and loads both drawables through BitmapCache.
 */
package com.evrovan.dictation.guide;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.evrovan.dictation.R;
import com.evrovan.dictation.util.BitmapCache;
import com.evrovan.framework.sys.SystemHolder;

public class GuideStartupPage extends Fragment {

    /**
     * Screen width in pixels, read once per fragment instance. A value of 0 means it has not been
     * read yet.
     */
    private int cachedWidth = 0;

    /**
     * Values travel in the arguments bundle, so they are still available when the framework
     * recreates the fragment.
     */
    public static GuideStartupPage newInstance(int imageRes, int textRes, float imageRatio, int marginTop) {
        Bundle args = new Bundle();
        args.putInt("image_res1", imageRes);
        args.putInt("image_res2", textRes);
        args.putFloat("image_ratio1", imageRatio);
        args.putInt("image_margin", marginTop);
        GuideStartupPage page = new GuideStartupPage();
        page.setArguments(args);
        return page;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_guide_startup_pager, container, false);
        ImageView imgView1 = (ImageView) rootView.findViewById(R.id.image_1);
        ImageView imgView2 = (ImageView) rootView.findViewById(R.id.image_2);

        FrameLayout.LayoutParams layout = (FrameLayout.LayoutParams) imgView1.getLayoutParams();
        layout.topMargin = getArguments().getInt("image_margin");

        int width = getScreenWidth();
        float ratio  = getArguments().getFloat("image_ratio1");
        // Sizes the image to full screen width with height width/ratio. For example, a 1080px
        // screen with ratio 0.74023306 gives a height of 1459. If width or ratio is not positive,
        // the layout keeps its own size.
        if (width > 0 && ratio > 0) {
            layout.width = getScreenWidth();
            layout.height = (int)(getScreenWidth() / ratio);
        }

        // The margin and size were written into the existing params object. Setting it back
        // applies them to the view.
        imgView1.setLayoutParams(layout);

        BitmapCache.getInstance().loadImage(imgView1, getArguments().getInt("image_res1"));
        BitmapCache.getInstance().loadImage(imgView2, getArguments().getInt("image_res2"));

        return rootView;
    }

    private int getScreenWidth() {
        if (cachedWidth <= 0) {
            cachedWidth = ((WindowManager) SystemHolder.getInstance().getSystemService(Context.WINDOW_SERVICE))
                    .getDefaultDisplay().getWidth();
        }
        return cachedWidth;
    }

}
