package com.dream.ttxs.daxuewen.wheel;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import antistatic.spinnerwheel.AbstractWheel;
import antistatic.spinnerwheel.OnWheelChangedListener;
import antistatic.spinnerwheel.OnWheelScrollListener;
import antistatic.spinnerwheel.adapters.AbstractWheelTextAdapter;

import com.alibaba.fastjson.JSON;
import com.dream.ttxs.daxuewen.R;
import com.dream.ttxs.daxuewen.model.Region;
import com.dream.ttxs.daxuewen.net.WrapperInterFace;
import com.dream.ttxs.daxuewen.utils.LogUtils;
import com.dream.ttxs.daxuewen.utils.SharedPreferencesSettings;
import com.dream.ttxs.daxuewen.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

public class CountryPickerCustomActivity extends Activity implements
		View.OnClickListener {

	private static final int GET_CITY_SUCCESS = 1;
	private static final int SHOW_PROGRESS_DIALOG = 2;
	private static final int DISMISS_PROGRESS_DIALOG = 3;
	private static final int SHOW_TOAST_MESSAGE = 4;
	/** Java Bean list of regions */
	public static List<Region> mListRegion = new ArrayList<Region>();
	/** Province Java Bean list */
	public static List<Region> mListRegionProvince = new ArrayList<Region>();
	/** City Java Bean list */
	public static List<Region> mListRegionCity = new ArrayList<Region>();
	/** Area Java Bean list */
	public static List<Region> mListRegionArea = new ArrayList<Region>();
	/** Key: province region ID, value: city Java Bean list */
	public static HashMap<String, List<Region>> hashMapCity = new HashMap<String, List<Region>>();
	/** Key: city ID, value: area Java Bean list */
	public static HashMap<String, List<Region>> hashMapArea = new HashMap<String, List<Region>>();
	public static int mActiveProvince = 0;
	public static int mActiveCity = 0;
	public static int mActiveArea = 0;
	public static String INTENT_KEY_EXTRA = "extra";
	public static String INTENT_KEY_IS_CIRCLE_SET = "is_circle_set";
	public static String INTENT_KEY_IS_SHOW_AREA = "is_show_area";
	private AbstractWheel province;
	private AbstractWheel city;
	private AbstractWheel area;
	/** Get the cities, areas preferences object for cached results */
	private SharedPreferencesSettings preferencesSettings;
	/** Is need to set a whole circle */
	private boolean isCircleSet = false;
	/** Are need to show areas */
	private boolean isShowArea = true;
	/** Scrolling flag */
	private boolean scrolling = false;
	private String provinceName, cityName, areaName;
	private ProgressDialog mProgressDialog;
	private TextView tvCancel, tvNext;

	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case GET_CITY_SUCCESS:
				try {
					province = (AbstractWheel) findViewById(R.id.country);
					province.setVisibleItems(3);// Default visible items
					province.setViewAdapter(new ProvinceAdapter(
							CountryPickerCustomActivity.this));

					city = (AbstractWheel) findViewById(R.id.city);
					city.setVisibleItems(5);
					city.setViewAdapter(new CityAdapter(
							CountryPickerCustomActivity.this));

					area = (AbstractWheel) findViewById(R.id.area);
					area.setVisibleItems(5);
					area.setViewAdapter(new AreaAdapter(
							CountryPickerCustomActivity.this));

					// set the default show area condition
					if (isShowArea) {
						area.setVisibility(View.VISIBLE);
					} else {
						area.setVisibility(View.GONE);
					}

					province.addChangingListener(new OnWheelChangedListener() {
						public void onChanged(AbstractWheel wheel,
								int oldValue, int newValue) {
							// While any wheel is being dragged, change events are ignored. The
							// dependent wheel is refreshed once, in onScrollingFinished, instead
							// of on every intermediate item.
							if (!scrolling) {
								LogUtils.logDebug("***country--onChanged--"
										+ newValue);
								updateCities(city, newValue);
							}
						}
					});
					// The same scrolling flag is shared by both wheels, so dragging one wheel also
					// suppresses change handling on the other.
					province.addScrollingListener(new OnWheelScrollListener() {
						public void onScrollingStarted(AbstractWheel wheel) {
							scrolling = true;
						}

						public void onScrollingFinished(AbstractWheel wheel) {
							scrolling = false;
							LogUtils.logDebug("***country--onScrollingFinished--"
									+ province.getCurrentItem());
							updateCities(city, province.getCurrentItem());
						}
					});

					city.addChangingListener(new OnWheelChangedListener() {
						public void onChanged(AbstractWheel wheel,
								int oldValue, int newValue) {
							if (!scrolling) {
								updateAreas(area, newValue);
							}
						}
					});
					city.addScrollingListener(new OnWheelScrollListener() {
						public void onScrollingStarted(AbstractWheel wheel) {
							scrolling = true;
						}

						public void onScrollingFinished(AbstractWheel wheel) {
							scrolling = false;
							updateAreas(area, city.getCurrentItem());
						}
					});

					area.addChangingListener(new OnWheelChangedListener() {
						@Override
						public void onChanged(AbstractWheel wheel,
								int oldValue, int newValue) {
							if (!scrolling) {
								mActiveArea = newValue;
							}
						}
					});

					LogUtils.logDebug("***country--select--" + mActiveProvince
							+ ",city select=" + mActiveCity + ",area select="
							+ mActiveArea);
					// The saved indices are applied after the listeners are attached, so a
					// non-zero province index triggers updateCities, which resets the city and area
					// selections to 0.
					province.setCurrentItem(mActiveProvince);
					city.setCurrentItem(mActiveCity);
					area.setCurrentItem(mActiveArea);

					// return current selection name
					provinceName = mListRegionProvince.get(mActiveProvince)
							.getRegion_name();
					cityName = mListRegionCity.get(mActiveCity)
							.getRegion_name();
					areaName = mListRegionArea.get(mActiveArea).getRegion_name();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case SHOW_PROGRESS_DIALOG:
				try {
					// Dismiss the progress dialog if exists
					if (mProgressDialog != null) {
						if (mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}
						mProgressDialog = null;
					}
					// Show the progress dialog
					mProgressDialog = Utils.getProgressDialog(
							CountryPickerCustomActivity.this, (String) msg.obj);
					mProgressDialog.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case DISMISS_PROGRESS_DIALOG:
				try {
					if (mProgressDialog != null) {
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
					Utils.showToast(CountryPickerCustomActivity.this,
							msg.obj.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}

	};

	/**
	 * Updates the city wheel
	 */
	private void updateCities(AbstractWheel city, int index) {
		try {
			LogUtils.logDebug("***update cities--index=" + index);
			mActiveProvince = index;
			mActiveCity = 0;
			mActiveArea = 0;
			// Province name
			provinceName = mListRegionProvince.get(mActiveProvince)
					.getRegion_name();
			// Cities of the province
			mListRegionCity = hashMapCity.get(""
					+ mListRegionProvince.get(mActiveProvince).getRegion_id());
			// By default the first city is selected
			cityName = mListRegionCity.get(mActiveCity).getRegion_name();

			city.setViewAdapter(new CityAdapter(CountryPickerCustomActivity.this));
			city.setCurrentItem(0);

			// Passes the class field area rather than a parameter. The area wheel must therefore
			// already be bound by GET_CITY_SUCCESS.
			updateAreas(area, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Updates the area wheel
	 */
	private void updateAreas(AbstractWheel area, int index) {
		try {
			mActiveCity = index;
			mActiveArea = 0;
			// Province name
			provinceName = mListRegionProvince.get(mActiveProvince)
					.getRegion_name();
			// Areas of the city
			mListRegionArea = hashMapArea.get(""
					+ mListRegionCity.get(mActiveCity).getRegion_id());
			// By default the first area is selected
			areaName = mListRegionArea.get(0).getRegion_name();

			area.setViewAdapter(new AreaAdapter(CountryPickerCustomActivity.this));
			area.setCurrentItem(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private class GetOpenRegionThread extends Thread {
		@Override
		public void run() {
			// Runs off the main thread, so all UI work is handed to myHandler through messages.
			super.run();
			// Show the progress dialog
			Message msg = new Message();
			msg.what = SHOW_PROGRESS_DIALOG;
			msg.obj = getString(R.string.progress_message_get_data);
			myHandler.sendMessage(msg);
			// First read cached results
			String result = preferencesSettings.getPreferenceValue(
					SharedPreferencesSettings.KEY_REGION, "");
			// A usable cached response skips the network entirely. A cached response that fails to
			// parse falls through to a fresh request.
			if (!TextUtils.isEmpty(result)) {
				boolean success = parseRegion(result);
				if (success) {
					return;
				}
			}
			try {
				//Check the network connection status
				boolean hasNetwork = Utils.getNetWorkStatus(CountryPickerCustomActivity.this);
				if (!hasNetwork) {
					String message = getString(R.string.connection_error);
					Message msg2 = new Message();
					msg2.what = SHOW_TOAST_MESSAGE;
					msg2.obj = message;
					myHandler.sendMessage(msg2);
					// Dismiss the progress dialog
					myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				// The "0" argument is passed as it stands.
				result = WrapperInterFace.getRegionList("0");
			} catch (ConnectTimeoutException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// If the request threw, result still holds the cached string (or ""), and that is
			// parsed again. Only a response that parses with its regions is saved to the cache,
			// so a failed one is asked for again on the next open.
			if (parseRegion(result)) {
				preferencesSettings.setPreferenceValue(
						SharedPreferencesSettings.KEY_REGION, result);
			}
		}
	}

	private boolean parseRegion(String result) {
		boolean isSuccess = false;
		String message = getString(R.string.error_code_message_unknown);
		// The lists and maps are emptied before rebuilding, so a parse that throws part way
		// leaves them only partly filled, and a second parse doesn't add the regions twice.
		mListRegion.clear();
		mListRegionProvince.clear();
		hashMapCity.clear();
		hashMapArea.clear();
		try {
			if (!TextUtils.isEmpty(result)) {
				// JSON to JavaBeen
				JSONObject jsonObject = new JSONObject(result);
				String status = jsonObject.optString("app_return_flag");
				if (!TextUtils.isEmpty(status)
				        && "success".equalsIgnoreCase(status)) {
					isSuccess = true;
					String region = jsonObject.optString("region");
					if (!TextUtils.isEmpty(region)
					        && !"null".equalsIgnoreCase(region)) {
						// JSON to JavaBeen
						List<Region> mListTmp = JSON.parseArray(region,
						        Region.class);
						if (mListTmp != null && mListTmp.size() > 0) {
							mListRegion.addAll(mListTmp);
						}
					}
				} else {
					message = jsonObject.getString("error_msg");
				}
			}

			LogUtils.logDebug("***queryOpenRegions--response size="
					+ (mListRegion == null ? 0 : mListRegion.size()));

			// Only a response flagged "success" that brought regions counts as success.
			if (mListRegion != null) {
				isSuccess = isSuccess && mListRegion.size() > 0;
			} else {
				mListRegion = new ArrayList<Region>();
			}

			// Split by Region
			for (int i = 0; i < mListRegion.size(); i++) {
				Region region = mListRegion.get(i);
				// Top-level entries have a parent ID of "1". Only these become provinces, and
				// their order follows the order of the parsed list.
				if ("1".equals(region.getParent_id())) {
					mListRegionProvince.add(region);
					// Default selection Jiangxi Province
					if ("江西".equalsIgnoreCase(region.getRegion_name())) {
						mActiveProvince = mListRegionProvince.size() - 1;
					}
				}
			}

			// Split by City, also with Region
			for (int i = 0; i < mListRegionProvince.size(); i++) {
				Region regionProvince = mListRegionProvince.get(i);
				List<Region> listRegions = new ArrayList<Region>();
				Region region;
				for (int j = 0; j < mListRegion.size(); j++) {
					region = mListRegion.get(j);
					if (regionProvince.getRegion_id().equals(
							region.getParent_id())) {
						listRegions.add(region);
						// Default selection Nanchang
						if (i == mActiveProvince
								&& "南昌".equalsIgnoreCase(region
										.getRegion_name())) {
							mActiveCity = listRegions.size() - 1;
						}
					}
				}// End City for loop
				// Key is built as "" + ID so that lookups in updateCities, which concatenate the
				// same way, match the stored key.
				hashMapCity.put("" + regionProvince.getRegion_id(), listRegions);
			}

			// Split by Areas
			Iterator<Map.Entry<String, List<Region>>> iter = hashMapCity.entrySet()
					.iterator();
			while (iter.hasNext()) {
				Map.Entry<String, List<Region>> entry = iter.next();
				entry.getKey();
				List<Region> val = entry.getValue();
				for (int i = 0; i < val.size(); i++) {
					Region regionCity = val.get(i);
					Region region;
					// Starts as an empty Region, so a city with no children still gets a lone "全部"
					// entry when the whole-circle option is on.
					Region regionAreaAll = new Region();
					List<Region> listRegions = new ArrayList<Region>();
					for (int j = 0; j < mListRegion.size(); j++) {
						region = mListRegion.get(j);
						if (regionCity.getRegion_id().equals(
								region.getParent_id())) {
							listRegions.add(region);
						}
					}// End Area for loop

					// If set a whole circle, a "全部"(筛选) entry with id "0" is
					// added before the areas of the city
					if (isCircleSet) {
						regionAreaAll.setRegion_name("全部");
						regionAreaAll.setRegion_id("0");
						// Inserting at index 0 puts the "全部" entry first, so the area count
						// grows by one.
						listRegions.add(0, regionAreaAll);
					}
					// Area lists are keyed by the city ID as a string, the same form updateAreas
					// builds with "" + getRegion_id().
					hashMapArea.put("" + regionCity.getRegion_id(), listRegions);
				}
			}

			// Initializing a default selection
			mListRegionCity = hashMapCity.get(mListRegionProvince.get(
					mActiveProvince).getRegion_id());
			mListRegionArea = hashMapArea.get(mListRegionCity.get(mActiveCity)
					.getRegion_id());
			LogUtils.logDebug("***province size=" + mListRegionProvince.size()
					+ ",city size=" + mListRegionCity.size() + ",area size="
					+ mListRegionArea.size());
		} catch (Exception e) {
			e.printStackTrace();
			// A failed response leaves the lists empty, so the lookup above throws; its own
			// message is kept. A throw after a good response fails the parse as well.
			if (isSuccess) {
				message = e.getMessage();
			}
			isSuccess = false;
		}

		// Exactly one of success or toast is posted, and the dialog is always dismissed
		// afterwards, whichever path ran.
		if (isSuccess) {
			myHandler.sendEmptyMessage(GET_CITY_SUCCESS);
		} else {
			// Show Toast
			Message msg2 = new Message();
			msg2.what = SHOW_TOAST_MESSAGE;
			msg2.obj = message;
			myHandler.sendMessage(msg2);
		}
		// Dismiss the progress dialog
		myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
		return isSuccess;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.country_picker_custom);
		// Set activity properties
		Window dialogWindow = getWindow();
		dialogWindow.setGravity(Gravity.BOTTOM);
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay(); // Get the screen resolution of the
											// host
		WindowManager.LayoutParams p = getWindow().getAttributes();
		// p and param are the same attributes object. Setting width on the window makes the picker
		// span the full screen width, and gravity anchors it to the bottom.
		p.width = d.getWidth();
		WindowManager.LayoutParams param = dialogWindow.getAttributes();
		param.width = d.getWidth();
		dialogWindow.setAttributes(param);

		preferencesSettings = new SharedPreferencesSettings(this);
		// Get the extra value from intent
		try {
			// Whole-circle mode must be read before parsing, because it decides whether "全部"
			// entries are added to each area list.
			isCircleSet = getIntent().getBooleanExtra(INTENT_KEY_IS_CIRCLE_SET,
			        false);
			isShowArea = getIntent().getBooleanExtra(INTENT_KEY_IS_SHOW_AREA,
			        true);
		} catch (Exception e) {
			e.printStackTrace();
		}

		tvCancel = (TextView) findViewById(R.id.textview_cancel);
		tvNext = (TextView) findViewById(R.id.textview_next);
		tvCancel.setOnClickListener(this);
		tvNext.setOnClickListener(this);
		// The region data is held in static fields, so it survives across launches in the same
		// process. It is only fetched again when any list or map is missing or empty.
		if (mListRegion == null || mListRegion.size() < 1
				|| mListRegionProvince == null
				|| mListRegionProvince.size() < 1 || mListRegionCity == null
				|| mListRegionCity.size() < 1 || mListRegionArea == null
				|| mListRegionArea.size() < 1 || hashMapCity == null
				|| hashMapCity.size() < 1 || hashMapArea == null
				|| hashMapArea.size() < 1) {
			new GetOpenRegionThread().start();
		} else {
			// Cached static data is shown right away, using the selection indices saved from the
			// previous use.
			myHandler.sendEmptyMessage(GET_CITY_SUCCESS);
		}
	}

	/**
	 * Province Adapter
	 */
	private class ProvinceAdapter extends AbstractWheelTextAdapter {
		protected ProvinceAdapter(Context context) {
			super(context, R.layout.country_item, NO_RESOURCE);
			setItemTextResource(R.id.country_name);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			View view = super.getItem(index, cachedView, parent);
			return view;
		}

		/**
		 * Guards against a null list because the lists are reassigned from map lookups that may
		 * return null.
		 */
		@Override
		public int getItemsCount() {
			return mListRegionProvince == null ? 0 : mListRegionProvince.size();
		}

		@Override
		protected CharSequence getItemText(int index) {
			return mListRegionProvince.get(index).getRegion_name();
		}
	}

	/**
	 * City Adapter
	 */
	private class CityAdapter extends AbstractWheelTextAdapter {
		protected CityAdapter(Context context) {
			super(context, R.layout.country_item, NO_RESOURCE);
			setItemTextResource(R.id.country_name);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			View view = super.getItem(index, cachedView, parent);
			return view;
		}

		@Override
		public int getItemsCount() {
			return mListRegionCity == null ? 0 : mListRegionCity.size();
		}

		@Override
		protected CharSequence getItemText(int index) {
			return mListRegionCity.get(index).getRegion_name();
		}
	}

	/**
	 * Area Adapter
	 */
	private class AreaAdapter extends AbstractWheelTextAdapter {
		protected AreaAdapter(Context context) {
			super(context, R.layout.country_item, NO_RESOURCE);
			setItemTextResource(R.id.country_name);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			View view = super.getItem(index, cachedView, parent);
			return view;
		}

		@Override
		public int getItemsCount() {
			return mListRegionArea == null ? 0 : mListRegionArea.size();
		}

		@Override
		protected CharSequence getItemText(int index) {
			return mListRegionArea.get(index).getRegion_name();
		}
	}

	@Override
	public void onClick(View view) {
		try {
			switch (view.getId()) {
			case R.id.textview_cancel:
				finish();
				break;
			case R.id.textview_next:
				Intent intent = new Intent();
				// Province | City | County | CountyID | CityID
				intent.putExtra(
						INTENT_KEY_EXTRA,
						new StringBuilder("").append(
								mListRegionProvince.get(province
										.getCurrentItem()).getRegion_name())
								.append("|")
								.append(mListRegionCity.get(city
										.getCurrentItem()).getRegion_name())
								.append("|")
								.append(mListRegionArea
										.get(area.getCurrentItem())
										.getRegion_name()).append("|").append(mListRegionArea
										.get(area.getCurrentItem())
										.getRegion_id()).append("|").append(mListRegionCity
										.get(city.getCurrentItem())
										.getRegion_id()).toString());
				setResult(RESULT_OK, intent);
				finish();
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
