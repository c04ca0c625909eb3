/*
 * Checks which lessons a category lists and how each row reads, the ad bar online and offline,
 * opening a downloaded lesson, the three icons that send the main screen its tab and finish, and
 * the teardown when the screen is destroyed.
 */
package com.fendezo.easyenglishspeaking;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The list, opening a lesson, the main screen's tabs and leaving. */
public class VideoListTest extends AppTest {

	@Test
	public void listsTheLessonsOfItsCategoryWithAnAdOnline() {
		launch("Sample Videos");
		assertEquals(Arrays.asList("1 - Greetings :: | Saying hello and goodbye | Duration: 3:10",
				"3 - Introductions :: | Talking about yourself | Duration: 2:50"), Start.rows(activity));
		LinearLayout adview = activity.findViewById(R.id.adview);
		assertTrue(adview.getChildAt(0) instanceof AdView);
		assertEquals(View.VISIBLE, adview.getVisibility());
	}

	@Test
	public void offlineTheAdIsGone() {
		offline();
		launch("Work");
		assertEquals(Arrays.asList("4 - Job Interview :: | Answering common questions | Duration: 5:20",
				"5 - Phone Calls :: | Making and taking calls | Duration: 3:45"), Start.rows(activity));
		// Offline the ad bar is GONE and takes no space.
		assertEquals(View.GONE, activity.findViewById(R.id.adview).getVisibility());
	}

	@Test
	public void aTapOpensADownloadedLesson() throws Exception {
		launch("Sample Videos");
		assertTrue(lessonFile("3.image").getParentFile().mkdirs());
		// Two empty files are enough for the lesson to count as downloaded, so the tap opens it
		// instead of asking.
		assertTrue(lessonFile("3.image").createNewFile() && lessonFile("3.video").createNewFile());
		row("3").performClick();
		Intent open = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.fendezo.easyenglishspeaking.CONTENT", open.getAction());
		assertEquals("3", open.getStringExtra("Value"));
		// Title and description are joined with a space.
		assertEquals("Introductions :: Talking about yourself", open.getStringExtra("Title"));
		assertEquals("Sample Videos", open.getStringExtra("Category"));
	}

	@Test
	public void homeContentsAndShareGoToTheMainScreen() {
		int[] icons = {R.id.homehyp, R.id.contenthyp, R.id.sharehpy};
		for (int tab = 0; tab < icons.length; tab++) {
			launch("Sample Videos");
			activity.findViewById(icons[tab]).performClick();
			Intent main = shadowOf(activity).getNextStartedActivity();
			assertEquals("com.fendezo.easyenglishspeaking.MAIN", main.getAction());
			// The tab extra is the icon's position: home 0, contents 1, share 2.
			assertEquals(tab, main.getIntExtra("TabhostValue", -1));
			assertTrue(activity.isFinishing());
		}
	}

	@Test
	public void leavingUnbindsBillingAndTheScreen() {
		launch("Sample Videos");
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().isEmpty());
		controller.pause().stop().destroy();
		// Destroying the screen unbinds billing and empties the LL layout.
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().isEmpty());
		assertEquals(0, ((ViewGroup) activity.findViewById(R.id.LL)).getChildCount());
	}
}
