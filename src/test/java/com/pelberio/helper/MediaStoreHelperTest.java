/*
 * Checks that MediaStoreHelper.loadData, given a folder path, returns the JPEG files under it as
 * found through the content provider registered as "media". Given the storage root or an empty
 * path, it must return all of them. Each entry must also carry its file's modification time in
 * whole seconds.
 */
package com.pelberio.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import com.pelberio.bean.MediaStoreInfos;
import com.pelberio.stubs.MediaStoreProvider;
import com.pelberio.testutil.TestPhotos;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MediaStoreHelperTest {

	@Test
	public void listsTheJpegsUnderAFolderOrUnderTheWholeStorage() throws Exception {
		// The provider scans the disk on every query, so files written below after this call are
		// still listed.
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
		Context ctx = RuntimeEnvironment.getApplication();

		File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		File camera = new File(dcim, "Camera");
		File other = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Other");
		File a = TestPhotos.jpeg(camera, "a.jpg", 32, 24);
		// The extension is upper case here; the provider lower-cases names before matching, so
		// b.JPEG still counts as a photo.
		File b = TestPhotos.jpeg(camera, "b.JPEG", 32, 24);
		File c = TestPhotos.jpeg(other, "c.jpg", 32, 24);
		// Neither the .txt nor the .png file ends in .jpg or .jpeg, so both must be left out of
		// every result.
		Files.write(new File(camera, "notes.txt").toPath(), "not a photo".getBytes("UTF-8"));
		Files.write(new File(camera, "d.png").toPath(), new byte[] {1, 2, 3});

		List<MediaStoreInfos> inDcim = MediaStoreHelper.loadData(dcim.getAbsolutePath(), ctx);
		assertEquals(sorted(a, b), paths(inDcim));
		for (MediaStoreInfos info : inDcim) {
			assertTrue(info.getStringlastupdate().matches("\\d+"));
			// The value is in seconds, not milliseconds: a file modified at 12345 ms must show
			// "12".
			assertEquals(new File(info.getPath()).lastModified() / 1000, Long.parseLong(info.getStringlastupdate()));
		}

		// The folder holding DCIM and Pictures gives every photo, subfolders included.
		String storage = dcim.getParentFile().getAbsolutePath();
		// This folder holds both DCIM and Pictures, so c.jpg from Pictures/Other joins a.jpg and
		// b.JPEG.
		assertEquals(sorted(a, b, c), paths(MediaStoreHelper.loadData(storage, ctx)));
		// No folder gives every photo as well.
		assertEquals(sorted(a, b, c), paths(MediaStoreHelper.loadData("", ctx)));
	}

	/**
	 * Both helpers sort their paths, so the comparison ignores the order in which loadData returns
	 * entries.
	 */
	private static List<String> sorted(File... files) {
		List<String> list = new ArrayList<String>();
		for (File file : files) {
			list.add(file.getAbsolutePath());
		}
		Collections.sort(list);
		return list;
	}

	private static List<String> paths(List<MediaStoreInfos> infos) {
		List<String> list = new ArrayList<String>();
		for (MediaStoreInfos info : infos) {
			list.add(info.getPath());
		}
		Collections.sort(list);
		return list;
	}
}
