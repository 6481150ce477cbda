package com.dream.ttxs.daxuewen.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 展开全部行的 GridView，用在 ScrollView 之类可滚动的父布局里
 */
public class ExpandGridView extends GridView {

	public ExpandGridView(Context context) {
		super(context);
	}

	public ExpandGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ExpandGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Measures with an AT_MOST height so large that every row fits, so the grid takes the height
	 * of all its rows and leaves the scrolling to the parent. The size is shifted right by 2
	 * because the top two bits of a MeasureSpec hold the mode.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Integer.MAX_VALUE >> 2 is 536870911. That is below the largest MeasureSpec size of
		// 1073741823, so the size survives intact and the mode stays AT_MOST.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		// Only the height is opened up. The width spec passes through unchanged, so the column
		// layout still follows the parent.
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
