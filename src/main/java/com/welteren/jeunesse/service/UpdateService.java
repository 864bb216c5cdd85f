/*
 * Downloads an update package into app storage on a worker thread and reports progress through a
 * single notification that is reposted as it changes. onStartCommand checks the intent, sets the
 * downloading flag, creates the channel where needed and shows an indeterminate bar. The thread
 * then runs download, clears the flag, posts either the finished or the failed notification and
 * stops the service. All notifications share NOTIFICATION_ID, so each one replaces the last. A
 * start that arrives while a download runs is dropped, not queued.
 */
package com.welteren.jeunesse.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.widget.RemoteViews;

import com.welteren.jeunesse.R;
import com.welteren.jeunesse.utils.Const;
import com.welteren.jeunesse.utils.NetWork;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;

/**
 * 版本更新服务：下载新版本安装包，在通知栏显示进度，下载完成后提示安装
 */
public class UpdateService extends Service {

	private static final String CHANNEL_ID = "update";
	/**
	 * One ID for the progress, finished and failed notifications, so the notification manager
	 * replaces them instead of stacking them.
	 */
	private static final int NOTIFICATION_ID = 0x7f01;
	/**
	 * MIME type the install intent declares, so the package installer is offered the file.
	 */
	private static final String APK_MIME = "application/vnd.android.package-archive";

	private NotificationManager notificationManager;
	/**
	 * Set on the main thread in onStartCommand and cleared by the worker thread, hence volatile;
	 * while it is true, every further start request returns at once.
	 */
	private volatile boolean downloading = false;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent (a restarted service) or a download already under way ends here and leaves
		// the running download alone.
		if (intent == null || downloading) {
			return START_NOT_STICKY;
		}
		final String url = intent.getStringExtra("url");
		String titleExtra = intent.getStringExtra("titleId");
		// Falls back to the app name when the caller gives no title; the title prefixes every
		// notification text.
		final String title = titleExtra == null ? getString(R.string.app_name) : titleExtra;
		// Without a URL there is nothing to download, so the service stops itself instead of
		// staying alive.
		if (url == null || "".equals(url)) {
			stopSelf();
			return START_NOT_STICKY;
		}
		downloading = true;
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// From Android O, notifications need a channel; low importance keeps the repeated progress
		// updates silent.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "版本更新", NotificationManager.IMPORTANCE_LOW);
			notificationManager.createNotificationChannel(channel);
		}
		// A total of -1 shows an indeterminate bar until download posts real progress.
		showProgress(title, 0, -1);
		new Thread() {
			@Override
			public void run() {
				File apk = download(url, title);
				// Cleared before the final notification, so a new start request is accepted as
				// soon as the result is shown.
				downloading = false;
				if (apk != null) {
					showFinished(title, apk);
				} else {
					showFailed(title);
				}
				// Runs in both outcomes, so the service never outlives its one download.
				stopSelf();
			}
		}.start();
		return START_NOT_STICKY;
	}

	/**
	 * 下载安装包，返回保存的文件；失败时返回 null
	 * */
	private File download(String url, String title) {
		// Uses the external app files directory first and the internal one when external storage
		// is unavailable; the name comes from Const.saveFileName, so each download overwrites the
		// previous package.
		File dir = getExternalFilesDir(null);
		if (dir == null) {
			dir = getFilesDir();
		}
		File apk = new File(dir, Const.saveFileName + ".apk");
		InputStream is = null;
		FileOutputStream fos = null;
		try {
			if (!dir.exists() && !dir.mkdirs()) {
				throw new IOException("无法创建目录：" + dir.getAbsolutePath());
			}
			// getStream throws IOException when getEntity returned null (non-2xx status or network
			// error), so that case also ends in the catch below.
			HttpEntity entity = NetWork.getEntity(url, null, NetWork.TYPE_GET);
			is = NetWork.getStream(entity);
			// -1 when the server sent no length; percent then stays -1 for the whole loop.
			long total = entity.getContentLength();
			fos = new FileOutputStream(apk);
			byte[] buf = new byte[8192];
			long count = 0;
			int lastPercent = -1;
			int len;
			while ((len = is.read(buf)) != -1) {
				fos.write(buf, 0, len);
				count += len;
				// Whole-number percent of bytes written, e.g. 8192 of 200000 bytes gives 819200 /
				// 200000 = 4; with an unknown total it is always -1.
				int percent = total > 0 ? (int) (count * 100 / total) : -1;
				// Posts only when the percent changes, so there are about 101 updates rather than
				// one per 8 KB chunk; with an unknown total, percent always equals the initial -1
				// and the indeterminate bar stays.
				if (percent != lastPercent) {
					lastPercent = percent;
					showProgress(title, percent, total);
				}
			}
			fos.flush();
			return apk;
		} catch (IOException e) {
			e.printStackTrace();
			// The partial file is removed so that no truncated package is left behind.
			apk.delete();
			return null;
		} finally {
			try {
				if (fos != null) {
					fos.close();
				}
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 通知栏显示下载进度；total 未知时进度条为不确定状态
	 * */
	private void showProgress(String title, int percent, long total) {
		RemoteViews views = new RemoteViews(getPackageName(), R.layout.notification_item);
		views.setTextViewText(R.id.notificationTitle, title + " 正在下载...");
		if (total > 0) {
			views.setTextViewText(R.id.notificationPercent, percent + "%");
			views.setProgressBar(R.id.notificationProgress, 100, percent, false);
		} else {
			views.setTextViewText(R.id.notificationPercent, "");
			views.setProgressBar(R.id.notificationProgress, 100, 0, true);
		}
		Notification.Builder builder = newBuilder()
				.setSmallIcon(android.R.drawable.stat_sys_download)
				.setTicker(title + " 开始下载")
				.setContent(views)
				.setOngoing(true)
				.setOnlyAlertOnce(true);
		notificationManager.notify(NOTIFICATION_ID, builder.build());
	}

	/**
	 * 下载完成：通知栏提示点击安装，并打开安装界面
	 * */
	private void showFinished(String title, File apk) {
		Intent install = new Intent(Intent.ACTION_VIEW);
		// The installer reads the saved file through its file URI and the package MIME type.
		install.setDataAndType(Uri.fromFile(apk), APK_MIME);
		install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		RemoteViews views = new RemoteViews(getPackageName(), R.layout.notification_item);
		views.setTextViewText(R.id.notificationTitle, title + " 下载完成，点击安装");
		views.setTextViewText(R.id.notificationPercent, "100%");
		views.setProgressBar(R.id.notificationProgress, 100, 100, false);
		Notification.Builder builder = newBuilder()
				.setSmallIcon(android.R.drawable.stat_sys_download_done)
				.setContent(views)
				.setOngoing(false)
				.setAutoCancel(true);
		try {
			// FLAG_UPDATE_CURRENT refreshes an existing PendingIntent with this request code;
			// FLAG_IMMUTABLE is added on versions that support it.
			int piFlags = PendingIntent.FLAG_UPDATE_CURRENT;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				piFlags |= PendingIntent.FLAG_IMMUTABLE;
			}
			builder.setContentIntent(PendingIntent.getActivity(this, 0, install, piFlags));
		} catch (RuntimeException e) {
			// 系统不允许以文件地址交给别的应用时，只显示完成通知
			e.printStackTrace();
		}
		notificationManager.notify(NOTIFICATION_ID, builder.build());
		try {
			// Opens the installer at once as well as through the notification tap; a failure is
			// only logged and the notification stays.
			startActivity(install);
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 下载失败
	 * */
	private void showFailed(String title) {
		RemoteViews views = new RemoteViews(getPackageName(), R.layout.notification_item);
		views.setTextViewText(R.id.notificationTitle, title + " 下载失败");
		views.setTextViewText(R.id.notificationPercent, "");
		views.setProgressBar(R.id.notificationProgress, 100, 0, false);
		Notification.Builder builder = newBuilder()
				.setSmallIcon(android.R.drawable.stat_notify_error)
				.setContent(views)
				.setOngoing(false)
				.setAutoCancel(true);
		notificationManager.notify(NOTIFICATION_ID, builder.build());
	}

	@SuppressWarnings("deprecation")
	private Notification.Builder newBuilder() {
		// From Android O, the channel constructor is used; the channel was created in
		// onStartCommand before the first notification.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			return new Notification.Builder(this, CHANNEL_ID);
		}
		return new Notification.Builder(this);
	}
}
