package com.dream.ttxs.daxuewen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dream.ttxs.daxuewen.model.User;
import com.dream.ttxs.daxuewen.wheel.CountryPickerCustomActivity;
import com.dream.ttxs.daxuewen.wheel.UserTypePickerCustomActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import backend.BackendServer;

import com.alibaba.fastjson.JSONObject;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.FeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs each test against the backend replacement (stubs/server), reset to its data file, with the
 * app's process-wide statics back at their start values.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	@BeforeClass
	public static void startServer() throws Exception {
		BackendServer.start();
	}

	@Before
	public void resetState() {
		// Each test sets the flag again before any screen starts.
		hostEmbeddedActivities();
		// The app keeps these values in statics that outlive a test. They go back to a new
		// process's start values so no test sees another's login or counts.
		BackendServer.reset();
		MyApplication.user = new User();
		MyApplication.mHashMapGoodAt.clear();
		MyApplication.mHashMapUserType.clear();
		MyApplication.IMAGE_URL_VERIFY = "";
		MyApplication.questionNum = 0;
		MyApplication.unAnswerNum = 0;
		MyApplication.commentNum = 0;
	}

	/**
	 * LocalActivityManager starts MainActivity's tab screens through ActivityThread, which on
	 * SDK 35 asks the package manager about SDK sandboxes when this flag is on; Robolectric's
	 * package manager can't answer, so the flag is turned off, as on devices without sandboxes.
	 */
	static void hostEmbeddedActivities() {
		FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl(new FeatureFlagsImpl());
		flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
		ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
	}

	/** Idles the main looper until the condition holds; the screens' worker threads post to it. */
	protected static void waitFor(String what, BooleanSupplier condition) {
		// The limit is 15 s of real time, because the screens' loads run on real threads.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			// Idles before each check, so results already posted by workers are counted.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	protected static <T extends Activity> T launch(Class<T> type) {
		return Robolectric.buildActivity(type).setup().get();
	}

	protected static <T extends Activity> T launch(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Waits for the activity to start another screen of the given class and returns its intent. */
	protected static Intent waitForStart(Activity from, Class<?> type) {
		waitFor(type.getSimpleName() + " from " + from.getClass().getSimpleName(),
				() -> shadowOf(from).peekNextStartedActivity() != null);
		// getNextStartedActivity consumes the intent, so the next wait only sees a later start.
		Intent next = shadowOf(from).getNextStartedActivity();
		// Fails if the screen started something other than the expected class first.
		assertEquals(type.getName(), next.getComponent().getClassName());
		return next;
	}

	/** Starts the activity that a screen asked for, as the system would. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T follow(Activity from, Class<T> type) {
		return launch(type, waitForStart(from, type));
	}

	protected static void waitForToast(String text) {
		waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	protected static void type(Activity activity, int id, String value) {
		((TextView) activity.findViewById(id)).setText(value);
	}

	protected static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		// performClick returns false when the view has no click listener, so a dead button fails
		// here.
		assertTrue("clickable " + activity.getResources().getResourceEntryName(id), view.performClick());
	}

	/** A user as the server holds it. */
	protected static JSONObject user(String id) {
		return BackendServer.state().users.get(id);
	}

	/** Opens the picker the screen asked for, taps the named rows of its wheels in turn and hands the result back. */
	protected static void pick(Activity from, Class<? extends Activity> picker, String... rows) {
		Intent intent = waitForStart(from, picker);
		Activity sheet = launch(picker, intent);
		for (String row : rows) {
			// Rows appear only after the picker's load. Tapping in order lets the next wheel fill
			// in for the row just chosen.
			waitFor(row + " in " + picker.getSimpleName(), () -> tap(sheet.getWindow().getDecorView(), row));
		}
		click(sheet, R.id.textview_next);
		// textview_next must finish the picker, or there is no result to hand back.
		assertTrue(sheet.isFinishing());
		shadowOf(from).receiveResult(intent, shadowOf(sheet).getResultCode(), shadowOf(sheet).getResultIntent());
	}

	/** Taps the wheel row showing the text; false while no such row is shown. */
	private static boolean tap(View view, String text) {
		if (view instanceof TextView && view.getId() == R.id.country_name && text.equals(((TextView) view).getText().toString())) {
			View row = view;
			// The text view itself has no listener, so the click goes to its first ancestor that
			// has one.
			while (!row.hasOnClickListeners() && row.getParent() instanceof View) {
				row = (View) row.getParent();
			}
			row.performClick();
			return true;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				if (tap(group.getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	/** Logs in through LoginActivity as a user of the data file; returns the main screen it opens. */
	protected static MainActivity login(String account, String password) {
		LoginActivity login = launch(LoginActivity.class);
		type(login, R.id.edittext_account, account);
		type(login, R.id.edittext_password, password);
		click(login, R.id.textview_login);
		return follow(login, MainActivity.class);
	}

	/**
	 * Robolectric's Activity shadow answers getParent() from a field of its own, not from the
	 * mParent that MainActivity's LocalActivityManager gives its tab screens; this hands it on, so a
	 * tab screen reaches MainActivity through getParent() as on a device.
	 */
	@Before
	public void passParentToEmbeddedActivities() {
		org.robolectric.RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(
				new android.app.Application.ActivityLifecycleCallbacks() {
			@Override
			public void onActivityCreated(Activity activity, android.os.Bundle savedInstanceState) {
				// The parent is read by reflection from the Activity field that
				// LocalActivityManager sets.
				Activity parent = ReflectionHelpers.getField(activity, "mParent");
				if (parent != null) {
					shadowOf(activity).setParent(parent);
				}
			}

			@Override
			public void onActivityStarted(Activity activity) {
			}

			@Override
			public void onActivityResumed(Activity activity) {
			}

			@Override
			public void onActivityPaused(Activity activity) {
			}

			@Override
			public void onActivityStopped(Activity activity) {
			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, android.os.Bundle outState) {
			}

			@Override
			public void onActivityDestroyed(Activity activity) {
			}
		});
	}

	/** The adapter the screen gave the list (inside the list's header wrapper); null while a reload runs. */
	protected static ListAdapter adapter(Activity activity, int listId) {
		ListAdapter adapter = ((PullToRefreshListView) activity.findViewById(listId)).getRefreshableView().getAdapter();
		// The list wraps the screen's adapter for its header and footer, so the wrapper is removed
		// here.
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	/** The rows the screen's list holds; -1 while it has no adapter. */
	protected static int count(Activity activity, int listId) {
		ListAdapter adapter = adapter(activity, listId);
		// -1 tells "no adapter" apart from an adapter with no rows.
		return adapter == null ? -1 : adapter.getCount();
	}

	/** The row the screen's list draws at the position, with its listeners. */
	protected static View row(Activity activity, int listId, int position) {
		return row((PullToRefreshListView) activity.findViewById(listId), position);
	}

	/** The rows the list's adapter holds, without its header and footer. */
	protected static int rows(PullToRefreshListView list) {
		ListView view = list.getRefreshableView();
		return view.getAdapter() == null ? 0 : view.getCount() - view.getHeaderViewsCount() - view.getFooterViewsCount();
	}

	/** The row the list's adapter draws at the position. */
	protected static View row(PullToRefreshListView list, int position) {
		ListView view = list.getRefreshableView();
		// Builds a new row through the list's header-wrapping adapter, so the position is shifted
		// past the headers. It is not the view on screen, but it carries the adapter's listeners.
		return view.getAdapter().getView(view.getHeaderViewsCount() + position, null, view);
	}

	/** Scrolls the list to its end, then drags it up from its bottom and lets go, as a finger would. */
	protected static void pullUp(PullToRefreshListView list) {
		ListView rows = list.getRefreshableView();
		waitFor("rows laid out", () -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			return rows.getChildCount() > 0;
		});
		// Up to five drags bring the last row into view. The sixth drag, from the end, is the one
		// that must start the pull from the end.
		for (int i = 0; i < 5 && rows.getLastVisiblePosition() < rows.getCount() - 1; i++) {
			drag(list);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
		drag(list);
		assertEquals(PullToRefreshBase.Mode.PULL_FROM_END, list.getCurrentMode());
	}

	private static void drag(PullToRefreshListView list) {
		long t = SystemClock.uptimeMillis();
		// The drag starts 10 px above the bottom and moves 60 px per step, 600 px in all over 100
		// ms, and lifts at 200 ms.
		float x = list.getWidth() / 2f, y = list.getHeight() - 10;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int step = 1; step <= 10; step++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 10, MotionEvent.ACTION_MOVE, x, y - step * 60, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, y - 600, 0));
	}

	/** The region and user type pickers keep their lists in statics; each test starts them empty, as a new process does. */
	@Before
	public void emptyPickerLists() {
		// New empty lists and maps are assigned, and the active wheel positions go back to 0, as
		// in a new process.
		CountryPickerCustomActivity.mListRegion = new ArrayList<>();
		CountryPickerCustomActivity.mListRegionProvince = new ArrayList<>();
		CountryPickerCustomActivity.mListRegionCity = new ArrayList<>();
		CountryPickerCustomActivity.mListRegionArea = new ArrayList<>();
		CountryPickerCustomActivity.hashMapCity = new HashMap<>();
		CountryPickerCustomActivity.hashMapArea = new HashMap<>();
		CountryPickerCustomActivity.mActiveProvince = CountryPickerCustomActivity.mActiveCity = CountryPickerCustomActivity.mActiveArea = 0;
		UserTypePickerCustomActivity.mListUserType.clear();
	}

	/** Opens the picker the screen asked for, waits for the error toast of its failed load and closes it. */
	protected static void pickerFails(Activity from, Class<? extends Activity> picker) {
		// The toast count is taken before launch, so only a toast from this open counts as the
		// failure.
		int toasts = ShadowToast.shownToastCount();
		Activity sheet = launch(picker, waitForStart(from, picker));
		waitFor("error in " + picker.getSimpleName(), () -> ShadowToast.shownToastCount() > toasts);
		click(sheet, R.id.textview_cancel);
	}

	/** Drags the list down from its top and lets go, as a finger pulling it to reload would. */
	protected static void pullDown(PullToRefreshListView list) {
		waitFor("list laid out", () -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			return list.getHeight() > 0;
		});
		long t = SystemClock.uptimeMillis();
		float x = list.getWidth() / 2f, y = 10;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int step = 1; step <= 10; step++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 10, MotionEvent.ACTION_MOVE, x, y + step * 60, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, y + 600, 0));
		assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, list.getCurrentMode());
	}

	/**
	 * Opens the screen while the server holds its first load and pulls its list down, as one who
	 * doesn't wait for it would; once both loads answer, the list shows its rows once.
	 */
	protected static PullToRefreshListView pullDownWhileLoading(String path, int listId, int count, Supplier<Activity> open) throws Exception {
		PullToRefreshListView list;
		// Both loads must be sent while this thread holds the state's monitor. The method comment
		// says the server holds the first load meanwhile.
		synchronized (BackendServer.state()) {
			int before = requests(path);
			list = open.get().findViewById(listId);
			waitFor("first load of " + path, () -> requests(path) == before + 1);
			pullDown(list);
			waitFor("second load of " + path, () -> requests(path) == before + 2);
		}
		// Waits for at least count rows, lets the other load land, then requires exactly count, so
		// rows added twice fail.
		settle(() -> rows(list) >= count);
		assertEquals(path, count, rows(list));
		return list;
	}

	/** Waits for the condition, then gives the screen's other load time to answer too. */
	protected static void settle(BooleanSupplier condition) throws InterruptedException {
		waitFor("rows", condition);
		// One second of real time for the later of the two replies to post its rows.
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** How many times the app has called the server path. */
	protected static int requests(String path) {
		return (int) BackendServer.state().requests.stream().filter(path::equals).count();
	}
}
