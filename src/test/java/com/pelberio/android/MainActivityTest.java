/*
 * Drives the main screen under Robolectric with a stub media provider. Each test builds a fresh
 * MainActivity and drains the main looper before it asserts anything, so work the screen posts
 * during startup, such as showing the tutorial dialog, has already run. The tests check what the
 * first start saves and shows, that a later start skips the tutorial, how the tutorial pages
 * forward and back, and that each main-screen entry starts its activity. Each started activity
 * must then build from that intent without showing an error toast.
 */
package com.pelberio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.TextView;

import com.pelberio.singleton.SharedPreferencesSingleton;
import com.pelberio.stubs.MediaStoreProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Application context for reading what the screens saved through SharedPreferencesSingleton.
	 */
	private final Context ctx = RuntimeEnvironment.getApplication();
	private File dcim;

	@Before
	public void setUp() {
		// Queries the screens make to the "media" authority go to the stub provider. DCIM is
		// created so the first start has a real folder to save as the default include list, which
		// the first test expects.
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
		dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		dcim.mkdirs();
	}

	private MainActivity start() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Without this idle, the tutorial fragment may not be added yet, and the lookups by tag
		// would find nothing.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	private static DialogFragment tutorial(MainActivity activity) {
		// Returns null when no fragment carries this tag, which is what the second-start test
		// relies on.
		return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("Dialog Fragment");
	}

	@Test
	public void firstStartShowsTheTutorialAndSavesTheDefaults() {
		MainActivity activity = start();

		assertNotNull(tutorial(activity));
		assertTrue(tutorial(activity).getDialog().isShowing());
		assertEquals(Arrays.asList(dcim.getAbsolutePath()), SharedPreferencesSingleton.getListOfDirectoriesInclude(ctx));
		assertEquals(4, SharedPreferencesSingleton.getSortMode(ctx));
		assertTrue(SharedPreferencesSingleton.getTutorialMode(ctx));
		assertEquals(SharedPreferencesSingleton.VERSION_FREE, SharedPreferencesSingleton.getInstance().getCurrentVersion());
	}

	@Test
	public void secondStartShowsNoTutorial() {
		start();
		// The preferences written by the first start stay in place within the test, so the second
		// activity finds no tutorial fragment.
		assertNull(tutorial(start()));
	}

	@Test
	public void tutorialPagesThroughItsEightCaptions() {
		DialogFragment dialog = tutorial(start());
		View root = dialog.getView();
		TextView caption = (TextView) root.findViewById(R.id.txtTuto);
		TextView next = (TextView) root.findViewById(R.id.txtTutoNext);
		int[] captions = { R.string.lblTutoPage01, R.string.lblTutoPage02, R.string.lblTutoPage03, R.string.lblTutoPage04,
				R.string.lblTutoPage05, R.string.lblTutoPage06, R.string.lblTutoPage07, R.string.lblTutoPage08 };

		// On the first page the previous button is hidden; from page two on, the previous label
		// must be visible.
		assertEquals(View.INVISIBLE, root.findViewById(R.id.btnTutoPrev).getVisibility());
		for (int page = 0; page < captions.length; page++) {
			assertEquals(ctx.getString(captions[page]), caption.getText().toString());
			if (page > 0) {
				assertEquals(View.VISIBLE, root.findViewById(R.id.txtTutoPrev).getVisibility());
			}
			// Index 7 is the eighth and last caption, the only page whose next label reads as the
			// exit text.
			String expectedNext = ctx.getString(page == 7 ? R.string.lblExitTutoPage : R.string.lblNextTutoPage);
			assertEquals(expectedNext, next.getText().toString());
			// No click on the last page, so the loop ends with the dialog still open on page
			// eight.
			if (page < 7) {
				root.findViewById(R.id.btnTutoNext).performClick();
			}
		}
		// One step back shows caption seven, and next returns to page eight. The click on the next
		// label then acts as the exit.
		root.findViewById(R.id.txtTutoPrev).performClick();
		assertEquals(ctx.getString(R.string.lblTutoPage07), caption.getText().toString());
		root.findViewById(R.id.btnTutoNext).performClick();

		next.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// After dismissal getDialog may already be null, so either a null dialog or one not
		// showing passes.
		assertFalse(dialog.getDialog() != null && dialog.getDialog().isShowing());
	}

	@Test
	public void eachMainEntryOpensItsScreenAndThatScreenStarts() {
		MainActivity activity = start();

		assertScreenStarts(activity, R.id.btnAssociationModule, ChooseDirToTagActivity.class);
		assertScreenStarts(activity, R.id.btnSearchModule, SearchEngineActivity.class);
		assertScreenStarts(activity, R.id.btnSetting, SettingsActivity.class);

		// The options-menu settings item must reach the same screen as the settings button.
		activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings));
		assertStarted(activity, SettingsActivity.class);
	}

	private void assertScreenStarts(MainActivity activity, int viewId, Class<? extends Activity> screen) {
		activity.findViewById(viewId).performClick();
		Intent intent = assertStarted(activity, screen);
		// Clearing toasts here means only a toast raised while building the started screen can
		// fail the check below.
		ShadowToast.reset();

		// Builds the screen from the exact intent the main screen sent, so any extras it set reach
		// the new activity.
		Robolectric.buildActivity(screen, intent).setup();
		shadowOf(Looper.getMainLooper()).idle();

		assertNull("no error on " + screen.getSimpleName(), ShadowToast.getTextOfLatestToast());
	}

	private static Intent assertStarted(MainActivity activity, Class<? extends Activity> screen) {
		// Each call consumes the next started intent, so two calls in a row see two different
		// starts. A null here would fail at getComponent.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}
}
