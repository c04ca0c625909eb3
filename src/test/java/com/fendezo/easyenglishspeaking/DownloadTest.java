package com.fendezo.easyenglishspeaking;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import stubs.FileHost;
import stubs.LessonsServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Downloading a lesson from the file host, and another quality of it. */
public class DownloadTest extends AppTest {

	/** Picks a quality and waits till the download has been reported and has finished. */
	void choose(int button) throws InterruptedException {
		// Counted before the press, so a report from an earlier download cannot end the wait.
		int reports = LessonsServer.downloads.size();
		press(dialog("Download"), button);
		// Needs both a new report and a cleared flag, so the wait ends neither before the download
		// starts nor while it runs.
		waitFor(() -> LessonsServer.downloads.size() > reports && !activity.downloadstatus);
	}

	@Test
	public void highQualityDownload() throws Exception {
		launch("Sample Videos");
		row("1").performClick();
		choose(AlertDialog.BUTTON_POSITIVE);
		assertEquals("Lesson 1 high quality video\n", read(lessonFile("1.video")));
		assertEquals("Lesson 1 script image\n", read(lessonFile("1.image")));
		Notification done = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
		// The bar keeps the last update's 100 once "Download complete" is shown.
		assertEquals(100, done.extras.getInt(Notification.EXTRA_PROGRESS));
		assertEquals("Download complete", done.extras.getString(Notification.EXTRA_TEXT));
		Map<String, String> report = LessonsServer.downloads.get(0);
		assertEquals("1", report.get("video_id"));
		// High quality is reported as "3"; low quality is reported as "2".
		assertEquals("3", report.get("quality"));
		assertEquals(Start.ACCOUNT, report.get("email_id"));
		// a second download may start
		row("1").performLongClick();
		// A long press on a downloaded lesson offers another quality.
		assertEquals("Do you want to download a different quality video?", shadowOf(dialog("Download")).getMessage().toString());
	}

	@Test
	public void lowQualityDownload() throws Exception {
		launch("Sample Videos");
		row("3").performClick();
		// The neutral button picks low quality.
		choose(AlertDialog.BUTTON_NEUTRAL);
		assertEquals("Lesson 3 low quality video\n", read(lessonFile("3.video")));
		assertEquals("Lesson 3 script image\n", read(lessonFile("3.image")));
		assertEquals("2", LessonsServer.downloads.get(0).get("quality"));
	}

	@Test
	public void aLongPressFetchesAnotherQuality() throws Exception {
		launch("Sample Videos");
		row("1").performClick();
		choose(AlertDialog.BUTTON_POSITIVE);
		row("1").performLongClick();
		choose(AlertDialog.BUTTON_NEUTRAL);
		// Low quality replaces high quality under the same file name.
		assertEquals("Lesson 1 low quality video\n", read(lessonFile("1.video")));
		assertEquals("2", LessonsServer.downloads.get(1).get("quality"));
	}

	@Test
	public void aDroppedDownloadLeavesNoFilesAndIsNotReported() throws Exception {
		launch("Sample Videos");
		row("1").performClick();
		FileHost.answersBeforeDrop = 2; // the video's two requests are answered, then the network drops
		press(dialog("Download"), AlertDialog.BUTTON_POSITIVE);
		ShadowLooper.idleMainLooper();
		waitFor(() -> !activity.downloadstatus);
		Notification failed = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
		assertEquals("Download failed", failed.extras.getString(Notification.EXTRA_TEXT));
		// No partial file stays behind, and the failed download is not reported.
		assertFalse(lessonFile("1.video").exists() || lessonFile("1.image").exists());
		assertTrue(LessonsServer.downloads.isEmpty());
		// the lesson can be downloaded again
		row("1").performClick();
		// The first-download message shows the lesson does not count as downloaded.
		assertEquals("What quality of video would you like to download?", shadowOf(dialog("Download")).getMessage().toString());
	}

	@Test
	public void noDownloadOfflineOrWhileOneRuns() throws Exception {
		offline();
		launch("Sample Videos");
		row("1").performClick();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("Please switch on internet connection", ShadowToast.getTextOfLatestToast());

		launch("Sample Videos");
		// Sets the flag directly so a busy download is simulated without starting one.
		activity.downloadstatus = true;
		row("3").performClick();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("Please wait till download finshes", ShadowToast.getTextOfLatestToast());
		assertFalse(lessonFile("1.video").exists() || lessonFile("3.video").exists());
	}
}
