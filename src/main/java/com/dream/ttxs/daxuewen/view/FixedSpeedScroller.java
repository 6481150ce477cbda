package com.dream.ttxs.daxuewen.view;

import android.content.Context;
import android.widget.Scroller;

/**
 * 固定滑动时间的 Scroller，通过反射替换 ViewPager 的 mScroller 来控制翻页速度
 */
public class FixedSpeedScroller extends Scroller {

	/**
	 * Duration in milliseconds of every scroll, whatever duration the ViewPager asks for.
	 */
	private int mDuration = 1500;

	public FixedSpeedScroller(Context context) {
		super(context);
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy, int duration) {
		// The duration the ViewPager asks for is dropped. Every page turn takes mDuration, so the
		// pager's own speed rules no longer apply.
		super.startScroll(startX, startY, dx, dy, mDuration);
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy) {
		super.startScroll(startX, startY, dx, dy, mDuration);
	}

	/**
	 * Sets the duration, in milliseconds, used by the next and later scrolls.
	 */
	public void setmDuration(int time) {
		// A scroll already running keeps the duration it started with.
		mDuration = time;
	}
}
