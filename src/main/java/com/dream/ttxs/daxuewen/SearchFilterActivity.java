/*
 * Search home screen: the user sets filters (subject, consultation type, school, major and a
 * two-way tab), and the search button passes them to a consultant list, while an auto-scrolling
 * advertisement pager runs above. onCreate binds views, wires clicks, then starts a worker thread
 * that fetches the ad list into mListAdTop. The thread touches no views; it posts codes to
 * myHandler, which shows and hides the progress dialog, rebuilds the pager and its dot row, and
 * schedules SHOW_NEXT to advance a page every PAGE_DURATION. Filter fields are written by onClick
 * (tabs) and onActivityResult (pickers) and read only when the search layout is clicked.
 */
package com.dream.ttxs.daxuewen;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.alibaba.fastjson.JSON;
import com.dream.ttxs.daxuewen.model.Advertisement;
import com.dream.ttxs.daxuewen.model.School;
import com.dream.ttxs.daxuewen.net.WrapperInterFace;
import com.dream.ttxs.daxuewen.utils.ImageLoadListenerUtils;
import com.dream.ttxs.daxuewen.utils.ImageLoadOptions;
import com.dream.ttxs.daxuewen.utils.LogUtils;
import com.dream.ttxs.daxuewen.wheel.ConsultTypePickerCustomActivity;
import com.dream.ttxs.daxuewen.wheel.GoodAtPickerCustomActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 考问首页 
 * 
 * */
public class SearchFilterActivity extends BaseActivity implements OnClickListener {

	/**
	 * ui handler<br>
	 * 界面处理类<br>
	 */
	private final static int REFRESH_VIEW = 1;
	/**
	 * Codes for myHandler's switch; the worker thread sends SHOW_PROGRESS_DIALOG,
	 * DISMISS_PROGRESS_DIALOG, SHOW_TOAST_MESSAGE and REFRESH_VIEW, and SHOW_NEXT is posted by the
	 * handler to itself.
	 */
	private final static int SHOW_PROGRESS_DIALOG = 2;
	private final static int DISMISS_PROGRESS_DIALOG = 3;
	private final static int SHOW_NEXT = 4;
	private final static int SHOW_TOAST_MESSAGE = 5;
	private final static int REFRESH_TOP_BAR = 10;

	/**
	 * These fields are null until ButterKnife.inject runs in onCreate, so nothing may touch them
	 * earlier.
	 */
	@InjectView(R.id.imageview_avatar)
	ImageView ivAvatar;
	@InjectView(R.id.textview_good_at)
	TextView tvGoodAt;
	@InjectView(R.id.textview_school_name)
	TextView tvSchoolName;
	@InjectView(R.id.imageview_tab_consultant_expert)
	ImageView ivTabConsultantExpert;
	@InjectView(R.id.imageview_tab_consultant_university)
	ImageView ivTabConsultantUniversity;
	@InjectView(R.id.textview_next)
	TextView tvNext;
	@InjectView(R.id.textview_consult_type)
	TextView tvConsultType;

	@InjectView(R.id.viewpage_guide)
	ViewPager viewPagerAd;
	@InjectView(R.id.linearylayout_point)
	LinearLayout llPoint;
	@InjectView(R.id.linearlayout_search)
	LinearLayout llSearch;
	@InjectView(R.id.textview_title)
	TextView tvTitle;
	@InjectView(R.id.textview_project)
	TextView tvProject;
	/** 两个tab所在layout **/
	@InjectView(R.id.linearlayout_tab)
	LinearLayout llTab;

	/** 等待进度条 **/
	private ProgressDialog mProgressDialog;

	/** 广告pager的adapter **/
	private TopADAdapter topADAdapter;
	/**学科id**/
	private String goodAtValue = "0";
	/**学科名称**/
	private String goodAtName = "全部";
	/**咨询类型(2:大学顾问 3:专家)**/
	private String userType = "0";
	/**咨询类型名称**/
	private String userTypeName = "全部";
	/**学校**/
	private String schoolName = "";
	/**专业**/
	private String projectName = "";

	/** 当前显示pager **/
	private int currentViewPosition = 0;
	/**
	 * Delay between auto-scroll steps: 10 * 1000 = 10000 ms, i.e. one page every ten seconds.
	 */
	private int PAGE_DURATION = 10 * 1000;

	/**
	 * Filled by the worker thread and read on the UI thread by the adapter, the dot builder and
	 * SHOW_NEXT; the adapter keeps this same list object rather than a copy.
	 */
	private List<Advertisement> mListAdTop = new ArrayList<Advertisement>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters: the layout must be set before inject can find views, and inject must run
		// before initViews dereferences them. The thread starts last so its messages reach a
		// screen whose views are already bound.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_filter_activity);
		ButterKnife.inject(this);
		initViews();

		new GetAdvisermentListThread().start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Runs on every return to the screen, so a photo changed or a login made elsewhere
			// shows up; with no user the current image is left as is.
			if (null != MyApplication.user) {
				String avatar = MyApplication.user.getPhoto();
				// An empty photo or the literal text "null" both count as missing and show the
				// bundled default avatar.
				if (TextUtils.isEmpty(avatar)
						|| "null".equalsIgnoreCase(avatar)) {
					ivAvatar.setImageResource(R.drawable.avatar);
				} else {
					ImageLoader.getInstance().displayImage(avatar, ivAvatar,
							ImageLoadOptions.getOptions(R.drawable.avatar),
							ImageLoadListenerUtils.getImageLoadingListener());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Routes nine views to this activity's onClick, which dispatches on the view id.
	 */
	private void initViews() {
		tvTitle.setText("考问");
		// The share button shows only an icon: its text is emptied and the drawable is placed on
		// its left.
		tvNext.setText("");

		ivAvatar.setOnClickListener(this);
		tvNext.setOnClickListener(this);
		tvNext.setCompoundDrawablesWithIntrinsicBounds(getResources()
				.getDrawable(R.drawable.share_icon), null, null, null);
		llSearch.setOnClickListener(this);
		ivTabConsultantUniversity.setOnClickListener(this);
		ivTabConsultantExpert.setOnClickListener(this);
		tvGoodAt.setOnClickListener(this);
		tvConsultType.setOnClickListener(this);
		tvSchoolName.setOnClickListener(this);
		tvProject.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		// The ads' auto-scroll reschedules itself, so it is stopped with the screen.
		myHandler.removeMessages(SHOW_NEXT);
		// The dialog is dismissed before super.onDestroy so it is not left attached to a finished
		// activity.
		if (null != mProgressDialog && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// Any exception in a branch is printed and swallowed, so a failed click does nothing
		// visible.
		try {
			switch (v.getId()) {
			case R.id.imageview_avatar:
				if (!Utils.isLogined(this)) {
					Utils.showLoginDialog(this);
					break;
				}else{
					((MainActivity) this.getParent()).menuClick();
				}
				break;
			case R.id.imageview_tab_consultant_university:
				// The tabs and the consultation-type picker both write userType, so whichever the
				// user touched last decides the value sent with the search.
				llTab.setBackgroundResource(R.drawable.search_filter_tab_left_on);
				userType = "2";
				break;
			case R.id.imageview_tab_consultant_expert:
				llTab.setBackgroundResource(R.drawable.search_filter_tab_right_on);
				userType = "3";
				break;
			case R.id.textview_next:
				((MainActivity) this.getParent()).openShareView();
				break;
			case R.id.textview_good_at:
				// 学科
				Intent intent = new Intent();
				intent.setClass(this, GoodAtPickerCustomActivity.class);
				intent.putExtra(GoodAtPickerCustomActivity.INTENT_KEY_ADD_ALL,
						true);
				// Request codes 1 to 4 here must match the cases in onActivityResult: 1 subject, 2
				// consultation type, 3 school, 4 major.
				startActivityForResult(intent, 1);
				break;
			case R.id.textview_consult_type:
				// 咨询类型
				Intent intent2 = new Intent();
				intent2.setClass(this, ConsultTypePickerCustomActivity.class);
				// The consultation-type picker is given the key constant declared on
				// GoodAtPickerCustomActivity, and its result is read with that class's key as
				// well.
				intent2.putExtra(
						GoodAtPickerCustomActivity.INTENT_KEY_ADD_ALL,
						true);
				startActivityForResult(intent2, 2);

				break;
			case R.id.textview_school_name:
				Intent intent3 = new Intent();
				intent3.setClass(this, SearchSchoolActivity.class);
				startActivityForResult(intent3, 3);

				break;
			case R.id.textview_project:
				Intent intent4 = new Intent();
				intent4.setClass(this, SearchProjectActivity.class);
				startActivityForResult(intent4, 4);

				break;
			case R.id.linearlayout_search:
				Intent intentSearch = new Intent();
				intentSearch.setClass(this, SearchConsultantListActivity.class);
				// Only the ids and names are sent: userType, goodAtValue, projectName and
				// schoolName. goodAtName and userTypeName exist only for the on-screen labels.
				intentSearch.putExtra(
						SearchConsultantListActivity.INTENT_KEY_USER_TYPE,
						userType);
				intentSearch.putExtra(
						SearchConsultantListActivity.INTENT_KEY_GOOD_AT_ID,
						goodAtValue);
				intentSearch.putExtra(
						SearchConsultantListActivity.INTENT_KEY_MAJOR,
						projectName);
				intentSearch.putExtra(
						SearchConsultantListActivity.INTENT_KEY_COLLEGE,
						schoolName);

				startActivity(intentSearch);
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			// Only RESULT_OK results are applied; a cancelled picker leaves every filter and label
			// unchanged.
			if (RESULT_OK == resultCode) {
				String content = null;
				switch (requestCode) {
				case 4:
					// 专业
					School school = (School) data
							.getSerializableExtra(SearchProjectActivity.INTENT_KEY_EXTRA);
					// Both school and major pickers return a School object, and only its name is
					// kept as the filter value.
					projectName = school.getName();
					tvProject.setText(projectName);
					break;
				case 1:
					// 学科
					content = data
							.getStringExtra(GoodAtPickerCustomActivity.INTENT_KEY_EXTRA);
					LogUtils.logDebug("***content=" + content);
					// The picker's text must have the form "name|value". For example "Math|12"
					// gives goodAtName "Math" and goodAtValue "12". A text without "|" makes
					// details[1] throw, which the outer catch absorbs.
					String[] details = content.split("\\|");
					goodAtName = details[0];
					goodAtValue = details[1];
					tvGoodAt.setText(goodAtName);
					break;
				case 2:
					// 咨询类型
					content = data
							.getStringExtra(GoodAtPickerCustomActivity.INTENT_KEY_EXTRA);
					LogUtils.logDebug("***content=" + content);
					String[] detailType = content.split("\\|");
					userTypeName = detailType[0];
					 // Overwrites any value set earlier by the university or expert tab.
					 userType = detailType[1];
					tvConsultType.setText(userTypeName);
					break;
				case 3:
					// 学校
					School schoolData = (School) data
							.getSerializableExtra(SearchSchoolActivity.INTENT_KEY_EXTRA);
					schoolName = schoolData.getName();
					tvSchoolName.setText(schoolName);
					break;
				default:
					break;
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 
	 * 广告页adapter
	 * 
	 */
	private class TopADAdapter extends PagerAdapter {
		/**
		 * Holds the caller's list object, so the pager sees whatever that list contains when it
		 * asks for pages.
		 */
		private List<Advertisement> mListAd;

		public TopADAdapter(List<Advertisement> mListAd) {
			this.mListAd = mListAd;
		}

		@Override
		public int getCount() {
			return mListAd == null ? 0 : mListAd.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page's key object is the inflated view itself, which is what instantiateItem
			// returns, so identity comparison is enough.
			return view == object;
		}

		@Override
		public void startUpdate(View container) {

		}

		public Object instantiateItem(android.view.View container,
				final int position) {
			// Builds one page: inflate the item layout, set the title, load the image or a
			// placeholder, wire the click, and add the view to the pager. On any exception it
			// returns null after printing the trace.
			LogUtils.logDebug("*****pager adapter instantiateItem->" + position);
			try {
				LayoutInflater mLayoutInflater = (LayoutInflater) SearchFilterActivity.this
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View view = mLayoutInflater.inflate(
						R.layout.list_item_search_filter_top_ad, null);

				HolderView holderView = new HolderView();
				holderView.mTextViewGuide = (TextView) view
						.findViewById(R.id.textview_item_guide);
				holderView.mImageViewGuide = (ImageView) view
						.findViewById(R.id.imageview_item_guide);

				// position is always below getCount(), because the pager requests only pages
				// within that count.
				final Advertisement advertisement = mListAd.get(position);
				holderView.mTextViewGuide.setText(advertisement.getTitle());

				final String picUrl = advertisement.getImg();
				// As with the avatar, an empty URL or the text "null" falls back to the default_ad
				// drawable.
				if (TextUtils.isEmpty(picUrl)
						|| "null".equalsIgnoreCase(picUrl)) {
					holderView.mImageViewGuide
							.setImageResource(R.drawable.default_ad);
				} else {
					ImageLoader.getInstance().displayImage(picUrl,
							holderView.mImageViewGuide,
							ImageLoadOptions.getOptions(R.drawable.default_ad),
							ImageLoadListenerUtils.getImageLoadingListener());
				}
				holderView.mImageViewGuide
						.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								try {
									// Looks the ad up again by position when the click happens,
									// then opens it in the in-app browser with its URL and title.
									Advertisement advertisement = mListAd.get(position);

									Intent intent = new Intent();
									intent.setClass(SearchFilterActivity.this, MyBrowserAcitivty.class);
									intent.putExtra(MyBrowserAcitivty.INTENT_KEY_URL, advertisement.getUrl());
									intent.putExtra(MyBrowserAcitivty.INTENT_KEY_TITLE, advertisement.getTitle());
									startActivity(intent);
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

			return null;
		}

		/**
		 * Removes the same view that instantiateItem added for this position.
		 */
		@Override
		public void destroyItem(android.view.View container, int position,
				Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public void finishUpdate(View container) {

		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {

		}

		@Override
		public Parcelable saveState() {
			// No adapter state is saved, so the pager keeps nothing of its own across a restore.
			return null;
		}

	}

	/**
	 * 
	 * viewpager page 滑动接口
	 * 
	 */
	private class TopADPageChangeListener implements OnPageChangeListener {

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {

		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		/** 当前所在view的position **/
		public void onPageSelected(int position) {
			// Stores the page so that SHOW_NEXT continues from a manual swipe, then clears every
			// dot and highlights the one at that index. The dot row has one child per ad, so the
			// index lines up.
			try {
				currentViewPosition = position;

				for (int i = 0; i < llPoint.getChildCount(); i++) {
					llPoint.getChildAt(i).setBackgroundResource(
							R.drawable.point_normal);
				}

				llPoint.getChildAt(currentViewPosition).setBackgroundResource(
						R.drawable.point_press);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 
	 * pager页面布局
	 * 
	 */
	private class HolderView {
		private TextView mTextViewGuide;
		private ImageView mImageViewGuide;
	}

	/** 获取广告列表 **/
	private class GetAdvisermentListThread extends Thread {
		public GetAdvisermentListThread() {
			super();
		}

		@Override
		public void run() {
			// Sequence: show the dialog, check the network, fetch and parse, refresh the pager,
			// toast on failure, hide the dialog. With no network it toasts, hides the dialog and
			// returns before REFRESH_VIEW, so the pager is never built.
			super.run();
			Message msg = new Message();
			msg.what = SHOW_PROGRESS_DIALOG;
			msg.obj = getString(R.string.progress_message_get_data);
			myHandler.sendMessage(msg);

			String message = null;
			boolean success = false;

			try {
				boolean isNetworkAvailable = com.dream.ttxs.daxuewen.utils.Utils.getNetWorkStatus(SearchFilterActivity.this);

				if (!isNetworkAvailable) {
					message = getString(R.string.connection_error);

					Message mMessage = new Message();
					mMessage.what = SHOW_TOAST_MESSAGE;
					mMessage.obj = message;
					myHandler.sendMessage(mMessage);

					myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);

					return;

				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				// The fetch blocks, which is why it runs on this worker thread rather than the UI
				// thread.
				String responseString = WrapperInterFace.getAdversitermentAList("0");
				if (!TextUtils.isEmpty(responseString)) {
					JSONObject jsonObject = new JSONObject(responseString);
					// success becomes true only when app_return_flag equals "success". An empty
					// response or a missing flag leaves success false and message null.
					if (jsonObject.has("app_return_flag")) {
						String status = jsonObject.getString("app_return_flag");
						if ("success".equals(status)) {
							success = true;

							// The list is cleared only on success, so a failed reload keeps the
							// previous ads, and clearing before addAll stops a reload from
							// duplicating them.
							mListAdTop.clear();
							// add top ad
							String ads = jsonObject.optString("ad");
							// The "ad" value is JSON array text that fastjson maps into
							// Advertisement objects; empty or "null" leaves the list empty.
							if (!TextUtils.isEmpty(ads)
									&& !"null".equalsIgnoreCase(ads)) {
								List<Advertisement> mListTmp = JSON.parseArray(
										ads, Advertisement.class);
								if (null != mListTmp && mListTmp.size() > 0) {
									mListAdTop.addAll(mListTmp);
								}
							}

						} else {
							if (jsonObject.has("error_msg")) {
								message = jsonObject.getString("error_msg");
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Network or parse errors replace any message with the generic unknown-error text.
				message = getString(R.string.error_unknow);
			}

			// REFRESH_VIEW is sent on failure too, so the pager is rebuilt from whatever
			// mListAdTop holds.
			myHandler.sendEmptyMessage(REFRESH_VIEW);

			if (!success) {
				Message mMessage = new Message();
				mMessage.what = SHOW_TOAST_MESSAGE;
				mMessage.obj = message;
				myHandler.sendMessage(mMessage);
			}

			myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
		}
	}

	/** handler线程处理 **/
	private Handler myHandler = new Handler() {
		// Built as a field while the activity is constructed on the main thread, so these cases
		// run there and may touch views.
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case REFRESH_VIEW:
				try {
					// A new adapter and listener are installed on every refresh instead of reusing
					// the old ones.
					topADAdapter = new TopADAdapter(mListAdTop);
					viewPagerAd.setAdapter(topADAdapter);
					viewPagerAd.setOnPageChangeListener(new TopADPageChangeListener());
					// On the first load currentViewPosition is 0, so -1 is passed, and ViewPager
					// clamps it to the first page.
					viewPagerAd.setCurrentItem(currentViewPosition - 1);

					llPoint.removeAllViews();

					// One dot per ad, with 5 px of margin on each side; only the dot at
					// currentViewPosition gets point_press.
					for (int i = 0; i < mListAdTop.size(); i++) {
						ImageView imageView = new ImageView(
								SearchFilterActivity.this);
						LayoutParams params = new LayoutParams(
								ViewGroup.LayoutParams.WRAP_CONTENT,
								ViewGroup.LayoutParams.WRAP_CONTENT);
						params.leftMargin = 5;
						params.rightMargin = 5;
						if (i != currentViewPosition) {
							imageView
									.setBackgroundResource(R.drawable.point_normal);
						} else {
							imageView
									.setBackgroundResource(R.drawable.point_press);
						}
						llPoint.addView(imageView, params);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Auto-scroll starts only when there is at least one ad; with an empty list no
				// SHOW_NEXT is queued.
				if (null != mListAdTop && mListAdTop.size() > 0) {
					myHandler.sendEmptyMessageDelayed(SHOW_NEXT, PAGE_DURATION);
				}
				break;
			case SHOW_NEXT:
				try {
					if (null != viewPagerAd) {
						// Advances one page and wraps to the start. With 3 ads, position 2 becomes
						// 3, which is not below 3, so it resets to 0.
						currentViewPosition++;
						if (currentViewPosition < mListAdTop.size()) { // 继续滚动
							viewPagerAd.setCurrentItem(currentViewPosition,
									true);
						} else { // 回到第一屏
							currentViewPosition = 0;
							viewPagerAd.setCurrentItem(currentViewPosition,
									true);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Reschedules itself every time, so the chain runs until onDestroy removes
				// SHOW_NEXT.
				myHandler.sendEmptyMessageDelayed(SHOW_NEXT, PAGE_DURATION);
				break;
			case SHOW_PROGRESS_DIALOG:
				try {
					// Any existing dialog is dismissed and dropped first, so only one is ever on
					// screen; msg.obj carries its text.
					if (null != mProgressDialog) {
						if (mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}
						mProgressDialog = null;
					}
					mProgressDialog = com.dream.ttxs.daxuewen.utils.Utils.getProgressDialog(
							SearchFilterActivity.this, (String) msg.obj);
					mProgressDialog.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case DISMISS_PROGRESS_DIALOG:
				try {
					if (null != mProgressDialog) {
						if (mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case SHOW_TOAST_MESSAGE:
				try {
					// msg.obj holds the toast text and is converted with toString().
					com.dream.ttxs.daxuewen.utils.Utils.showToast(SearchFilterActivity.this, msg.obj.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		};
	};

}
