/*
 * Searches a list of names on a worker thread and returns the tapped entry to the calling activity
 * as its result. Subclasses override only getKind, searchByName and getReplyKey, which supply the
 * wording, the request and the reply key holding the array. SearchThread parses the reply into a
 * new list, assigns it to mListResult and sends REFRESH_VIEW. The handler copies that list into
 * mListSchool, which both the adapter and the row click read. Each successful search therefore
 * replaces every row on screen, while a failed one keeps the old rows.
 */
package com.dream.ttxs.daxuewen;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dream.ttxs.daxuewen.model.School;
import com.dream.ttxs.daxuewen.net.WrapperInterFace;
import com.dream.ttxs.daxuewen.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索学校
 * 
 * Searches by name; tapping a row returns RESULT_OK with the tapped School under
 * INTENT_KEY_EXTRA (SearchFilterActivity request code 3 reads its getName()). SearchProjectActivity
 * does the same for majors.
 */
public class SearchSchoolActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * The chosen School is stored in the result intent under this key.
	 */
	public static final String INTENT_KEY_EXTRA = "extra";

	private static final int REFRESH_VIEW = 1;
	private static final int SHOW_PROGRESS_DIALOG = 2;
	private static final int DISMISS_PROGRESS_DIALOG = 3;
	private static final int SHOW_TOAST_MESSAGE = 4;

	private TextView tvBack;
	private TextView tvTitle;
	private EditText etName;
	private TextView tvSearch;
	private ListView mListView;

	private ProgressDialog mProgressDialog;

	private MyAdapter myAdapter;

	/** Filled on the worker thread, copied into mListSchool on the main thread. */
	private List<School> mListResult = new ArrayList<School>();
	/**
	 * Backs the adapter and the item click. It is changed only in the REFRESH_VIEW handler on the
	 * main thread.
	 */
	private List<School> mListSchool = new ArrayList<School>();

	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_VIEW:
				try {
					// Clearing and refilling keeps the same list object the adapter holds, so
					// after the first search notifyDataSetChanged is enough.
					mListSchool.clear();
					mListSchool.addAll(mListResult);
					if (myAdapter == null) {
						myAdapter = new MyAdapter(mListSchool);
						mListView.setAdapter(myAdapter);
					} else {
						myAdapter.notifyDataSetChanged();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case SHOW_PROGRESS_DIALOG:
				try {
					// An earlier dialog that is still showing is dismissed and dropped first, so a
					// second search leaves only one dialog on screen.
					if (null != mProgressDialog) {
						if (mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}
						mProgressDialog = null;
					}
					mProgressDialog = Utils.getProgressDialog(SearchSchoolActivity.this, (String) msg.obj);
					mProgressDialog.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case DISMISS_PROGRESS_DIALOG:
				try {
					if (null != mProgressDialog && mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case SHOW_TOAST_MESSAGE:
				try {
					Utils.showToast(SearchSchoolActivity.this, msg.obj.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_school_activity);
		tvBack = (TextView) findViewById(R.id.textview_back);
		tvTitle = (TextView) findViewById(R.id.textview_title);
		etName = (EditText) findViewById(R.id.edittext_name);
		tvSearch = (TextView) findViewById(R.id.textview_search);
		mListView = (ListView) findViewById(R.id.listview);
		initViews();
	}

	private void initViews() {
		// getKind is called from onCreate, so an override must not depend on state that is set
		// later.
		tvTitle.setText("选择" + getKind());
		etName.setHint("请输入" + getKind() + "名称");
		tvBack.setOnClickListener(this);
		tvSearch.setOnClickListener(this);
		etName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The keyboard's search action runs the same search as the button and consumes the
				// event. Any other action returns false and gets the default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					search();
					return true;
				}
				return false;
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					// position indexes mListSchool, the list the adapter draws, so the item
					// returned is the row that was tapped.
					School school = mListSchool.get(position);
					// The caller reads getName(); a reply that only filled school_name still
					// gives it a name.
					if (TextUtils.isEmpty(school.getName())) {
						school.setName(school.getSchool_name());
					}
					Intent intent = new Intent();
					intent.putExtra(INTENT_KEY_EXTRA, school);
					setResult(Activity.RESULT_OK, intent);
					finish();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.textview_back:
				finish();
				break;
			case R.id.textview_search:
				search();
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void search() {
		String name = etName.getText().toString().trim();
		// An empty or all-space entry shows a prompt and starts no request.
		if (TextUtils.isEmpty(name)) {
			Utils.showToast(this, "请输入" + getKind() + "名称");
			return;
		}
		new SearchThread(name).start();
	}

	/** What is searched for, as the title, hint and toast name it. */
	protected String getKind() {
		return "学校";
	}

	/** The search call, and the reply key that holds its list. */
	protected String searchByName(String name) throws JSONException, ConnectTimeoutException {
		return WrapperInterFace.searchSchoolByName(name);
	}

	protected String getReplyKey() {
		return "school";
	}

	private class MyAdapter extends BaseAdapter {

		private List<School> mList;

		public MyAdapter(List<School> list) {
			mList = list;
		}

		@Override
		public int getCount() {
			return mList == null ? 0 : mList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(R.layout.list_item_search_name, null);
			}
			TextView tvName = (TextView) view.findViewById(R.id.textview_item_name);
			try {
				School school = mList.get(position);
				// The display name falls back from name to school_name and then to blank, treating
				// the text "null" as empty. For example, name "null" with school_name "A" shows
				// "A".
				String tmp = school.getName();
				if (TextUtils.isEmpty(tmp) || "null".equalsIgnoreCase(tmp)) {
					tmp = school.getSchool_name();
				}
				if (TextUtils.isEmpty(tmp) || "null".equalsIgnoreCase(tmp)) {
					tmp = "";
				}
				tvName.setText(tmp);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return view;
		}
	}

	/**
	 * 按名称搜索学校
	 */
	private class SearchThread extends Thread {

		private String name;

		public SearchThread(String name) {
			this.name = name;
		}

		@Override
		public void run() {
			super.run();
			Message msg = new Message();
			msg.what = SHOW_PROGRESS_DIALOG;
			msg.obj = getString(R.string.progress_message_get_data);
			myHandler.sendMessage(msg);

			String message = null;
			boolean success = false;
			try {
				boolean hasNetwork = Utils.getNetWorkStatus(SearchSchoolActivity.this);
				if (!hasNetwork) {
					message = getString(R.string.connection_error);
					Message posMsg = new Message();
					posMsg.what = SHOW_TOAST_MESSAGE;
					posMsg.obj = message;
					myHandler.sendMessage(posMsg);
					myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Rows are collected in a local list, so a failed search never touches the rows
			// already shown.
			List<School> mListTmp = new ArrayList<School>();
			try {
				String result = searchByName(name);
				if (!TextUtils.isEmpty(result)) {
					JSONObject jsonObject = new JSONObject(result);
					if (jsonObject.has("app_return_flag")) {
						String status = jsonObject.getString("app_return_flag");
						if ("success".equals(status)) {
							// Any success reply counts here, even one whose array is missing or
							// empty. In that case mListTmp stays empty and the refresh clears the
							// list on screen.
							success = true;
							String school = jsonObject.optString(getReplyKey());
							if (!TextUtils.isEmpty(school) && !"null".equalsIgnoreCase(school)) {
								List<School> list = JSON.parseArray(school, School.class);
								if (null != list) {
									mListTmp.addAll(list);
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
				message = getString(R.string.error_code_message_unknown);
			}

			// Only a successful reply replaces mListResult. A failure shows a toast and keeps the
			// previous rows.
			if (success) {
				mListResult = mListTmp;
				myHandler.sendEmptyMessage(REFRESH_VIEW);
			} else {
				// The generic unknown-error text is used when the server gave no error_msg.
				if (TextUtils.isEmpty(message)) {
					message = getString(R.string.error_code_message_unknown);
				}
				Message posMsg = new Message();
				posMsg.what = SHOW_TOAST_MESSAGE;
				posMsg.obj = message;
				myHandler.sendMessage(posMsg);
			}
			myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
		}
	}
}
