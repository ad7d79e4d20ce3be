/*
 * Drives QNotesActivity under Robolectric the way a device would. launch clears FileProvider's
 * static roots, builds the activity and runs the main looper; startController then accepts the
 * EULA dialog if it shows. Most helpers end with idle, so once a click, touch, menu choice or
 * dialog answer returns, its posted work has run and a test can assert at once. createSurface has
 * to come before painting is checked, and runStartedServices has to follow any action that starts
 * FlattenNoteService before its output is read.
 */
package com.app.aha.qnotes;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.app.aha.qnotes.service.FlattenNoteServiceHost;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSurfaceView;
import org.tallatix.drawlib.DrawCanvasPanel;

/**
 * Does the host's part for the tests: starts QNotesActivity from the launcher, answers the EULA,
 * creates the drawing surface, sends touches, opens the menu and runs started services.
 */
public final class AppHost {
	private AppHost() {
	}

	public static Intent launcherIntent() {
		return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName("com.app.aha.qnotes", QNotesActivity.class.getName());
	}

	public static ActivityController<QNotesActivity> launch(Intent intent) {
		freshProcess();
		// setup takes the activity through create, start, resume and visible, so its views and
		// menu exist before idle runs the posted work.
		ActivityController<QNotesActivity> controller = Robolectric.buildActivity(QNotesActivity.class, intent).setup();
		idle();
		return controller;
	}

	/** Each test is a new run of the app: FileProvider's static cache of roots starts empty. */
	public static void freshProcess() {
		try {
			// sCache is private and static, so it is reached by reflection; if the field is
			// missing, the test fails with an AssertionError instead of keeping roots from an
			// earlier test.
			Field cache = FileProvider.class.getDeclaredField("sCache");
			cache.setAccessible(true);
			((Map<?, ?>) cache.get(null)).clear();
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Launches from the launcher and accepts the EULA through its dialog when it shows. */
	public static QNotesActivity start() {
		return startController().get();
	}

	public static ActivityController<QNotesActivity> startController() {
		ActivityController<QNotesActivity> controller = launch(launcherIntent());
		// Matching the title leaves any other dialog untouched; when the EULA is already accepted,
		// nothing matches and nothing is clicked.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != null && dialog.isShowing()
				&& "License agreement".contentEquals(shadowOf(dialog).getTitle())) {
			clickDialog(dialog, AlertDialog.BUTTON_POSITIVE);
		}
		return controller;
	}

	/** The window system creates the drawing surface, which starts the draw thread. */
	public static ShadowSurfaceView.FakeSurfaceHolder createSurface(QNotesActivity activity) {
		DrawCanvasPanel panel = (DrawCanvasPanel) activity.findViewById(R.id.canvasPanel);
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(panel).getFakeSurfaceHolder();
		// Each callback gets surfaceCreated and then surfaceChanged with the panel's laid-out
		// size, which is the order the window system uses.
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
			callback.surfaceChanged(holder, 0, panel.getWidth(), panel.getHeight());
		}
		idle();
		return holder;
	}

	public static void destroySurface(QNotesActivity activity) {
		DrawCanvasPanel panel = (DrawCanvasPanel) activity.findViewById(R.id.canvasPanel);
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(panel).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceDestroyed(holder);
		}
	}

	/** A finger goes down at the first point, moves through the others and lifts at the last. */
	public static void draw(QNotesActivity activity, float... xy) {
		// All events share one down time, so the activity sees a single gesture. xy holds x,y
		// pairs and needs at least one: draw(a, 50,200, 80,230) sends DOWN at 50,200, MOVE at
		// 80,230 and UP at 80,230, while a single pair sends only DOWN and UP at one spot.
		long t = SystemClock.uptimeMillis();
		touch(activity, t, MotionEvent.ACTION_DOWN, xy[0], xy[1]);
		for (int i = 2; i < xy.length; i += 2) {
			touch(activity, t, MotionEvent.ACTION_MOVE, xy[i], xy[i + 1]);
		}
		touch(activity, t, MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1]);
		idle();
	}

	private static void touch(QNotesActivity activity, long downTime, int action, float x, float y) {
		MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
		activity.dispatchTouchEvent(event);
		event.recycle();
	}

	public static void click(QNotesActivity activity, int buttonId) {
		activity.findViewById(buttonId).performClick();
		idle();
	}

	public static boolean enabled(QNotesActivity activity, int buttonId) {
		return ((Button) activity.findViewById(buttonId)).isEnabled();
	}

	public static String pageLabel(QNotesActivity activity) {
		return ((TextView) activity.findViewById(R.id.pageNum)).getText().toString();
	}

	/** Opens the options menu as the host does before showing it. */
	public static Menu menu(QNotesActivity activity) {
		Menu menu = shadowOf(activity).getOptionsMenu();
		activity.onPrepareOptionsMenu(menu);
		return menu;
	}

	public static void selectMenuItem(QNotesActivity activity, int itemId) {
		MenuItem item = menu(activity).findItem(itemId);
		// onMenuItemSelected with the options-panel feature reaches onOptionsItemSelected, as a
		// real menu tap would.
		activity.onMenuItemSelected(android.view.Window.FEATURE_OPTIONS_PANEL, item);
		idle();
	}

	public static void clickDialog(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		idle();
	}

	/** The sliders of a dialog, in the order they are shown. */
	public static List<SeekBar> seekBars(Dialog dialog) {
		List<SeekBar> found = new ArrayList<SeekBar>();
		List<View> views = new ArrayList<View>();
		views.add(dialog.getWindow().getDecorView());
		// The walk is breadth-first and views grows while it is read, so an index loop is used; an
		// iterator would throw ConcurrentModificationException. Sliders come out level by level
		// and left to right within a level.
		for (int i = 0; i < views.size(); i++) {
			View view = views.get(i);
			if (view instanceof SeekBar) {
				found.add((SeekBar) view);
			} else if (view instanceof ViewGroup) {
				for (int j = 0; j < ((ViewGroup) view).getChildCount(); j++) {
					views.add(((ViewGroup) view).getChildAt(j));
				}
			}
		}
		return found;
	}

	/** Answers the latest confirmation dialog with its positive button. */
	public static void confirm() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Fails the test when the newest alert is not the confirmation, so no other dialog's
		// button gets pressed.
		assertEquals("Please confirm", shadowOf(dialog).getTitle().toString());
		clickDialog(dialog, AlertDialog.BUTTON_POSITIVE);
	}

	/** A card is mounted with its public folders under root (a path free of the words the note tags use). */
	public static File mountExternal(File root) {
		// Mounted state, the public-folder root and a media provider under the MediaStore
		// authority are set together, so card checks, paths and image registration all see one
		// card.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowEnvironment.setExternalStoragePublicDirectory(root.toPath());
		Robolectric.setupContentProvider(LegacyMediaProvider.class, MediaStore.AUTHORITY);
		return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "scribblepad");
	}

	/** Runs the main looper, including the work the app posts 100 ms ahead. */
	public static void idle() {
		// idleFor moves the clock 200 ms ahead, past the 100 ms delay, and runs what falls due;
		// the second idle runs what those tasks posted for now.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs every FlattenNoteService request the activity has started, as the host would. */
	public static int runStartedServices(QNotesActivity activity) {
		int count = 0;
		Intent intent;
		// Each started intent is taken only once, so a later call runs only new requests; the
		// count tells a test how many saves started the service.
		while ((intent = shadowOf(activity).getNextStartedService()) != null) {
			FlattenNoteServiceHost.run(intent);
			count++;
		}
		idle();
		return count;
	}

	/** Draws a stroke, saves the note and lets FlattenNoteService write its pages. */
	public static String drawAndSave(QNotesActivity activity) {
		// The stroke enables the save button, which is disabled on an empty note; the saved name
		// is then read back from SettingsSingleton.
		draw(activity, 50, 200, 80, 230, 110, 260);
		click(activity, R.id.saveButton);
		runStartedServices(activity);
		return SettingsSingleton.getInstance().getCurrFileName(activity);
	}
}
