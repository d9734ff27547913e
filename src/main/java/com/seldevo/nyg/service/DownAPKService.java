/*
 * Downloads an updated APK from the URL in the start intent, shows its progress in a status-bar
 * notification, checks that the package is signed with exactly the installed app's certificates,
 * then opens the system installer on it. onCreate picks the download directory and obtains the
 * shared requester before onStartCommand starts the download. The anonymous response handler
 * drives the notification through the fields mNotificationManager and builder, which its onStart
 * creates, so the progress, failure and success callbacks rely on onStart having run first.
 */
package com.seldevo.nyg.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import com.seldevo.nyg.R;
import com.seldevo.nyg.http.Requester;
import com.seldevo.nyg.http.interfaces.IRequester;
import com.seldevo.nyg.utils.ToastUtil;
import com.loopj.android.http.FileAsyncHttpResponseHandler;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.HashSet;

import org.apache.http.Header;

public class DownAPKService extends Service{
	
	/**
	 * One fixed ID, so each notify call replaces the same notification and cancel removes it.
	 */
	private final int NotificationID = 0x00010000;
    private NotificationManager mNotificationManager = null;
    private NotificationCompat.Builder builder;
	private String APK_url = "";
	private String APK_dir = "";
	private IRequester requester;

	public static final String ACTION_DOWNAPKSERVICE = "com.seldevo.mall.DownAPKService";


	/**
	 * Returning null means the service cannot be bound; it is driven only by start intents.
	 */
	public IBinder onBind(Intent intent) {
		return null;
	}

	public void onCreate() {
		super.onCreate();
		initAPKDir();
		requester = Requester.getInstance(getApplicationContext());
	}

	public int onStartCommand(Intent intent, int flags, int startId) {
		System.out.println("onStartCommand");
		// Each start command reads the URL again and starts another download to the same Mall.apk
		// path.
		APK_url = intent.getStringExtra("apk_url");
		DownFile(APK_url, APK_dir + File.separator + "Mall.apk");
		// A service restarted after its process was killed gets this intent again, not null.
		return START_REDELIVER_INTENT;
	}

	private void initAPKDir()
	{
		// External storage is used only while it is mounted; otherwise the app's private files
		// directory gets the same subfolder.
		if(isHasSdcard())
			APK_dir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Seldevo_Mall/download/";
		else
			APK_dir = getApplicationContext().getFilesDir().getAbsolutePath() + "/Seldevo_Mall/download/";
		File destDir = new File(APK_dir);
		// mkdirs also creates every missing parent directory.
		if(!destDir.exists()) destDir.mkdirs();
	}
	private boolean isHasSdcard()
    {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

	private void DownFile(String file_url, String target_name)
	{
		File file = new File(target_name);
		// Removes a package left from an earlier run before the handler writes to the same path.
		if(file.exists())
			file.delete();
		requester.downloadFile(file_url,new FileAsyncHttpResponseHandler(file) {
			// Bytes written at the last notification refresh; starts at 0 for each handler.
			long current;
			@Override
			public void onStart() {
				mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
				builder = new NotificationCompat.Builder(getApplicationContext());
				builder.setSmallIcon(R.mipmap.ic_launcher);/* 设置状态栏里面的图标（小图标） */
				builder.setTicker("正在下载新版本");/* 通知到达时状态栏滚动显示的文字 */

				builder.setContentTitle(getApplicationName());
				builder.setContentText("正在下载,请稍后...");/* 下载内容 */
				builder.setNumber(0);
				builder.setAutoCancel(true);

				mNotificationManager.notify(NotificationID, builder.build());
			}

			public void onProgress(long bytesWritten, long totalSize) {
				int progress = (int) bytesWritten;
				int total = (int) totalSize;
				// The notification refreshes only when more than 2% of the total has arrived since
				// the last refresh: with a total of 1,000,000 bytes, 20,000 gives exactly 0.02 and
				// is skipped, while 20,001 passes and moves current forward.
				float percent=(float) (bytesWritten-current)/total;
				if(percent>0.02){
					current=bytesWritten;
					builder.setProgress(total, progress, false);
					// getPercent turns the ratio into text, e.g. progress 512 of 1024 gives
					// 50.00%.
					builder.setContentInfo(getPercent(progress,total));
					mNotificationManager.notify(NotificationID, builder.build());
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable,
								  File file) {
				throwable.printStackTrace();
				// On failure the progress notification is removed and a toast asks the user to
				// check the network.
				mNotificationManager.cancel(NotificationID);
				ToastUtil.showTextToast(getApplicationContext(), "下载失败，请检查网络！",
						Toast.LENGTH_LONG);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,File file) {
				// A package whose certificates differ from the installed app's is deleted and the
				// user is told, so the installer is not opened for it.
				if (!hasSameSignatures(file)) {
					file.delete();
					mNotificationManager.cancel(NotificationID);
					ToastUtil.showTextToast(getApplicationContext(), "安装包校验失败！",
							Toast.LENGTH_LONG);
					return;
				}
				Intent intent = new Intent(Intent.ACTION_VIEW);

				System.out.println(file.getPath());
				Uri uri = Uri.fromFile(new File(file.getPath()));
				intent.setDataAndType(uri,
						"application/vnd.android.package-archive");
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// Request code 0 and flags 0; tapping the notification opens the installer on the
				// downloaded file.
				PendingIntent mPendingIntent = PendingIntent.getActivity(DownAPKService.this, 0, intent, 0);
				builder.setContentText(new StringBuffer().append("下载完成,请点击安装"));
				builder.setContentIntent(mPendingIntent);
				mNotificationManager.notify(NotificationID, builder.build());
				Vibrator vibrator = (Vibrator)getSystemService(Service.VIBRATOR_SERVICE);
		        vibrator.vibrate(1000);
		        //服务要停止
		        stopSelf();
				// The installer is also launched directly, so the notification is cancelled right
				// after; FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a service.
				startActivity(intent);
				mNotificationManager.cancel(NotificationID);

			}
		});
	}

	/**
	 * True only when both the archive and the installed package report at least one signature and
	 * the two sets are equal, so order and duplicates do not matter; an unreadable archive or a
	 * missing installed package gives false.
	 */
	private boolean hasSameSignatures(File apk) {
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null || archive.signatures.length == 0)
			return false;
		try {
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			if (installed.signatures == null || installed.signatures.length == 0)
				return false;
			return new HashSet<Signature>(Arrays.asList(installed.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	private String getPercent(int progress, int total) {
		// Multiplying by 1.0 forces floating-point division; integer division would give 0 for any
		// partial progress.
		double tempResult = progress * 1.0 / total;
		DecimalFormat df1 = new DecimalFormat("0.00%");
		return df1.format(tempResult);
	}



	/**
	 * Gives the label the package manager reports for this app, used as the notification title.
	 */
	private String getApplicationName() {
		PackageManager packageManager = null;
		ApplicationInfo applicationInfo = null;
		try {
			packageManager = getApplicationContext().getPackageManager();
			applicationInfo = packageManager.getApplicationInfo(getPackageName(),
					0);
		} catch (PackageManager.NameNotFoundException e) {
			applicationInfo = null;
		}
		return (String) packageManager
				.getApplicationLabel(applicationInfo);
	}

	public void onDestroy() {
		super.onDestroy();
		stopSelf();
	}

}
