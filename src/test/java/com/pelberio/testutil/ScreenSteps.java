package com.pelberio.testutil;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Steps a user takes between screens: open the screen another one started, answer dialogs.
 */
public class ScreenSteps {

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Starts, with the intent it sent, the screen that {@code from} started last. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> ActivityController<T> follow(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		try {
			Class<T> screen = (Class<T>) Class.forName(intent.getComponent().getClassName());
			ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
			idle();
			return controller;
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** The dialog fragment the screens show under the tag "Dialog Fragment". */
	public static DialogFragment dialogFragment(FragmentActivity activity) {
		return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("Dialog Fragment");
	}

	public static AlertDialog latestAlert() {
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	public static String latestMessage() {
		return shadowOf(latestAlert()).getMessage().toString();
	}

	/** Types into the latest dialog's text field and presses OK. */
	public static void typeAndOk(String text) {
		AlertDialog dialog = latestAlert();
		((EditText) shadowOf(dialog).getView()).setText(text);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** Ticks row {@code position} of the latest dialog's choice list and presses OK. */
	public static void chooseAndOk(int position) {
		AlertDialog dialog = latestAlert();
		dialog.getListView().performItemClick(null, position, 0);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** Clicks the row the list's adapter makes for {@code position}, shown on screen or not. */
	public static void clickRow(ListView list, int position) {
		list.getAdapter().getView(position, null, list).performClick();
		idle();
	}
}
