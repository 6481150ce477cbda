/*
 * Handles a finished-download broadcast. When the broadcast is for the download whose id was saved
 * in preferences, it looks that download up in DownloadManager and opens its local file with an
 * install intent. Any exception is printed and reported with a toast asking the user to retry.
 */
package com.dream.ttxs.daxuewen;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.dream.ttxs.daxuewen.utils.LogUtils;
import com.dream.ttxs.daxuewen.utils.SharedPreferencesSettings;

import java.io.File;

/**
 * apk下载完成后广播接收者，安装apk
 */

public class DownloadEndBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            SharedPreferencesSettings preferencesSettings = new SharedPreferencesSettings(context);
            // Both ids default to -1 when absent; broadcasts for other downloads do not match and
            // are ignored.
            long downloadId = preferencesSettings.getPreferenceValue(SharedPreferencesSettings.KEY_APK_DOWNLOAD_ID, -1L);
            long reference = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            if(downloadId == reference){
                //安装apk
                DownloadManager downloadManager = (DownloadManager)context.getSystemService(Context.DOWNLOAD_SERVICE);
                Intent intentInstall = new Intent(Intent.ACTION_VIEW);
                // A receiver's context is not an Activity, so starting an activity from it needs
                // FLAG_ACTIVITY_NEW_TASK.
                intentInstall.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                DownloadManager.Query myDownloadQuery = new DownloadManager.Query();
                myDownloadQuery.setFilterById(reference);
                Cursor myDownload = downloadManager.query(myDownloadQuery);
                try {
                    // The query filters by one id, so only the first row is read; if there is no
                    // row, nothing is installed.
                    if (myDownload.moveToFirst()) {
                        int fileNameIdx = myDownload.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME);
                        int fileUriIdx = myDownload.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI);
                        String fileName = myDownload.getString(fileNameIdx);
                        String fileUri = myDownload.getString(fileUriIdx);
                        LogUtils.logDebug("****download end=" + fileName + " : " + fileUri);
                        // The install intent points at the local file path as a file URI with the
                        // APK MIME type; the URI column is only logged.
                        intentInstall.setDataAndType(Uri.fromFile(new File(fileName)), "application/vnd.android.package-archive");
                        context.startActivity(intentInstall);
                    }
                } finally {
                    // The cursor is closed on every path through the inner block, including when
                    // starting the installer throws before the outer catch shows the toast.
                    myDownload.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            com.dream.ttxs.daxuewen.utils.Utils.showToast(context,"APP下载失败，请重试！");
        }
    }
}
