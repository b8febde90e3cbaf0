/*
 * Builds MainActivity with the media provider registered and lets the main looper run. It then
 * walks the window's view tree, printing each visible non-empty text, and draws the window into a
 * PNG. If a dialog is still showing afterwards, its window gets the same treatment in a second
 * file.
 */
package com.pelberio.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelberio.android.MainActivity;
import com.pelberio.stubs.MediaStoreProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: runs MainActivity in Robolectric, its host, with the media stand-in registered, then
 * prints the texts on screen and writes a picture of it to target/start-main.png.
 * Run it with: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		// The provider is registered before the activity exists, so queries made while the
		// activity is created already reach it.
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Runs the tasks posted to the main thread during setup, so the views and dialogs they
		// create are in place before the screen is read.
		shadowOf(Looper.getMainLooper()).idle();

		View screen = activity.getWindow().getDecorView();
		System.out.println("== Main screen ==");
		printTexts(screen);
		snapshot(screen, "target/start-main.png");

		Dialog dialog = ShadowDialog.getLatestDialog();
		// No dialog may have been shown, or the latest one may already be closed.
		if (dialog != null && dialog.isShowing()) {
			System.out.println("== Dialog on top ==");
			printTexts(dialog.getWindow().getDecorView());
			snapshot(dialog.getWindow().getDecorView(), "target/start-dialog.png");
		}
	}

	private static void printTexts(View view) {
		// The walk stops here, so a hidden view's children are skipped too.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printTexts(group.getChildAt(i));
			}
		}
	}

	private static void snapshot(View view, String path) throws Exception {
		// Bitmap.createBitmap rejects a width or height of zero, so a view with no size still gets
		// a 1 by 1 bitmap.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		// The path is relative to the working directory, and FileOutputStream does not create
		// folders, so target/ must already exist.
		try (FileOutputStream out = new FileOutputStream(new File(path))) {
			// PNG is lossless, so the quality value 100 is ignored.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Picture: " + path);
	}
}
