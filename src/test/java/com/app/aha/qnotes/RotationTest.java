/*
 * Tests how QNotesActivity handles screen rotation and the sizes it stores for each orientation. A
 * turn is simulated by setting the shadow display's rotation, adding the "land" qualifier and
 * delivering a configuration change through the controller. The tests then check recalculated
 * stroke points, the shape of saved PNGs and the width and height values stored in
 * SettingsSingleton. The settings field is the same singleton the activity writes to, so the
 * getters read what the activity stored.
 */
package com.app.aha.qnotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Surface;
import android.view.SurfaceHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSurfaceView;
import org.tallatix.drawlib.components.DrawnPoint;

/** J23: rotation and the screen sizes stored per orientation. */
@RunWith(RobolectricTestRunner.class)
public class RotationTest {
	private final SettingsSingleton settings = SettingsSingleton.getInstance();

	@Test
	public void turningTheScreenRecalculatesEveryStroke() {
		ActivityController<QNotesActivity> controller = AppHost.startController();
		QNotesActivity activity = controller.get();
		AppHost.createSurface(activity);
		AppHost.draw(activity, 50, 200, 80, 230);
		AppHost.click(activity, R.id.newPageButton);
		AppHost.draw(activity, 60, 210);
		// The width is captured before the turn because the rotated Y of a point is computed from
		// it.
		int width = activity.drawPanel.getWidth();

		shadowOf(activity.getWindowManager().getDefaultDisplay()).setRotation(Surface.ROTATION_90);
		RuntimeEnvironment.setQualifiers("+land");
		controller.configurationChange(new Configuration(activity.getResources().getConfiguration()));
		AppHost.destroySurface(activity);

		// After a 90-degree turn a point keeps its old Y as X, and its new Y is the old width
		// minus its old X. For example, with a width of 480 the point (50, 200) becomes (200,
		// 430).
		assertEquals(Surface.ROTATION_90, activity.currRotationType);
		DrawnPoint first = activity.pageList.get(0).getStrokes().get(0).getPoints().get(0);
		assertEquals(200f, first.getRelX(), 0);
		assertEquals(width - 50f, first.getRelY(), 0);
		// The second page, which was not visible during the turn, is recalculated too and records
		// the new rotation.
		DrawnPoint other = activity.pageList.get(1).getStrokes().get(0).getPoints().get(0);
		assertEquals(210f, other.getRelX(), 0);
		assertEquals(Surface.ROTATION_90, activity.pageList.get(1).getCurrentRotationType());
	}

	@Test
	public void aPageSavedWhileTurnedIsStoredUpright() {
		ActivityController<QNotesActivity> controller = AppHost.startController();
		QNotesActivity activity = controller.get();
		shadowOf(activity.getWindowManager().getDefaultDisplay()).setRotation(Surface.ROTATION_90);
		RuntimeEnvironment.setQualifiers("+land");
		controller.configurationChange(new Configuration(activity.getResources().getConfiguration()));
		AppHost.createSurface(activity);
		String name = AppHost.drawAndSave(activity);
		AppHost.destroySurface(activity);
		// getIntFileName builds the internal PNG name of page 1 from the bare note name.
		String page = PNGManager.getIntFileName(PNGManager.getInternalNoteName(name), 1);
		Bitmap saved = BitmapFactory.decodeFile(activity.getFileStreamPath(page).getPath());
		// A page drawn in landscape is saved in portrait, taller than it is wide.
		assertTrue(saved.getHeight() > saved.getWidth());
	}

	@Test
	public void theFirstStartStoresBothOrientationsAndLaterStartsVerifyThem() {
		Context c = RuntimeEnvironment.getApplication();
		// -1 means no portrait width has been stored yet.
		assertEquals(-1, settings.getPortraitWidth(c));
		ActivityController<QNotesActivity> first = AppHost.startController();
		// An unspecified requested orientation leaves the user free to turn the screen.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, first.get().getRequestedOrientation()); // free to turn
		first.pause().stop().destroy();
		// The first start stores all four values. The landscape height mirrors the portrait width
		// and the landscape width mirrors the portrait height, and none of them is verified yet.
		int width = settings.getPortraitWidth(c);
		assertTrue(width > 0);
		assertEquals(width, settings.getLandscapeHeight(c));
		assertTrue(settings.getPortraitHeight(c) > width);
		assertEquals(settings.getPortraitHeight(c), settings.getLandscapeWidth(c));
		assertFalse(settings.getIsPortraitWidthVerified(c));

		// The second start measures the same sizes and marks them verified.
		AppHost.startController().pause().stop().destroy();
		assertTrue(settings.getIsPortraitWidthVerified(c));
		assertTrue(settings.getIsLandscapeHeightVerified(c));

		// a landscape start compares its width with the portrait height and landscape width
		RuntimeEnvironment.setQualifiers("+land");
		// Setting the portrait height to 1 makes it wrong on purpose. A landscape start replaces
		// it with the measured landscape width and clears its verified flag, and the next
		// landscape start verifies it again.
		settings.setPortraitHeight(c, 1);
		AppHost.startController().pause().stop().destroy();
		int landscapeWidth = settings.getLandscapeWidth(c);
		assertEquals(landscapeWidth, settings.getPortraitHeight(c));
		assertFalse(settings.getIsPortraitHeightVerified(c));
		AppHost.startController().pause().stop().destroy();
		assertTrue(settings.getIsPortraitHeightVerified(c));
	}

	@Test
	public void theSurfaceStoresItsWidthForItsOrientationAndTheHeightFollowsIt() {
		QNotesActivity activity = AppHost.start();
		ShadowSurfaceView.FakeSurfaceHolder holder = AppHost.createSurface(activity);
		// Every registered callback gets both size changes, so the activity sees a landscape size
		// and then a portrait one.
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceChanged(holder, 0, 600, 300); // turned to landscape
			callback.surfaceChanged(holder, 0, 300, 550); // back to portrait
		}
		AppHost.destroySurface(activity);
		// The landscape change (600 by 300) sets the landscape width and the portrait height to
		// 600. The portrait change (300 by 550) sets the portrait width and the landscape height
		// to 300, and the portrait height stays 600 instead of taking the measured 550.
		assertEquals(600, settings.getLandscapeWidth(activity));
		assertEquals(600, settings.getPortraitHeight(activity));
		assertEquals(300, settings.getPortraitWidth(activity));
		assertEquals(300, settings.getLandscapeHeight(activity));
		// a portrait view takes the stored portrait height over the measured one
		assertEquals(600, activity.getTrueHeight(activity.drawPanel.getWidth()));
	}
}
