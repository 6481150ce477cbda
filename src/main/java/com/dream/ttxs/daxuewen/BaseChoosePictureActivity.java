/*
 * Lets a screen get a square picture from the gallery or the camera and show it in an ImageView
 * handed over through setImageView. A REQUEST_CHANGE_ICON result picks the source. A gallery pick
 * is copied into a new file under PHOTO_DIR, while a camera shot is written straight to
 * mCurrentPhotoFile. Either file is then sent to the system crop screen, whose output in mTempFile
 * is decoded into mBitmap and shown. Each instance also finishes when an ACTION_FINISH broadcast
 * arrives, through a receiver held from onCreate to onDestroy.
 */
package com.dream.ttxs.daxuewen;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.dream.ttxs.daxuewen.utils.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class BaseChoosePictureActivity extends BaseActivity {
	/* 拍照的照片存储位置 */
	public static final File PHOTO_DIR = new File(
			Environment.getExternalStorageDirectory() + "/DCIM/Camera");// 照相机拍照得到的图片的保存目录
	/* 请求识别码 */
	public static final int PHOTO_PICKED_WITH_DATA = 3021;// 从相册中选择
	public static final int PHOTO_PICKED_WITH_CAMERA_DATA = 3022;// 拍照

	public static final int CAMERA_WITH_DATA = 3023;// 载入相机
	public static final int PHOTO_CROP_REQUEST = 3024;// 裁剪结果
	public static final int REQUEST_CHANGE_ICON = 102;// 选择更换头像的方式
	/**
	 * Static, so the camera path is shared by every instance and outlives this one; a second
	 * screen calling doTakePhoto overwrites the path the first is still waiting on. It is kept in
	 * the saved state too, so a process ended while the camera is open still finds the photo.
	 */
	public static File mCurrentPhotoFile;// 照相机拍照得到的图片的存储路径
	/**
	 * Set twice in the gallery flow: first to the copy of the picked image, then by
	 * getCropImageIntent to the fixed crop output, which is the path the crop result is read from.
	 */
	public File mTempFile;// 指定裁剪好的图片路径
	public Bitmap mBitmap;// 头像部分使用

	private ImageView circleImageView;

	public static String ACTION_FINISH = BaseChoosePictureActivity.class
			.getPackage().getName() + ".action_finish";

	public static String STORE_CACHE_PATH = Environment
			.getExternalStorageDirectory().toString() + "/teams360/storecache/";

	/**
	 * Folder for the crop output crop.jpg; getCropImageIntent creates it on demand.
	 */
	public static String STORE_CACHE_IMAGE_PATH = STORE_CACHE_PATH
			+ "/.images/";



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the camera path after the activity is recreated, so a CAMERA_WITH_DATA result
		// can still crop the photo; only a non-null saved string replaces the static field.
		if (savedInstanceState != null && savedInstanceState.getString("current_photo_file") != null) {
			mCurrentPhotoFile = new File(savedInstanceState.getString("current_photo_file"));
		}

		IntentFilter filter = new IntentFilter(ACTION_FINISH);
		// Registered here and unregistered in onDestroy; the two calls must stay paired.
		BaseChoosePictureActivity.this.registerReceiver(broadcastReceiverLogout,
				filter);
	}

	private BroadcastReceiver broadcastReceiverLogout = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				if (ACTION_FINISH.equals(intent.getAction())) {
					BaseChoosePictureActivity.this.finish();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (broadcastReceiverLogout != null)
			BaseChoosePictureActivity.this
					.unregisterReceiver(broadcastReceiverLogout);

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Writes no key when no photo was ever requested, so onCreate then keeps whatever static
		// value exists.
		if (mCurrentPhotoFile != null) {
			outState.putString("current_photo_file", mCurrentPhotoFile.getPath());
		}
	}

	/**
	 * Optional; if this is never called, results still update mBitmap but nothing is displayed.
	 */
	public void setImageView(ImageView view) {
		this.circleImageView = view;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			// Cancelled or failed results do nothing, so mTempFile and mCurrentPhotoFile keep
			// their old values.
			if (RESULT_OK == resultCode) {
				switch (requestCode) {

				case REQUEST_CHANGE_ICON:
					// Value 1 starts the gallery flow and 2 the camera flow; any other value does
					// nothing.
					int returnresult = data.getExtras().getInt("changeicon");
					if (returnresult == 1) {
						doPickPhotoFromGallery();
					} else if (returnresult == 2) {
						doTakePhoto();
					}
					break;

				case PHOTO_PICKED_WITH_DATA:// 从相册获取图片

					// 当用户点击回退按钮就不在继续执行下去
					if (resultCode != RESULT_OK || data == null) {
						return;
					}
					try {

						// 当前返回的是一个内容地址，需要将其转换为正常的路径
						Uri mTempUri = data.getData();
						if (mTempUri != null) {

							// 设置图像储存路径
							mTempFile = new File(PHOTO_DIR + "/"
									+ System.currentTimeMillis() + ".jpg");
							File mParentFile = new File(mTempFile.getParent());
							if (!mParentFile.exists()) {
								mParentFile.mkdirs();
							}
							// Deleting and recreating leaves an empty file for the copy to write
							// into.
							if (mTempFile.exists()) {
								mTempFile.delete();
							}
							mTempFile.createNewFile();

							Uri mUri = Uri.fromFile(mTempFile);

							// 将被选择的图片储存到Uri指定的路径下
							if (savaPhotoFromUriToUri(this, mTempUri, mUri, false)) {
								// 裁剪
								doCropPhoto(mUri);
							}
						}

					} catch (Exception e) {
						e.printStackTrace();
					}

					break;

				case PHOTO_PICKED_WITH_CAMERA_DATA:// 从相机获取的图片

					try {
						// Decodes whatever file mTempFile names at this moment; if decoding yields
						// null, the view is set to show nothing.
						mBitmap = BitmapFactory.decodeFile(mTempFile
								.toString());
						if (this.circleImageView != null)
							this.circleImageView.setImageBitmap(mBitmap);

					} catch (Exception e) {
						e.printStackTrace();
					}

					break;

				case CAMERA_WITH_DATA:// 摄像机

					if (resultCode == RESULT_OK) {

						try {

							LogUtils.logDebug("*****camera with data-current photo file exit="
									+ mCurrentPhotoFile.exists());
							// The camera wrote the photo to mCurrentPhotoFile through
							// EXTRA_OUTPUT, so nothing is read from data; if the static path is
							// null, the log line throws and the catch absorbs it.
							doCropPhoto(Uri.fromFile(mCurrentPhotoFile));
						} catch (Exception e) {
							e.printStackTrace();
						}

					}

					break;

				case PHOTO_CROP_REQUEST:

					// The bitmap is read from mTempFile, where EXTRA_OUTPUT told the crop app to
					// write, so a result without data is shown too.
					if (resultCode == RESULT_OK) {

						mBitmap = BitmapFactory
								.decodeFile(mTempFile.toString());
						// 修改头像图片
						if (this.circleImageView != null)
							this.circleImageView.setImageBitmap(mBitmap);

					}

					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void doTakePhoto() {
		try {

			// 创建文件夹
			PHOTO_DIR.mkdirs();
			// 用当前时间给照片命名
			mCurrentPhotoFile = new File(PHOTO_DIR, getPhotoFileName());
			// If creating the file throws an IOException, the camera is never launched.
			mCurrentPhotoFile.createNewFile();

			Intent intent = getTakePickIntent(mCurrentPhotoFile);
			// The result comes back as CAMERA_WITH_DATA, which crops the file at
			// mCurrentPhotoFile.
			startActivityForResult(intent, CAMERA_WITH_DATA);

			LogUtils.logDebug("****do take photo--mcurrent photo file="
					+ mCurrentPhotoFile.exists());

			LogUtils.logDebug("****paht=" + mCurrentPhotoFile.toString());

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 得到相机的Intent
	 * 
	 * @param f
	 *            拍照保存图片文件的path
	 * @return 直接返回，不需要class指向哪个相机
	 */
	public static Intent getTakePickIntent(File f) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
		// The camera app writes the full-size photo to this file Uri instead of returning it in
		// the result intent.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
		return intent;
	}

	/**
	 * 使用系统当前日期加以调整作为照片的名称
	 * 
	 * @return
	 */
	private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		// The name has fourteen digits down to the second, so two shots in the same second share
		// one name.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		return dateFormat.format(date) + ".jpg";
	}

	protected void doPickPhotoFromGallery() {
		try {
			final Intent intent = getPhotoPickIntent();
			// If no app handles the intent, the exception is only logged and no result arrives.
			startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();

		}
	}

	/**
	 * 创建选择照片的intent
	 * 
	 * @return
	 */
	public Intent getPhotoPickIntent() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
		// Accepts any image MIME type; the chosen item comes back as a Uri in data.getData().
		intent.setType("image/*");
		return intent;
	}

	/**
	 * 保存被选择的图片
	 * 
	 * @param context
	 * @param srcUri
	 * @param dstUri
	 * @param bDeleteOrg
	 * @return
	 */
	static public boolean savaPhotoFromUriToUri(Context context, Uri srcUri,
			Uri dstUri, boolean bDeleteOrg) {
		FileOutputStream out = null;
		InputStream srcstream = null;
		try {
			// The destination is opened in "rw" mode through the content resolver, which accepts
			// the file Uri built by the gallery flow.
			out = context.getContentResolver().openAssetFileDescriptor(dstUri,
					"rw").createOutputStream();
			srcstream = context.getContentResolver().openInputStream(srcUri);
			// Copies in 16 KB chunks until read returns -1 or 0; for example, a 40,000-byte image
			// is read as 16384, 16384, then 7232 bytes.
			byte[] buffer = new byte[1024 * 16];
			int count = 0;
			int totlecount = 0;
			while ((count = srcstream.read(buffer)) > 0) {
				out.write(buffer, 0, count);
				totlecount += count;
			}
		} catch (IOException e) {
			e.printStackTrace();
			// Only failures while opening or copying return false; errors while closing are logged
			// and the method still returns true.
			return false;
		} finally {
			try {
				if (srcstream != null)
					srcstream.close();
				if (out != null)
					out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

			// This runs in the finally block, so the source is deleted even when the copy failed.
			if (bDeleteOrg) // 如果要删除源文件的话
			{
				context.getContentResolver().delete(srcUri, null, null);
			}
		}
		return true;
	}

	/**
	 * 请求Gallery程序执行裁剪
	 * 
	 * @param mUri
	 */
	public void doCropPhoto(Uri mUri) {
		try {
			// 启动gallery去剪辑这个照片
			final Intent intent = getCropImageIntent(mUri);
			// The result is handled under PHOTO_CROP_REQUEST, which reads the cropped image back
			// from mTempFile.
			startActivityForResult(intent, PHOTO_CROP_REQUEST);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 剪切图片
	 * 
	 * @param photoUri
	 * @return
	 */
	public Intent getCropImageIntent(Uri photoUri) {
		Intent intent = null;
		try {
			// 调用Android系统自带的一个图片剪裁页面
			// 裁剪后的图片存储到路径
			mTempFile = new File(STORE_CACHE_IMAGE_PATH + "crop.jpg");
			File mParentFile = new File(mTempFile.getParent());
			if (!mParentFile.exists()) {
				mParentFile.mkdirs();
			}
			if (mTempFile.exists()) {
				mTempFile.delete();
			}
			mTempFile.createNewFile();
			// If no app handles this action, the catch in doCropPhoto logs the error and no crop
			// result arrives.
			intent = new Intent("com.android.camera.action.CROP", null);
			intent.setDataAndType(photoUri, "image/*");
			intent.putExtra("crop", "true");
			// A 1:1 aspect ratio with a 300x300 output gives a square picture of fixed size.
			intent.putExtra("aspectX", 1);// 裁剪图片的宽高比例
			intent.putExtra("aspectY", 1);

			intent.putExtra("outputX", 300);// 返回图片的宽高
			intent.putExtra("outputY", 300);
			intent.putExtra("scale", true);
			intent.putExtra("nofacedetection", true);
			// 设置裁剪之后的图片存储路径
			intent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(mTempFile));

			intent.putExtra("outputFormat",
					Bitmap.CompressFormat.JPEG.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Returns null if preparing the output file threw before the intent was built.
		return intent;
	}
	
	static public boolean savaPhotoFromUriToFile(Context context, Uri srcUri, String destFilePath)
	{
        // Unlike savaPhotoFromUriToUri, this returns true only when the whole copy finished. The
        // destination is a plain path opened with FileOutputStream, which replaces any existing
        // file.
        boolean success = false;  
	    FileOutputStream out = null;  
	    InputStream srcstream = null;  
	    try { 
	        out = new FileOutputStream(destFilePath);  
	        srcstream =	context.getContentResolver().openInputStream(srcUri); 
	        byte [] buffer = new byte[1024 * 16];  
	        int count = 0;
	        int totlecount = 0;
	        while((count = srcstream.read(buffer)) > 0) {  
	            out.write(buffer, 0, count);
	            totlecount += count;
	        }
	        success = true;
	        LogUtils.logDebug("***total lenght="+ totlecount);
	    } catch(IOException e) {  
	        e.printStackTrace();  
	    } finally {   
	        try {  
	            if (srcstream != null)
	                srcstream.close();  
	            if (out != null)
	                out.close();  
	        } catch(IOException e) {  
	            e.printStackTrace();  
	        }      
	    }  
	    return success;
	}


}
