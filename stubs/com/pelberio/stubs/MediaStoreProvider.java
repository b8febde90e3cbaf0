/*
 * Stand-in for the device's media database (the host's MediaStore), for authority "media".
 * The start program and the tests register it in Robolectric with
 * Robolectric.setupContentProvider(MediaStoreProvider.class, "media").
 * A query lists the JPEG files found under the external storage (and its public folders) at that
 * moment, loads them into an in-memory SQLite table and runs the caller's projection, selection,
 * arguments and sort order there.
 * An insert makes a new file under Pictures/ that openFile then opens for writing.
 */
package com.pelberio.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MediaStoreProvider extends ContentProvider {

	private static final String TABLE = "images";

	/** Row id of each file seen so far, so that ids stay the same from one query to the next. */
	private final Map<String, Long> ids = new HashMap<String, Long>();
	private final Map<Long, File> files = new HashMap<Long, File>();
	private long nextId = 1;
	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE " + TABLE + " ("
				+ MediaStore.Images.Media._ID + " INTEGER PRIMARY KEY, "
				+ MediaStore.Images.Media.DATA + " TEXT, "
				+ MediaStore.Images.Media.TITLE + " TEXT, "
				+ MediaStore.Images.Media.MIME_TYPE + " TEXT, "
				+ MediaStore.Images.Media.DATE_MODIFIED + " INTEGER)");
		return true;
	}

	@Override
	public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// On a device the public folders (DCIM, Pictures...) are inside the external storage; under
		// Robolectric they are in a folder of their own, so both are listed.
		File storage = Environment.getExternalStorageDirectory();
		File publicRoot = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getParentFile();
		List<File> found = new ArrayList<File>();
		listJpegs(storage, found);
		if (!publicRoot.equals(storage)) {
			listJpegs(publicRoot, found);
		}

		db.delete(TABLE, null, null);
		for (File file : found) {
			String name = file.getName();
			ContentValues row = new ContentValues();
			row.put(MediaStore.Images.Media._ID, idOf(file));
			row.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
			row.put(MediaStore.Images.Media.TITLE, name.substring(0, name.lastIndexOf('.')));
			row.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
			row.put(MediaStore.Images.Media.DATE_MODIFIED, file.lastModified() / 1000);
			db.insert(TABLE, null, row);
		}
		return db.query(TABLE, projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public synchronized Uri insert(Uri uri, ContentValues values) {
		String title = values != null ? values.getAsString(MediaStore.Images.Media.TITLE) : null;
		if (title == null || title.isEmpty()) {
			title = "image";
		}
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		dir.mkdirs();
		File file;
		int n = 1;
		do {
			file = new File(dir, title + "_" + n + ".jpg");
			n++;
		} while (file.exists());
		try {
			file.createNewFile();
		} catch (IOException e) {
			return null;
		}
		return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, idOf(file));
	}

	@Override
	public synchronized ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		File file = isRowUri(uri) ? files.get(ContentUris.parseId(uri)) : null;
		if (file == null) {
			throw new FileNotFoundException("No file for " + uri);
		}
		return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
	}

	@Override
	public String getType(Uri uri) {
		return "image/jpeg";
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}

	private long idOf(File file) {
		String path = file.getAbsolutePath();
		Long id = ids.get(path);
		if (id == null) {
			id = nextId++;
			ids.put(path, id);
			files.put(id, file);
		}
		return id;
	}

	private static boolean isRowUri(Uri uri) {
		String last = uri.getLastPathSegment();
		return last != null && last.matches("\\d+");
	}

	private static void listJpegs(File dir, List<File> found) {
		File[] children = dir.listFiles();
		if (children == null) {
			return;
		}
		for (File child : children) {
			String name = child.getName().toLowerCase(Locale.ROOT);
			if (child.isDirectory()) {
				listJpegs(child, found);
			} else if (name.endsWith(".jpg") || name.endsWith(".jpeg")) {
				found.add(child);
			}
		}
	}
}
