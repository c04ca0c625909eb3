package com.fendezo.easyenglishspeaking;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import stubs.PlayStoreBilling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** What the tests share: the host's part from Start, then VideoList launched as the main screen does. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	PlayStoreBilling playStore;
	ActivityController<VideoList> controller;
	VideoList activity;

	@Before
	public void host() throws Exception {
		playStore = Start.host();
	}

	void launch(String category) {
		controller = Start.launch(category);
		activity = controller.get();
	}

	void offline() {
		Context app = RuntimeEnvironment.getApplication();
		// With a null active network the app sees no connection. Tests call this before launch.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	/** The row of lesson N. */
	View row(String index) {
		ViewGroup list = activity.findViewById(R.id.VideoListview);
		for (int i = 0; i < list.getChildCount(); i++) {
			// Rows are matched on the prefix "N - ", so index "1" does not match a row starting
			// "10 - ".
			if (Start.texts(list.getChildAt(i)).startsWith(index + " - ")) return list.getChildAt(i);
		}
		throw new AssertionError("no row " + index);
	}

	static AlertDialog dialog(String title) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Fails unless the latest dialog is still showing with exactly this title.
		assertTrue(title, dialog != null && dialog.isShowing() && title.equals(shadowOf(dialog).getTitle().toString()));
		return dialog;
	}

	/** Presses a dialog's button as a user can: only a shown one. */
	static void press(AlertDialog dialog, int which) {
		// performClick would work on a hidden button too, so visibility is asserted first.
		assertEquals(View.VISIBLE, dialog.getButton(which).getVisibility());
		dialog.getButton(which).performClick();
	}

	SharedPreferences premium() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("premium", 0);
	}

	static File lessonFile(String name) {
		return new File(Environment.getExternalStorageDirectory(), "EasyEnglishSpeaking/" + name);
	}

	static String read(File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()));
	}

	/** Runs the main looper until the app's background work has done, as the device would. */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		// At most 500 rounds of 10 ms, about 5 s. Each round idles the main looper so that posted
		// callbacks run.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
		if (!done.getAsBoolean()) fail("timed out");
	}
}
