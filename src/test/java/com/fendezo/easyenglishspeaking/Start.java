package com.fendezo.easyenglishspeaking;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import stubs.FileHost;
import stubs.LessonsServer;
import stubs.PlayStoreBilling;

import static org.robolectric.Shadows.shadowOf;

/** Starts VideoList with -Dcategory under Robolectric, the app's host here, prints its rows and writes the screen to target/videolist.png. */
@RunWith(RobolectricTestRunner.class)
public class Start {
	/**
	 * Tests expect this address in the server's reports.
	 */
	static final String ACCOUNT = "learner@example.com";

	/** The host's part: the stand-ins run, the Play Store answers the billing intent, and the device has a Google account, an ANDROID_ID and external storage. */
	static PlayStoreBilling host() throws Exception {
		LessonsServer.start();
		FileHost.start();
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(AccountManager.get(app)).addAccount(new Account(ACCOUNT, "com.google"));
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		return PlayStoreBilling.bind();
	}

	/** Launches VideoList as the main screen does, with the category's name. */
	static ActivityController<VideoList> launch(String category) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoList.class).putExtra("Category", category);
		// setup() runs create, start, resume and visible, so the list is laid out when this
		// returns.
		return Robolectric.buildActivity(VideoList.class, intent).setup();
	}

	/** The texts of each row that the list shows. */
	static List<String> rows(VideoList activity) {
		List<String> rows = new ArrayList<>();
		ViewGroup list = activity.findViewById(R.id.VideoListview);
		for (int i = 0; i < list.getChildCount(); i++) rows.add(texts(list.getChildAt(i)));
		return rows;
	}

	static String texts(View view) {
		if (view instanceof TextView) return ((TextView) view).getText().toString();
		List<String> texts = new ArrayList<>();
		// A TextView gives its own text. Other views join their children's non-empty texts with "
		// | ", depth first. For example "1 - Greetings ::", "" and "Duration: 3:10" give "1 -
		// Greetings :: | Duration: 3:10".
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			String text = texts(((ViewGroup) view).getChildAt(i));
			if (!text.isEmpty()) texts.add(text);
		}
		return String.join(" | ", texts);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void start() throws Exception {
		host();
		VideoList activity = launch(System.getProperty("category", "Sample Videos")).get();
		// Waits up to 100 × 20 ms, about 2 s, for premium_string, then carries on regardless.
		for (int i = 0; i < 100 && !activity.getSharedPreferences("premium", 0).contains("premium_string"); i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		System.out.println("VideoList, category " + activity.Category + ", premium " + activity.is_premium + ":");
		for (String row : rows(activity)) System.out.println("  " + row);
		View screen = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// FileOutputStream does not create the target folder; it must already exist.
		try (FileOutputStream out = new FileOutputStream("target/videolist.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen written to target/videolist.png");
	}
}
