/*
 * Holds the helpers every UI test uses to drive the app under Robolectric, plus one test that
 * walks the start chain and saves screenshots. toMain builds each activity from the intent the
 * previous one started. It advances the paused main looper with idle and accepts the terms when
 * they show, until MainActivity is reached. The other tests call waitFor after anything that runs
 * off the main thread and idle after clicks. They read screens and dialogs through current, dialog
 * and tab.
 */
package com.brisatra.droid.hatkaraoke;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import android.support.v4.app.Fragment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Starts the app as its user does, under Robolectric (its host): the launcher activity, the logo
 * timers, the terms (accepted on the first start) and MainActivity on its PLAYLIST tab, with the
 * server replacements in stubs/ running. Saves a
 * PNG of each screen it reaches in target/screens and prints what each shows.
 * Run: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		stubs.Servers.start();
		// Old screenshots are deleted first because show numbers each new file by how many files
		// the folder already holds.
		File[] old = new File("target/screens").listFiles();
		for (int i = 0; old != null && i < old.length; i++) {
			old[i].delete();
		}
		Activity main = toMain(true);
		System.out.println("Reached " + main.getClass().getSimpleName());
	}

	/** Follows the start chain from the launcher to MainActivity and returns it. */
	public static MainActivity toMain(boolean show) throws Exception {
		// setup() takes the launcher through create, start and resume, so its timers are posted.
		Activity activity = Robolectric.buildActivity(PanasonicActivity.class).setup().get();
		while (!(activity instanceof MainActivity)) {
			// 3.5 s of looper time per screen lets that screen's delayed start of the next
			// activity fire.
			idle(3500);
			if (show) {
				show(activity);
			}
			// Only a terms screen that is not already finishing gets the accept tap.
			if (activity instanceof TermOfUseActivity && !activity.isFinishing()) {
				activity.findViewById(R.id.accept_yes_button).performClick();
			}
			// getNextStartedActivity removes the intent from the queue, so each round sees a fresh
			// start. The next activity is built with that intent so its extras arrive.
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next == null) {
				throw new IllegalStateException(activity.getClass().getSimpleName() + " started nothing");
			}
			activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
					.asSubclass(Activity.class), next).setup().get();
		}
		idle(1000);
		if (show) {
			show(activity);
		}
		return (MainActivity) activity;
	}

	public static void idle(long millis) {
		// Robolectric's paused looper runs only when advanced; this runs every task due within
		// millis of virtual time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Lets background work (AsyncTasks, servers) and the main looper run until done is true. */
	public static void waitFor(BooleanSupplier done) throws InterruptedException {
		// At most 200 rounds, each a 25 ms real sleep for other threads plus 100 ms of looper
		// time: about 5 s real and 20 s on the looper.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(25);
			idle(100);
		}
		// Checked once more because the loop ends the same way on success and on running out of
		// rounds.
		if (!done.getAsBoolean()) {
			throw new AssertionError("timed out");
		}
	}

	/** The screen shown in MainActivity's current tab. */
	public static Fragment current(MainActivity main) {
		return main.getFrameFragment().getCurrentFragment().asFragment();
	}

	/** The latest AlertDialog shown. */
	public static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Taps a button of the dialog and lets its work run. */
	public static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		idle(500);
	}

	/** Taps footer tab i (0 PLAYLIST, 1 SEARCH, 2 POPULAR, 3 recordings, 4 INFO). */
	public static Fragment tab(MainActivity main, int i) {
		((ViewGroup) main.findViewById(R.id.tabButtonsLayout)).getChildAt(i).performClick();
		idle(500);
		return current(main);
	}

	/** Saves the screen as target/screens/<n>-<Activity>.png and prints its visible texts. */
	public static void show(Activity activity) throws Exception {
		View root = activity.getWindow().getDecorView();
		String name = activity.getClass().getSimpleName();
		File dir = new File("target/screens");
		dir.mkdirs();
		// The number is the folder's current file count, so the first screen after start cleared
		// the folder becomes 0-.
		File png = new File(dir, dir.list().length + "-" + name + ".png");
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		StringBuilder texts = new StringBuilder();
		texts(root, texts);
		System.out.println("Screen " + name + " (" + png + "):" + texts);
	}

	private static void texts(View view, StringBuilder out) {
		// Hidden views are skipped together with their whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(" [").append(((TextView) view).getText()).append(']');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
