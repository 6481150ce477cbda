/*
 * Hosts a three-tab home screen and a left sliding menu. Each tab page is a child activity started
 * through the local activity manager, and its window is embedded in llContain. The menu shows the
 * user's profile, links and notification count badges. onCreate sets the layout, binds views,
 * builds the menu before initViews (which looks up the menu's views), opens the search tab, starts
 * a count fetch when a user is logged in, and registers a broadcast receiver. Counts live in
 * static MyApplication fields, and onResume and the receiver post REFREASH_VIEW to myHandler,
 * which redraws the badges. Worker threads post dialog and toast messages to the same handler.
 */
package com.dream.ttxs.daxuewen;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.dream.ttxs.daxuewen.utils.ImageLoadListenerUtils;
import com.dream.ttxs.daxuewen.utils.ImageLoadOptions;
import com.dream.ttxs.daxuewen.utils.LogUtils;
import com.dream.ttxs.daxuewen.utils.Utils;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

public class MainActivity extends BaseShareActivityGroup implements View.OnClickListener{
	
	private static final int REFREASH_VIEW = 1;///刷新页面变化
	private static final int SHOW_PROGRESS_DIALOG = 2;///显示进度对话框
	private static final int DISMISS_PROGRESS_DIALOG = 3;///关闭进度对话框
	private static final int SHOW_TOAST_MESSAGE = 4;///显示Toast提醒信息
	
	public static String ACTION_UPDATE_NOTICE_NUM = MyApplication.PACKAGE_NAME + ".ACTION_UPDATE_NOTICE_NUM";///更新通知的数字的广播
	
	@InjectView(R.id.linearlayout_contain) LinearLayout llContain;
	private LinearLayout.LayoutParams layoutParams;
	@InjectView(R.id.textview_search) TextView tvSearch;
	@InjectView(R.id.imageview_consultant) ImageView ivConsultant;
	@InjectView(R.id.imageview_search) ImageView ivSearch;
	@InjectView(R.id.imageview_question_answer) ImageView ivQuestionAnswer;
	@InjectView(R.id.textview_question_answer) TextView tvQuestionAnswer;
	@InjectView(R.id.textview_consultant) TextView tvConsultant;
	
	/**左边菜单的相关定义*/
	private SlidingMenu slidingMenu;
	private LinearLayout llPersonCenter;
	private TextView tvNickname;
	private ImageView ivAvatar;
	///我的相关问题
	private LinearLayout llMyQuestion;///我的提问
	private LinearLayout llMyAnswer;///我的回答
	private LinearLayout llMyEvaluation;///我的评测
	private TextView tvMyQuestionNum;///我的提问
	private TextView tvMyAnswerNum;///我的回答
	private TextView tvMyEvaluationNum;///我的评测
	///设置和关于
	private TextView tvSettings;///设置
	private TextView tvAboutSoftware;///关于软件
	///用户咨询相关
	private LinearLayout llUnanswerQuestion;///未回答的问题
	private TextView tvUnanswerQuestionNum;///未回答的问题数目
	private LinearLayout llRewrdAnswer;///设置悬赏回答
	private TextView tvRewardAnswerNum;///我的悬赏回答数目
	///我的应用和工具
	private LinearLayout llMyApps;///我的应用
	private LinearLayout llMyTools;///我的工具
	///进度显示
	private ProgressDialog mProgressDialog;
	///退出应用时记录时间
    private long exitTime=0;
    
    /**
     * Created on the activity's thread, so worker threads post here instead of touching views.
     * msg.what picks one of four actions, and msg.obj carries the text for the dialog and toast
     * cases.
     */
    private Handler myHandler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what){
				case REFREASH_VIEW:{
					try{						
						// Badge rule, repeated for each count: it is hidden at zero or below and
						// shown otherwise. Above 99, the shared MyApplication value itself is
						// overwritten, so a count of 150 both displays and stays as 99.
						if (MyApplication.questionNum>0){
							tvMyQuestionNum.setVisibility(View.VISIBLE);
							if (MyApplication.questionNum>99)MyApplication.questionNum=99;
							tvMyQuestionNum.setText(MyApplication.questionNum+"");
						}else{
							tvMyQuestionNum.setVisibility(View.INVISIBLE);
						}
						if (MyApplication.unAnswerNum>0){
							tvUnanswerQuestionNum.setVisibility(View.VISIBLE);
							if (MyApplication.unAnswerNum>99)MyApplication.unAnswerNum=99;
							tvUnanswerQuestionNum.setText(MyApplication.unAnswerNum+"");
						}else{
							tvUnanswerQuestionNum.setVisibility(View.INVISIBLE);
						}
						if (MyApplication.commentNum>0){
							tvMyEvaluationNum.setVisibility(View.VISIBLE);
							if (MyApplication.commentNum>99)MyApplication.commentNum=99;
							tvMyEvaluationNum.setText(MyApplication.commentNum+"");
						}else{
							tvMyEvaluationNum.setVisibility(View.INVISIBLE);
						}
					}catch(Exception e){
						e.printStackTrace();
					}
					break;
				}
				case SHOW_PROGRESS_DIALOG:{
					try{
						// An open dialog is dismissed and dropped first, so successive progress
						// messages replace one another instead of stacking.
						if (mProgressDialog != null){
                            if(mProgressDialog.isShowing()){
                            	mProgressDialog.dismiss();
                            }
                            mProgressDialog = null;
                        }
						mProgressDialog = Utils.getProgressDialog(MainActivity.this, (String)msg.obj);
	                    mProgressDialog.show();
					}catch(Exception e){
						e.printStackTrace();
					}
					break;
				}
				case DISMISS_PROGRESS_DIALOG:{
					try{
						// Dismiss is skipped when no dialog is showing. The reference is kept, and
						// the next show message discards it.
						if (mProgressDialog != null && mProgressDialog.isShowing()){
							mProgressDialog.dismiss();
						}
					}catch(Exception e){
						e.printStackTrace();
					}
					break;
				}
				case SHOW_TOAST_MESSAGE:{
					try{
						// A null msg.obj throws here, and the catch only prints it.
						Utils.showToast(MainActivity.this, msg.obj.toString());
					}catch(Exception e){
						e.printStackTrace();
					}
					break;
				}
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity);
		ButterKnife.inject(this);
		
		// The menu must exist before initViews, which finds every left-menu view through
		// slidingMenu.findViewById.
		slidingMenu = new SlidingMenu(this);
    	slidingMenu.setMode(SlidingMenu.LEFT);
    	slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);//设置滑动距离
    	int[] wh = Utils.getWidthHeight(this);
    	// wh[0] is taken as the screen width and the menu gets two thirds of it, e.g. 1080 gives
    	// 1080*2/3 = 720.
    	slidingMenu.setBehindWidth(wh[0]*2/3);
    	slidingMenu.setFadeDegree(0.35f);
    	slidingMenu.attachToActivity(this,SlidingMenu.SLIDING_CONTENT);
    	slidingMenu.setMenu(R.layout.main_activity_left_menu);///设置左边菜单界面
    	
    	initViews();
    	
    	// Opens on the search tab, using the same steps as the search branch of onClick.
    	resetTabBackground();
    	ivSearch.setImageResource(R.drawable.tab_search_press);
		llContain.removeAllViews();
		// Each tab page has a fixed id ("one", "two", "three") in the local activity manager. Its
		// decor view is embedded with the shared full-size layoutParams.
		llContain.addView(getLocalActivityManager().startActivity("one",new Intent(this, SearchFilterActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)).getDecorView(), layoutParams);
		
		try{
			// Counts are fetched only for a logged-in user; otherwise the badges show whatever the
			// shared counts already hold.
			if (MyApplication.user != null)
				///获取待回答问题和悬赏问题的数目
				new GetNoticeNumThread(this).start();
		}catch(Exception e){
			e.printStackTrace();
		}
		
		IntentFilter filter = new IntentFilter(ACTION_UPDATE_NOTICE_NUM);
    	// Registered here and unregistered in onDestroy, so the two calls must stay paired. The
    	// receiver only requests a redraw and does not fetch counts.
    	registerReceiver(broadcastReceiverUpdateNoticeNum, filter);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(broadcastReceiverUpdateNoticeNum);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		try{
			if (MyApplication.user != null){
				String nickname = MyApplication.user.getNick_name();
				// An empty nickname or the literal text "null" falls back to the user name.
				if (TextUtils.isEmpty(nickname) || "null".equalsIgnoreCase(nickname)){
					nickname = MyApplication.user.getUser_name();
				}
				tvNickname.setText(nickname);
				
				String isConsult = MyApplication.user.getIs_consult();
				// Only users whose is_consult flag is "1" see the answer, reward and
				// unanswered-question entries. For everyone else they are GONE and take no space.
				if (!TextUtils.isEmpty(isConsult) && "1".equalsIgnoreCase(isConsult)){
					///可以进行悬赏和回答,可进行待回答问题查询和悬赏留言回答
					llMyAnswer.setVisibility(View.VISIBLE);
					llRewrdAnswer.setVisibility(View.VISIBLE);
					llUnanswerQuestion.setVisibility(View.VISIBLE);
				}else{
					llMyAnswer.setVisibility(View.GONE);
					llRewrdAnswer.setVisibility(View.GONE);
					llUnanswerQuestion.setVisibility(View.GONE);
				}
				
				String avatar = MyApplication.user.getPhoto();
				// Same "null"-text check as the nickname. Without a usable photo, the default
				// avatar drawable is shown.
				if (!TextUtils.isEmpty(avatar) && !"null".equalsIgnoreCase(avatar)){
					ImageLoader.getInstance().displayImage(avatar, ivAvatar, ImageLoadOptions.getOptions(R.drawable.avatar), ImageLoadListenerUtils.getImageLoadingListener());
				}else
					ivAvatar.setImageResource(R.drawable.avatar);
			}
			// A badge redraw is requested on every resume, logged in or not, so counts changed
			// while another screen was open appear on return.
			myHandler.sendEmptyMessage(REFREASH_VIEW);
		}catch(Exception e){
			e.printStackTrace();
		}
	};
	
	private void initViews(){
		// One shared MATCH_PARENT params object is reused for every tab switch, so each embedded
		// page fills llContain.
		layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		
		ivAvatar = (ImageView) slidingMenu.findViewById(R.id.imageview_avatar);
		tvNickname = (TextView) slidingMenu.findViewById(R.id.textview_nickname);
		llPersonCenter = (LinearLayout) slidingMenu.findViewById(R.id.linearlayout_person_center);
		///我的相关问题
		llMyQuestion = (LinearLayout) slidingMenu.findViewById(R.id.linearlayout_my_question);///我的提问
		tvMyQuestionNum = (TextView) slidingMenu.findViewById(R.id.textview_my_question_num);///我的提问
		llMyAnswer = (LinearLayout) slidingMenu.findViewById(R.id.linearlayout_my_answer);///我的回答
		tvMyAnswerNum = (TextView) slidingMenu.findViewById(R.id.textview_my_answer_num);///我的回答
		llMyEvaluation = (LinearLayout) slidingMenu.findViewById(R.id.linearlayout_my_evaluation);///我的评测
		tvMyEvaluationNum = (TextView) slidingMenu.findViewById(R.id.textview_my_evaluation_num);///我的评测
		///设置和关于
		tvSettings = (TextView) slidingMenu.findViewById(R.id.textview_settings);///设置
		tvAboutSoftware = (TextView) slidingMenu.findViewById(R.id.textview_about_software);///关于软件
		///用户咨询相关
		llRewrdAnswer = (LinearLayout) slidingMenu.findViewById(R.id.linearlayout_reward_answer);///设置悬赏回答
		tvRewardAnswerNum = (TextView) slidingMenu.findViewById(R.id.textview_reward_answer_num);///我的悬赏回答数目
		llUnanswerQuestion = (LinearLayout) slidingMenu.findViewById(R.id.linearlayout_unanswer_question);///未回答的问题
		tvUnanswerQuestionNum = (TextView) slidingMenu.findViewById(R.id.textview_unanswer_question_num);///未回答的问题数目
		///我的应用和工具
		llMyApps = (LinearLayout) slidingMenu.findViewById(R.id.linearlayout_my_app);///我的应用
		llMyTools = (LinearLayout) slidingMenu.findViewById(R.id.linearlayout_my_tool);///我的工具
		
		// The icon and label of each tab share this listener, and onClick pairs their ids in one
		// case.
		ivSearch.setOnClickListener(this);
		ivConsultant.setOnClickListener(this);
		ivQuestionAnswer.setOnClickListener(this);
		tvSearch.setOnClickListener(this);
		tvConsultant.setOnClickListener(this);
		tvQuestionAnswer.setOnClickListener(this);
		llPersonCenter.setOnClickListener(this);
		llMyAnswer.setOnClickListener(this);
		llMyEvaluation.setOnClickListener(this);
		llMyQuestion.setOnClickListener(this);
		llRewrdAnswer.setOnClickListener(this);
		llUnanswerQuestion.setOnClickListener(this);
		llMyApps.setOnClickListener(this);
		llMyTools.setOnClickListener(this);
		tvSettings.setOnClickListener(this);
		tvAboutSoftware.setOnClickListener(this);
		tvNickname.setOnClickListener(this);
		ivAvatar.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		try{
			switch (v.getId()) {
			case R.id.imageview_avatar:
			case R.id.textview_nickname:{
				Intent intent = new Intent();
				intent.setClass(this, PersonInfoAvatarNicknameEditActivity.class);
				startActivity(intent);
				break;
			}
			case R.id.imageview_search:
			case R.id.textview_search:{
				// Every tab switch resets all three icons to normal, highlights the chosen one,
				// then swaps the embedded page.
				resetTabBackground();
				ivSearch.setImageResource(R.drawable.tab_search_press);
				llContain.removeAllViews();
				llContain.addView(getLocalActivityManager().startActivity("one",new Intent(this, SearchFilterActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)).getDecorView(), layoutParams);
				break;
			}
			case R.id.imageview_consultant:
			case R.id.textview_consultant:{
				resetTabBackground();
				ivConsultant.setImageResource(R.drawable.tab_consultant_press);
				llContain.removeAllViews();
				llContain.addView(getLocalActivityManager().startActivity("two",new Intent(this, ConsultantsListActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)).getDecorView(), layoutParams);
				break;
			}
			case R.id.imageview_question_answer:
			case R.id.textview_question_answer:{
				resetTabBackground();
				ivQuestionAnswer.setImageResource(R.drawable.tab_question_answer_press);
				llContain.removeAllViews();
				llContain.addView(getLocalActivityManager().startActivity("three",new Intent(this, QuestionAnswerListActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)).getDecorView(), layoutParams);
				break;
			}
			case R.id.linearlayout_person_center:{
				Intent intent = new Intent();
				intent.setClass(this, PersonCenterActivity.class);
				startActivity(intent);
				break;
			}
			case R.id.linearlayout_my_question:{///我的提问
				Intent intent = new Intent();
				intent.setClass(this, MyQuestionListActivity.class);
				startActivity(intent);
				
				///更新通知的数量
				if (MyApplication.questionNum>0)
					new UpdateNoticeNumThread(this, "1").start();///将我的新提问设置为0
				break;
			}
			case R.id.linearlayout_my_answer:{///我的回答
				Intent intent = new Intent();
				intent.setClass(this, MyAnswerListActivity.class);
				startActivity(intent);
				break;
			}
			case R.id.linearlayout_my_evaluation:{///我的评测
				Intent intent = new Intent();
				intent.setClass(this, MyEvaluationListActivity.class);
				startActivity(intent);
				
				///更新通知的数量
				if (MyApplication.commentNum>0)
					new UpdateNoticeNumThread(this, "3").start();///将我的新评论设置为0
				break;
			}
			case R.id.linearlayout_reward_answer:{///悬赏回答
				Intent intent = new Intent();
				intent.setClass(this, RewardAnswerListActivity.class);
				startActivity(intent);
				break;
			}
			case R.id.linearlayout_unanswer_question:{///待回答问题
				Intent intent = new Intent();
				intent.setClass(this, UnAnswerQuestionListActivity.class);
				startActivity(intent);
				///更新通知的数量
				if (MyApplication.unAnswerNum>0)
					new UpdateNoticeNumThread(this, "2").start();///将待回答问题设置为0
				break;
			}
			case R.id.linearlayout_my_app:{///我的应用
				Intent intent = new Intent();
				intent.setClass(this, MyAppsActivity.class);
				startActivity(intent);
				break;
			}
			case R.id.linearlayout_my_tool:{///我的工具
				Intent intent = new Intent();
				intent.setClass(this, MyToolsActivity.class);
				startActivity(intent);
				break;
			}
			case R.id.textview_settings:{///设置
				Intent intent = new Intent();
				intent.setClass(this, SettingsActivity.class);
				startActivity(intent);
				break;
			}
			case R.id.textview_about_software:{///关于
				Intent intent = new Intent();
				intent.setClass(this, AboutSoftwareActivity.class);
				startActivity(intent);
				break;
			}
			default:
				break;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	@Override
    public boolean dispatchKeyEvent(KeyEvent event) {
		LogUtils.logDebug("***dispatchKeyEvent--back key="+KeyEvent.KEYCODE_BACK+"--"+event.getKeyCode()+",--current key="+event.getAction());
        // Only the key-down half of a back press is handled, so a single press is not counted
        // twice.
        if((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
        	try{
	        	// A press more than 2000 ms after the last recorded one shows a toast and records
	        	// the time. Since exitTime starts at 0, the first press always lands here. With a
	        	// press at t=5000, a second at t=6500 is 1500 ms later, so it finishes the
	        	// activity and ends the process.
	        	if((System.currentTimeMillis()-exitTime) > 2000){
	            	Utils.showToast(this, "再按一次退出"+getString(R.string.app_name), true);
	                exitTime = System.currentTimeMillis();
	            }else{
	                finish();
	                System.exit( 0 );
	            }
	            // Returning true consumes the back press, so the default handling does not also
	            // finish the activity. If an exception is thrown, the event falls through to super
	            // instead.
	            return true;
        	}catch(Exception e){
        		e.printStackTrace();
        	}
        }
        return super.dispatchKeyEvent(event);
    }

	/**
	 * Only the tab icons are reset; the text labels keep their look.
	 */
	private void resetTabBackground() {
		ivSearch.setImageResource(R.drawable.tab_search_normal);
		ivConsultant.setImageResource(R.drawable.tab_consultant_normal);
		ivQuestionAnswer.setImageResource(R.drawable.tab_question_answer_normal);
	}

	/**切换左边菜单的显示和隐藏**/
	public void menuClick() {
		try{
			// Toggles based on the current state, so callers need not track whether the menu is
			// open.
			if (slidingMenu.isMenuShowing()){
				slidingMenu.showContent();
			}else{
				slidingMenu.showMenu();
			}
		}catch(Exception e){e.printStackTrace();}
	}
	
	///打开分享界面
	public void openShareView() {
		// Any exception from the share view is printed and swallowed, leaving the screen as it
		// was.
		try{
			showUmengShareView();///使用友盟分享
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Runs off the main thread and reaches the UI only through myHandler. It posts the progress
	 * dialog, then a toast with the result, then the dismissal, and the handler processes them in
	 * that order.
	 */
	private class ClearMemoryThread extends Thread{
		@Override
		public void run() {
			super.run();
			Message msg = new Message();
			msg.what = SHOW_PROGRESS_DIALOG;
			msg.obj = "清除中...";
			myHandler.sendMessage(msg);
			
			// Starts as the generic unknown-error text. It is replaced by the success text, or by
			// the exception's message if deletion throws.
			String message = getString(R.string.error_code_message_unknown);
			try{
				// Resolves the Daxuewen/Cache directory through StorageUtils for this context, and
				// deleteDir then removes it along with its contents.
				File cacheDir = StorageUtils.getOwnCacheDirectory(MainActivity.this, "Daxuewen/Cache");
				deleteDir(cacheDir);
				message = "清除成功!";
			}catch(Exception e){
				e.printStackTrace();
				message = e.getMessage();
			}
			Message message2 = new Message();
			message2.what = SHOW_TOAST_MESSAGE;
			message2.obj = message;
			myHandler.sendMessage(message2);
			
			myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
		}
	}
	
	/**
	 * Deletes depth-first, children before their directory, because File.delete only removes an
	 * empty directory. It stops at the first child that fails and returns false, leaving the
	 * remaining entries in place. A plain file skips the loop and is deleted directly.
	 */
	private static boolean deleteDir(File dir) {
        if (dir.isDirectory()) {
            String[] children = dir.list();
            for (int i=0; i<children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        return dir.delete();
    }
	
	/**用于更新通知数目的广播*/
	private BroadcastReceiver broadcastReceiverUpdateNoticeNum = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try{
				// The filter registered in onCreate admits only this action, so the check normally
				// holds, and a match simply posts a badge redraw.
				if (ACTION_UPDATE_NOTICE_NUM.equals(intent.getAction())){
					myHandler.sendEmptyMessage(REFREASH_VIEW);
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	};
}
