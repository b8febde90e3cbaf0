/*
 * Stores each sort mode through SharedPreferencesSingleton, then checks the order
 * SortFilesModesHelper gives to pictures and folders. Each item is built with only a path, a name
 * and a seconds string. The helper reads the mode from the same context, so saveSortMode must run
 * before each sort.
 */
package com.pelberio.helper;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.pelberio.bean.JpgDirectory;
import com.pelberio.bean.JpgPicture;
import com.pelberio.bean.Keyword;
import com.pelberio.bean.MediaStoreInfos;
import com.pelberio.singleton.SharedPreferencesSingleton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SortFilesModesHelperTest {

	private final Context ctx = RuntimeEnvironment.getApplication();

	/** Each mode gives the pictures "a.jpg" in /x/b (100 s), "c.jpg" in /x/a (200 s), "B.jpg" in /x/c (300 s) its own order. */
	@Test
	public void picturesFollowEachSortMode() {
		// There is one expected order per mode, 0 to 6, written as the names joined by spaces.
		// Mode 5 expects a, c, B, the order of their seconds 100, 200, 300, and mode 6 the
		// reverse. Mode 1 sorts the names A to Z ignoring case.
		String[] expected = { "c.jpg B.jpg a.jpg", "a.jpg B.jpg c.jpg", "c.jpg B.jpg a.jpg", "c.jpg a.jpg B.jpg",
				"B.jpg a.jpg c.jpg", "a.jpg c.jpg B.jpg", "B.jpg c.jpg a.jpg" };
		// A new list is built in each round, so every mode starts from the same order c, B, a.
		for (int mode = 0; mode <= 6; mode++) {
			saveSortMode(mode);
			ArrayList<JpgPicture> pics = new ArrayList<JpgPicture>(Arrays.asList(
					picture("/x/a", "c.jpg", "200"), picture("/x/c", "B.jpg", "300"), picture("/x/b", "a.jpg", "100")));

			// The mode in the message identifies which case failed.
			assertEquals("mode " + mode, expected[mode], names(SortFilesModesHelper.picListSortWithPref(pics, ctx)));
		}
	}

	@Test
	public void foldersFollowTheSortMode() {
		saveSortMode(SortFilesModesHelper.MODE_FULLFILENAME_DESC);
		ArrayList<JpgDirectory> dirs = new ArrayList<JpgDirectory>(Arrays.asList(
				directory("/x", "b", "5"), directory("/y", "a", "9"), directory("/x", "c", "1")));

		// Sorting the full paths /y/a, /x/c, /x/b from Z to A gives a c b.
		assertEquals("a c b", names(SortFilesModesHelper.dirListSortWithPref(dirs, ctx)));

		saveSortMode(SortFilesModesHelper.MODE_LASTMODIFICATION_ASC);
		// The same list is sorted again, now by rising seconds 1, 5, 9: c b a.
		assertEquals("c b a", names(SortFilesModesHelper.dirListSortWithPref(dirs, ctx)));
	}

	private void saveSortMode(int mode) {
		// Only the mode changes between calls; the lists and the other settings take fixed values.
		SharedPreferencesSingleton.saveSettings(ctx, new ArrayList<String>(), new ArrayList<String>(), new ArrayList<String>(),
				new ArrayList<String>(), new ArrayList<Keyword>(), mode, 1, true, 10000);
	}

	private static JpgPicture picture(String path, String name, String seconds) {
		JpgPicture pic = new JpgPicture();
		pic.setPath(path);
		pic.setName(name);
		pic.setStringlastupdate(seconds);
		return pic;
	}

	private static JpgDirectory directory(String path, String name, String seconds) {
		JpgDirectory dir = new JpgDirectory();
		dir.setPath(path);
		dir.setName(name);
		dir.setStringlastupdate(seconds);
		return dir;
	}

	private static String names(ArrayList<? extends MediaStoreInfos> items) {
		StringBuilder sb = new StringBuilder();
		for (MediaStoreInfos item : items) {
			// A space goes before every name except the first.
			sb.append(sb.length() == 0 ? "" : " ").append(item instanceof JpgPicture ? ((JpgPicture) item).getName() : ((JpgDirectory) item).getName());
		}
		return sb.toString();
	}
}
