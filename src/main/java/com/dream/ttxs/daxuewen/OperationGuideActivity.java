/*
 * Shows a three-page intro of drawable images in a ViewPager, with a row of indicator dots and a
 * start button on the last page. onCreate reads the from extra, builds the pager, swaps in a
 * FixedSpeedScroller by reflection and lays out one dot per page. GuidePageChangeListener tracks
 * the selected page and moves the highlighted dot. The start button opens MainActivity and clears
 * the first-start preference only when from is 0, then finishes. myHandler can also page forward
 * on a timer and open MainActivity after the last page.
 */
package com.dream.ttxs.daxuewen;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dream.ttxs.daxuewen.utils.LogUtils;
import com.dream.ttxs.daxuewen.utils.SharedPreferencesSettings;
import com.dream.ttxs.daxuewen.view.FixedSpeedScroller;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * 操作指南
 *
 */
public class OperationGuideActivity extends BaseActivity implements View.OnClickListener{

	private ViewPager viewPager;
	private GuideAdapter adapter;
	private Bitmap bitmap;
	private LinearLayout mLayoutPoint;
	private ProgressDialog mProgressDialog;
	private FixedSpeedScroller mScroller;

	/**
	 * One page per drawable id; the list size sets the page count, the number of dots and which
	 * page gets the start button.
	 */
	private ArrayList<Integer> mListGuide = new ArrayList<Integer>(Arrays.asList(R.drawable.intro_01, R.drawable.intro_02, R.drawable.intro_03));
	/**
	 * Index of the shown page, written by the page listener and by SHOW_NEXT; the dot at this
	 * index is the highlighted one.
	 */
	private int currentViewPosition = 0;
	/**
	 * Delay in milliseconds between timed SHOW_NEXT steps, and before START_MAIN_ACTIVITY.
	 */
	private int PAGE_DURATION = 5000;

	/**
	 * 更新界面
	 */
	private static final int REFRESH_VIEW = 0x0001;
	/**
	 * 显示进度条
	 */
	private static final int SHOW_PROGRESS_DIALOG = 0x0002;
	/**
	 * 取消进度条
	 */
	private static final int DISMISS_PROGRESS_DIALOG = 0x0003;
	/**
	 * 显示下一页
	 */
	private static final int SHOW_NEXT = 0x0004;

	/**
	 * 启动主页面
	 */
	private static final int START_MAIN_ACTIVITY = 0x0005;
	private SharedPreferencesSettings preferencesSettings;
	public static String INTENT_KEY_FROM = "from";
	/**
	 * Stays 0 unless the launching intent supplies another value under INTENT_KEY_FROM.
	 */
	private int from = 0;

	private Handler myHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				switch(msg.what){
				case REFRESH_VIEW:

					if(adapter != null){
						adapter.notifyDataSetChanged();
					}else {
						adapter = new GuideAdapter();
						viewPager.setAdapter(adapter);
					}

					break;

				case SHOW_PROGRESS_DIALOG:
					if(mProgressDialog != null){
						if(mProgressDialog.isShowing()){
							mProgressDialog.dismiss();
						}
						mProgressDialog = null;
					}
					mProgressDialog = new ProgressDialog(OperationGuideActivity.this);
					mProgressDialog.setIndeterminate(true);
					mProgressDialog.setCancelable(false);
					mProgressDialog.setMessage((String) msg.obj);
					mProgressDialog.show();
					mProgressDialog.getWindow().setGravity(Gravity.CENTER);
					break;

				case DISMISS_PROGRESS_DIALOG:
					if(mProgressDialog != null && mProgressDialog.isShowing()){
						mProgressDialog.dismiss();
					}
					break;

				// Advances one page and re-posts itself after PAGE_DURATION. With three pages
				// starting at 0, it moves from 0 to 1, then from 1 to 2. Next the index 3 is not
				// below 3, so no move happens and START_MAIN_ACTIVITY follows after another
				// PAGE_DURATION.
				case SHOW_NEXT:
					try {
						if (viewPager != null) {
							currentViewPosition = currentViewPosition + 1;
							if (currentViewPosition < mListGuide.size()) {
								viewPager.setCurrentItem(currentViewPosition, true);
								if (mScroller != null) {
									mScroller.setmDuration(2000);
								}
								sendEmptyMessageDelayed(SHOW_NEXT, PAGE_DURATION);
							} else {
								sendEmptyMessageDelayed(START_MAIN_ACTIVITY, PAGE_DURATION);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				// Opens MainActivity and finishes without checking from and without writing the
				// first-start preference, unlike the start button.
				case START_MAIN_ACTIVITY:
					Intent intent = new Intent();
					intent.setClass(OperationGuideActivity.this, MainActivity.class);
					startActivity(intent);
					finish();
					break;
				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.operation_guide_acitvity);

		try {
			from = getIntent().getIntExtra(INTENT_KEY_FROM, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}

		initViews();
		// The dots built in initViews are hidden at once, though the page listener still keeps
		// their highlight current.
		mLayoutPoint.setVisibility(View.INVISIBLE);
		preferencesSettings = new SharedPreferencesSettings(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void initViews() {
		viewPager = (ViewPager)findViewById(R.id.viewpage_guide);
		mLayoutPoint = (LinearLayout)findViewById(R.id.linearylayout_point);
		adapter = new GuideAdapter();
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(new GuidePageChangeListener());
		// With currentViewPosition at 0 this passes -1, which ViewPager clamps to the first page.
		viewPager.setCurrentItem(currentViewPosition-1);

		/**
		 * 设置ViewPage的滑动速度
		 */
		try {
			// Replaces ViewPager's private mScroller field with a FixedSpeedScroller so page
			// scroll timing can be set. If the field is not found, the error is logged and
			// mScroller stays null, which SHOW_NEXT checks for.
			Field mField = ViewPager.class.getDeclaredField("mScroller");
			mField.setAccessible(true);
			mScroller = new FixedSpeedScroller(this);
			mField.set(viewPager, mScroller);
		} catch (Exception e) {
			e.printStackTrace();
		}

		mLayoutPoint.removeAllViews();
		// One dot per page, all normal except the one at currentViewPosition, so the first dot
		// starts highlighted.
		for (int i = 0; i < mListGuide.size(); i++) {
			ImageView imageView = new ImageView(this);

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.WRAP_CONTENT,
			LinearLayout.LayoutParams.WRAP_CONTENT);
			params.leftMargin = 5;
			params.rightMargin = 5;
			if (i != currentViewPosition) {
				imageView.setBackgroundResource(R.drawable.point_normal);
			} else {
				imageView.setBackgroundResource(R.drawable.point_press);
			}

			mLayoutPoint.addView(imageView, params);
		}
	}

	@Override
	public void onClick(View v) {
		try {
			switch(v.getId()){

			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private class GuideAdapter extends PagerAdapter{

		@Override
		public int getCount() {
			return mListGuide == null ? 0 : mListGuide.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns the page view itself as its key, so an identity comparison
			// is enough.
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
			((ViewPager) arg0).removeView((View) arg2);
		}

        @Override  
        public Object instantiateItem(View container, int position) {
			LogUtils.logDebug("*****pager adapter instantiateItem->" + position);
			try {
				LayoutInflater inflater = (LayoutInflater)OperationGuideActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View view = inflater.inflate(R.layout.list_item_operation_guide, null);
				
				HolderView holderView = new HolderView();
				holderView.mTextViewGuide = (TextView)view.findViewById(R.id.textview_item_guide);
				holderView.mImageViewGuide = (ImageView)view.findViewById(R.id.imageview_item_guide);
				holderView.mButtonStart = (Button)view.findViewById(R.id.button_item_start);

				// Only the last page shows the start button, for example position 2 of three; the
				// others keep it invisible, which still reserves its space in the layout.
				if(position == mListGuide.size()-1){
					holderView.mButtonStart.setVisibility(View.VISIBLE);
				}else{
					holderView.mButtonStart.setVisibility(View.INVISIBLE);
				}
				
				holderView.mImageViewGuide.setBackgroundResource(mListGuide.get(position));

				holderView.mTextViewGuide.setText("");

				holderView.mButtonStart.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						try {
							// With from 0 the button opens MainActivity and records that the first
							// start is done; any other value only closes this screen.
							if(from == 0){
								Intent intent = new Intent();
								intent.setClass(OperationGuideActivity.this, MainActivity.class);
								OperationGuideActivity.this.startActivity(intent);
								preferencesSettings.setPreferenceValue(SharedPreferencesSettings.KEY_IS_FIRST_START, false);
							}
							OperationGuideActivity.this.finish();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				((ViewPager) container).addView(view);  
				return view;
			} catch (Exception e) {
				e.printStackTrace();
			}

            // Reached when building the page throws; nothing was added to the container.
            return null;  
        }
		
		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
			
		}

		@Override
		public Parcelable saveState() {
			// No adapter state is saved, and restoreState ignores whatever it receives.
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
			
		}

		@Override
		public void finishUpdate(View arg0) {
			
		}
		
	}

	private class HolderView{
		private TextView mTextViewGuide;
		private ImageView mImageViewGuide;
		private Button mButtonStart;
	}

	private class GuidePageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageSelected(int index) {
			try {
				currentViewPosition = index;
				// All dots are reset before the selected one is highlighted; getChildAt relies on
				// the dot count matching the page count, as initViews builds them.
				for (int i = 0; i < mLayoutPoint.getChildCount(); i++) {
					mLayoutPoint.getChildAt(i).setBackgroundResource(
							R.drawable.point_normal);
				}
				mLayoutPoint.getChildAt(currentViewPosition).setBackgroundResource(R.drawable.point_press);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	}
	
	/**
	 * Shows a loading dialog and refills mListGuide with the same three drawables from this
	 * thread. It then asks the handler to refresh the pager and dismiss the dialog, in that order.
	 */
	private class GetGuideThread extends Thread{
		@Override
		public void run() {
			super.run();
			
			Message msg = new Message();
			msg.what = SHOW_PROGRESS_DIALOG;
			msg.obj = "数据加载中...";
			myHandler.sendMessage(msg);

			try {
				mListGuide.clear();
				mListGuide.add(R.drawable.intro_01);
				mListGuide.add(R.drawable.intro_02);
				mListGuide.add(R.drawable.intro_03);
			} catch (Exception e) {
				e.printStackTrace();
			}

			myHandler.sendEmptyMessage(REFRESH_VIEW);

			myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
		}
	}
}
