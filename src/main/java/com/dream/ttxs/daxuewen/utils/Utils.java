package com.dream.ttxs.daxuewen.utils;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dream.ttxs.daxuewen.R;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * 通用工具：提示、进度框、网络状态、图片、上传
 */
public class Utils {

	/**
	 * 下载图片的保存目录。Ends with a separator because DownloadThread appends the file name
	 * directly.
	 */
	public static String IMAGES_SAVE_PATH = Environment.getExternalStorageDirectory().getPath()
			+ "/Daxuewen/Images/";

	/**
	 * Same log switch as LogUtils: debug builds only.
	 */
	public static void logDebug(String debug) {
		LogUtils.logDebug(debug);
	}

	/**
	 * 显示提示（短时间）
	 */
	public static void showToast(Context context, String message) {
		// Short duration by default.
		showToast(context, message, true);
	}

	/**
	 * 显示提示
	 * 
	 * @param isShort
	 *            true for Toast.LENGTH_SHORT (about 2 s, the window of MainActivity's
	 *            "press back again" hint), false for Toast.LENGTH_LONG
	 */
	public static void showToast(Context context, String message, boolean isShort) {
		// A null context is ignored, so late callbacks need no check of their own.
		if (context == null) {
			return;
		}
		Toast.makeText(context, message, isShort ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG).show();
	}

	/**
	 * Builds, but does not show, a centred indeterminate ProgressDialog with the message. It
	 * cannot be cancelled by the user, so the caller must dismiss it.
	 */
	public static ProgressDialog getProgressDialog(Context context, String message) {
		// Pass an Activity: showing a dialog built with the application context fails with a
		// BadTokenException.
		ProgressDialog progressDialog = new ProgressDialog(context);
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(false);
		progressDialog.setMessage(message);
		progressDialog.getWindow().setGravity(Gravity.CENTER);
		return progressDialog;
	}

	/**
	 * Builds, but does not show, a borderless loading dialog: a spinner above the message on a
	 * dark rounded panel. Back cancels it; touches outside do not.
	 */
	public static Dialog createLoadingDialog(Context context, String message) {
		// Sizes are in dp scaled by density, e.g. at density 2.0 the padding is 40 px, the corner
		// 16 px and the text gap 20 px.
		float density = context.getResources().getDisplayMetrics().density;
		int padding = (int) (20 * density);

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		layout.setPadding(padding, padding, padding, padding);
		GradientDrawable background = new GradientDrawable();
		// An alpha of 0xcc is 204 of 255, about 80 percent opaque black.
		background.setColor(Color.argb(0xcc, 0, 0, 0));
		background.setCornerRadius(8 * density);
		// setBackgroundDrawable is used because setBackground only exists from API 16.
		layout.setBackgroundDrawable(background);

		ProgressBar progressBar = new ProgressBar(context);
		layout.addView(progressBar, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		TextView textView = new TextView(context);
		textView.setTextColor(Color.WHITE);
		textView.setGravity(Gravity.CENTER);
		textView.setText(message);
		// GONE also drops the top margin, so a spinner without a message stays centred.
		if (TextUtils.isEmpty(message)) {
			textView.setVisibility(TextView.GONE);
		}
		LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		textParams.topMargin = (int) (10 * density);
		layout.addView(textView, textParams);

		// The window comes from R.style.DialogTranslate, and the dark panel is drawn by the layout
		// background.
		Dialog loadingDialog = new Dialog(context, R.style.DialogTranslate);
		loadingDialog.setCancelable(true);
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		return loadingDialog;
	}

	/**
	 * 网络是否可用
	 * 
	 * @return true when ConnectivityManager reports an active network that is connected; false
	 *         otherwise, and on any failure
	 */
	public static boolean getNetWorkStatus(Context context) {
		try {
			ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			// getSystemService may return null, which counts as no network.
			if (connectivityManager == null) {
				return false;
			}
			NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
			// A network that is still connecting counts as down.
			return networkInfo != null && networkInfo.isConnected();
		} catch (Exception e) {
			// Catches e.g. a SecurityException when the ACCESS_NETWORK_STATE permission is
			// missing.
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 屏幕宽高
	 * 
	 * @return {width, height} in pixels
	 */
	public static int[] getWidthHeight(Activity activity) {
		DisplayMetrics metrics = new DisplayMetrics();
		// These are the default display's metrics, so width and height swap when the screen
		// rotates.
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return new int[] { metrics.widthPixels, metrics.heightPixels };
	}

	/**
	 * 返回指定颜色的文字，用于 TextView.append
	 * 
	 * @param colorString
	 *            a colour Color.parseColor accepts, e.g. "#ffbb33"
	 */
	public static CharSequence getSpannable(Context context, String text, String colorString) {
		SpannableString spannable = new SpannableString(text);
		// Color.parseColor throws IllegalArgumentException on an unknown colour, and a null text
		// throws before that.
		spannable.setSpan(new ForegroundColorSpan(Color.parseColor(colorString)), 0,
				spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spannable;
	}

	/**
	 * 按尺寸缩小解码图片
	 * 
	 * Decodes the file with the largest power-of-two inSampleSize that keeps both sides at least
	 * reqWidth x reqHeight (e.g. 1000x800 for 240x240 gives 2). If the file cannot be decoded,
	 * the drawable defaultResId is decoded instead.
	 */
	public static Bitmap decodeSampledBitmapFromFile(String path, int reqWidth, int reqHeight,
			Context context, int defaultResId) {
		Bitmap bitmap = null;
		try {
			if (!TextUtils.isEmpty(path)) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				// The first pass reads only the size, with no pixel memory.
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(path, options);
				// Sizes of zero or less mean an unreadable file, so the fallback drawable is used.
				if (options.outWidth > 0 && options.outHeight > 0) {
					options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
					// This must be reset, or the second decode would again return no bitmap.
					options.inJustDecodeBounds = false;
					bitmap = BitmapFactory.decodeFile(path, options);
				}
			}
		} catch (OutOfMemoryError e) {
			// OutOfMemoryError is an Error, not an Exception, so it needs its own catch. The
			// default drawable then takes the place of the image.
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// With a null context a failed decode returns null, so callers must check for it.
		if (bitmap == null && context != null) {
			bitmap = BitmapFactory.decodeResource(context.getResources(), defaultResId);
		}
		return bitmap;
	}

	private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth,
			int reqHeight) {
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;
		// A required size of zero or less, or an image already within bounds, keeps 1, which
		// decodes full size.
		if (reqWidth > 0 && reqHeight > 0 && (height > reqHeight || width > reqWidth)) {
			final int halfHeight = height / 2;
			final int halfWidth = width / 2;
			// E.g. 4000x3000 for 500x500 halves to 2000x1500. The sample goes 2 then 4, and stops
			// at 500x375, so 4 is used and gives 1000x750.
			while ((halfHeight / inSampleSize) >= reqHeight
					&& (halfWidth / inSampleSize) >= reqWidth) {
				// Powers of two, because the decoder rounds other values down to one.
				inSampleSize *= 2;
			}
		}
		return inSampleSize;
	}

	/**
	 * 当前 apk 的版本号（versionCode）
	 * 
	 * @return the versionCode from PackageManager, or 0 if the package cannot be read
	 */
	@SuppressWarnings("deprecation")
	public static int getAPKVersionCode(Context context) {
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			// Callers that compare versions get 0 when the package cannot be read.
			return 0;
		}
	}

	/**
	 * 上传文件
	 * 
	 * Posts a multipart/form-data request with the file at filePath in the part "file", plus one
	 * text part (UTF-8) per entry of params, and returns the reply body read as UTF-8.
	 * 
	 * @param params
	 *            extra form fields, may be null
	 * @throws IOException
	 *             on connection failures, including timeouts (60 s to connect, 30 s to read)
	 */
	@SuppressWarnings("deprecation")
	public static String uploadFile2(String url, String filePath, Map<String, String> params)
			throws IOException {
		HttpParams httpParameters = new BasicHttpParams();
		// The connect limit is 60000 ms. The 30000 ms read limit counts silence between packets,
		// so a slow but steady reply is not cut off.
		HttpConnectionParams.setConnectionTimeout(httpParameters, 60000);
		HttpConnectionParams.setSoTimeout(httpParameters, 30000);
		// A new client per call. The finally block below shuts it down.
		HttpClient httpclient = new DefaultHttpClient(httpParameters);

		try {
			HttpPost httpRequest = new HttpPost(url);
			httpRequest.setHeader("Accept", "application/json");

			MultipartEntity entity = new MultipartEntity();
			// A missing file is not checked here. It fails while execute writes the body, as an
			// IOException.
			entity.addPart("file", new FileBody(new File(filePath)));
			if (params != null) {
				Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();
				while (iterator.hasNext()) {
					Map.Entry<String, String> entry = iterator.next();
					// A null value is sent as an empty field rather than dropped.
					String value = entry.getValue() == null ? "" : entry.getValue();
					// UTF-8 keeps Chinese text intact, since StringBody's default charset is
					// US-ASCII.
					entity.addPart(entry.getKey(), new StringBody(value, Charset.forName("UTF-8")));
				}
			}
			// The entity supplies the Content-Type with its boundary, so none is set by hand.
			httpRequest.setEntity(entity);

			logDebug("***upload file=" + filePath + ",url=" + url);
			HttpResponse httpResponse = httpclient.execute(httpRequest);
			// The body is returned whatever the status code, so an error reply reaches the caller
			// as ordinary text to parse.
			String strResult = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
			logDebug("***upload status=" + httpResponse.getStatusLine().getStatusCode()
					+ ",result=" + strResult);
			return strResult;
		} finally {
			// Done in finally, so the connection is released on success and on every exception.
			httpclient.getConnectionManager().shutdown();
		}
	}
}
