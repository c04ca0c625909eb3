/*
 * Drives one notification through the life of a download. createNotification must come first,
 * because it sets the id, manager and builder that progressUpdate, completed and failed reuse;
 * calling those earlier throws NullPointerException. Each later call edits the same builder and
 * posts it again under the same id, so the shown notification is replaced rather than joined by
 * another.
 */
package com.fendezo.easyenglishspeaking;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

// Shows the progress of a video download in the notification bar
public class NotificationHelper {
	
	private Context mContext;
	private int NotificationID;
	private Notification.Builder mBuilder;
	private NotificationManager mNotificationManager;
	
	public NotificationHelper(Context context) {
		mContext = context;
	}
	
	// Shows an ongoing download notification under the given id
	public void createNotification(String title, String text, int id) {
		NotificationID = id;
		mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		// From Android 8 every notification needs a channel. Creating a channel that already
		// exists with the same values does nothing, so each call can repeat this.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			mNotificationManager.createNotificationChannel(new NotificationChannel("downloads", "Downloads", NotificationManager.IMPORTANCE_LOW));
			mBuilder = new Notification.Builder(mContext, "downloads");
		}
		else {
			mBuilder = new Notification.Builder(mContext);
		}
		mBuilder.setSmallIcon(android.R.drawable.stat_sys_download)
		.setContentTitle(title)
		.setContentText(text)
		.setOngoing(true)
		.setProgress(100, 0, false);
		mNotificationManager.notify(NotificationID, mBuilder.build());
	}
	
	// Shows the download's progress in percent
	public void progressUpdate(int percent) {
		mBuilder.setProgress(100, percent, false).setContentText(percent + "% complete");
		mNotificationManager.notify(NotificationID, mBuilder.build());
	}
	
	// Shows that the download has finished
	public void completed() {
		// Progress is left where the last update put it.
		mBuilder.setSmallIcon(android.R.drawable.stat_sys_download_done)
		.setContentText("Download complete")
		.setOngoing(false);
		mNotificationManager.notify(NotificationID, mBuilder.build());
	}
	
	// Shows that the download has stopped before its end
	public void failed() {
		mBuilder.setSmallIcon(android.R.drawable.stat_notify_error)
		.setContentText("Download failed")
		.setProgress(0, 0, false)
		.setOngoing(false);
		mNotificationManager.notify(NotificationID, mBuilder.build());
	}
}
