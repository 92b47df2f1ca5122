/*
 * Static view helpers for enabling a view with a matching text color, fading views in or out with
 * a visibility change at the end, bulk visibility, lookups that bind a listener or text, dp to px
 * conversion, and colors with alpha. dpToPx and getScreenWidth share lazily filled static caches
 * read from the system display metrics.
 */
package com.evrovan.framework.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

import com.evrovan.dictation.R;

public class ViewUtils {

	/**
	 * 设置控件可用状态及对应的文字颜色
	 */
	public static void setEnabledState(boolean b, View view) {
		// Only TextViews get the enabled or disabled text color; every view gets its enabled flag.
		if (view instanceof TextView) {
			if (b) {
				((TextView) view).setTextColor(ResourceUtil.getColorStateList(R.color.tab_txt_bg));
			} else {
				((TextView) view).setTextColor(ResourceUtil.getColor(R.color.tab_text_disable));
			}
		}
		if (!b) {
			view.setEnabled(false);
		} else {
			view.setEnabled(true);
		}
	}
	
	public static void fadeVisibilityDelayed(final View view, final long duration,
			final boolean fade, long delayInMillis) {
		view.postDelayed(new Runnable() {
			@Override
			public void run() {
				fadeVisibility(view, duration, fade);
			}
		}, delayInMillis);
	}

	public static void fadeVisibility(final View view, final long duration, final boolean fade) {
		if (view == null) {
			return;
		}

		view.clearAnimation();
		
		AlphaAnimation alpha = new AlphaAnimation(fade ? 1 : 0.00001f, fade ? 0.00001f : 1);
		// A zero or negative duration falls back to 200 ms.
		alpha.setDuration(duration <= 0 ? 200 : duration);
		// Without fill-after the view returns to full alpha when the animation ends, so the end
		// listener must set GONE to keep a faded-out view hidden.
		alpha.setFillAfter(false);
		alpha.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				view.setVisibility(fade ? View.GONE : View.VISIBLE);
			}

		});
		// A fade-in must make the view visible first, otherwise the animation would run on a
		// hidden view.
		if (!fade) {
			view.setVisibility(View.VISIBLE);
		}
		view.startAnimation(alpha);
	}

	public static void setVisibilityAll(View[] views, int visible) {
		for (View view : views) {
			if (view != null)
				view.setVisibility(visible);
		}
	}

	public static View findClickableView(View parent,
			int id, View.OnClickListener clickListener) {
		View layout = parent.findViewById(id);
		layout.setOnClickListener(clickListener);
		return layout;
	}

	public static TextView findTextViewAndSetText(View v, int vid, String text) {
		TextView tv = (TextView) v.findViewById(vid);
		tv.setText(text);
		return tv;
	}
	
	/**
	 * Zero means not yet read; the first dpToPx or getScreenWidth call fills these, and later
	 * calls never refresh them.
	 */
	private static float density = 0;
	private static int screenWidth = 0;
	
	public static final int dpToPx(float dp) {
		if (density == 0)
			density = Resources.getSystem().getDisplayMetrics().density;
		// Adding 0.5 rounds to nearest: 1 dp at density 2.625 gives 3.125, so 3 px.
		return (int) (dp * density + 0.5f);
	}
	
	/**
	 * 浮点型dp转int的px
	 */
	public static int dipToPxInContext(Context context, float dpValue) {
		// Truncates instead of rounding and uses the given context's metrics: 1 dp at density
		// 2.625 gives 2 px here but 3 from dpToPx.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue,
				context.getResources().getDisplayMetrics());
	}
	
	public static final int getScreenWidth() {
		if (screenWidth == 0)
			screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
		return screenWidth;
	}
	
	public static int colorWithAlpha(String color, float alpha) {
		// Expects "#RRGGBB"; alpha from 0 to 1 becomes two hex digits put in front, so ("#FF0000",
		// 0.5) gives 127 and "#7fff0000".
		int argbValue = (int) (alpha * 255);
		return parseColor(String.format("#%02x%s", argbValue, color.substring(1)));
	}
	
	public static int parseColor(String color) {
		return Color.parseColor(color);
	}
}
