/*
 * Walks the settings screens reached from the main screen's settings button, using ScreenSteps
 * helpers to follow started activities and answer dialogs. Setup puts one 40 by 20 photo each in
 * DCIM/Camera and DCIM/Trips, then starts MainActivity so its first-start defaults, with DCIM as
 * the include folder, are saved before every test. Settings rows are reached by position: 0 and 1
 * for include and exclude folders, 2 for keywords, 3 for export, 4 for import, 5 for sort, 6 for
 * auto-rotation, 7 for the scan limit, 8 for the tutorial and 9 for Author. Results are checked in
 * SharedPreferencesSingleton and in how the tagging and search screens follow them. An @After
 * check fails any test that left a toast.
 */
package com.pelberio.android;

import static com.pelberio.testutil.ScreenSteps.chooseAndOk;
import static com.pelberio.testutil.ScreenSteps.clickRow;
import static com.pelberio.testutil.ScreenSteps.dialogFragment;
import static com.pelberio.testutil.ScreenSteps.follow;
import static com.pelberio.testutil.ScreenSteps.idle;
import static com.pelberio.testutil.ScreenSteps.latestAlert;
import static com.pelberio.testutil.ScreenSteps.latestMessage;
import static com.pelberio.testutil.ScreenSteps.typeAndOk;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelberio.bean.Keyword;
import com.pelberio.singleton.SharedPreferencesSingleton;
import com.pelberio.stubs.MediaStoreProvider;
import com.pelberio.testutil.TestPhotos;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The settings screens, from MainActivity's settings button. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

	/**
	 * Context for reading and writing the saved settings directly.
	 */
	private final Context ctx = RuntimeEnvironment.getApplication();
	private File dcim;
	private File camera;
	private File trips;
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
		dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		camera = new File(dcim, "Camera");
		trips = new File(dcim, "Trips");
		// Both photos have the same 40 by 20 size, so the rotation test can tell a turned
		// thumbnail by its width.
		TestPhotos.jpeg(camera, "a.jpg", 40, 20);
		TestPhotos.jpeg(trips, "b.jpg", 40, 20);
		// Built before each test, so first-start defaults exist and every screen is opened from
		// this instance.
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
	}

	/**
	 * Runs after every test, including the ones that pass their own asserts, so an error toast
	 * from any step fails it.
	 */
	@After
	public void noErrorShown() {
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	private SettingsActivity openSettings() {
		main.findViewById(R.id.btnSetting).performClick();
		return (SettingsActivity) follow(main).get();
	}

	private static void row(SettingsActivity settings, int position) {
		clickRow((ListView) settings.findViewById(R.id.lstSettings), position);
	}

	private static String detail(SettingsActivity settings, int position) {
		ListView list = (ListView) settings.findViewById(R.id.lstSettings);
		// getView with a null convertView makes a fresh row from the adapter. The detail text is
		// read even when the row is not laid out, and it reflects the adapter's current data.
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(R.id.txtDetail)).getText().toString();
	}

	private static List<String> texts(ListView list, int textId) {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			texts.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(textId)).getText().toString());
		}
		return texts;
	}

	/** Clicks the picker's row of that name. */
	private static void pick(DialogFragment picker, String name) {
		ListView list = (ListView) picker.getView().findViewById(R.id.lstDirectories);
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (name.equals(adapter.getItem(i))) {
				// Only the position matters to the picker; the id passed is 0.
				list.performItemClick(null, i, 0);
				return;
			}
		}
		// Fails when the picker does not offer the name, rather than clicking a wrong row.
		throw new AssertionError(name + " is not offered");
	}

	/** In the file-system picker: from the roots down to the folder, one level at a time. */
	private static void browse(DialogFragment picker, File dir) {
		// Starts at the "/" root row. Dropping the leading slash keeps split from yielding an
		// empty first name.
		pick(picker, "/");
		for (String name : dir.getAbsolutePath().substring(1).split("/")) {
			pick(picker, name);
		}
	}

	private static String pickerPath(DialogFragment picker) {
		return ((TextView) picker.getView().findViewById(R.id.txtPath)).getText().toString();
	}

	private static DialogFragment openPicker(FragmentActivity screen, int buttonId) {
		screen.findViewById(buttonId).performClick();
		idle();
		return dialogFragment(screen);
	}

	/** The picker's OK: the button or, as {@code textId}, its label. */
	private static void ok(DialogFragment picker, int... textId) {
		// Some pickers put OK on a text label rather than the button, so a view id can be passed
		// in its place.
		picker.getView().findViewById(textId.length > 0 ? textId[0] : R.id.btnOk).performClick();
		idle();
	}

	private static void leave(ActivityController<? extends Activity> screen) {
		screen.get().findViewById(R.id.btnBack).performClick();
		assertTrue(screen.get().isFinishing());
		// Drives the finished screen through pause, stop and destroy, so whatever it saves in
		// those callbacks is stored before the test reads the preferences.
		screen.pause().stop().destroy();
	}

	private static ArrayList<String> paths(File... dirs) {
		ArrayList<String> paths = new ArrayList<String>();
		for (File dir : dirs) {
			paths.add(dir.getAbsolutePath());
		}
		return paths;
	}

	private ChooseDirToTagActivity openTagging() {
		main.findViewById(R.id.btnAssociationModule).performClick();
		return (ChooseDirToTagActivity) follow(main).get();
	}

	private static List<String> folderNames(ChooseDirToTagActivity chooser) {
		return texts((ListView) chooser.findViewById(R.id.lstChooseDir), R.id.txtDir);
	}

	private void saveKeywords(Keyword... keywords) {
		// Replaces everything with DCIM as the include folder, empty other lists, the given
		// keywords and a scan limit of 10000. Calling it with no keywords clears them.
		SharedPreferencesSingleton.saveSettings(ctx, paths(dcim), new ArrayList<String>(), new ArrayList<String>(),
				new ArrayList<String>(), new ArrayList<Keyword>(Arrays.asList(keywords)), 4, 1, true, 10000);
	}

	private static Keyword keyword(String text, boolean favorite) {
		Keyword keyword = new Keyword();
		keyword.setText(text);
		keyword.setFavorite(favorite);
		return keyword;
	}

	/** Saved keywords as "text" or "text*" for a favourite, in the saved (alphabetical) order. */
	private List<String> savedKeywords() {
		List<String> texts = new ArrayList<String>();
		for (Keyword keyword : SharedPreferencesSingleton.getListOfKeywords(ctx)) {
			texts.add(keyword.getText() + (keyword.isFavorite() ? "*" : ""));
		}
		return texts;
	}

	private void importFile(SettingsActivity settings, File file) {
		importAddress(settings, Uri.fromFile(file));
	}

	/** Picks the address in the chooser that the import row opens. */
	private void importAddress(SettingsActivity settings, Uri address) {
		// Row 4 asks the system for an XML document. The test answers with a successful result
		// carrying the address, then idles so the import runs.
		row(settings, 4);
		Intent chooser = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, chooser.getAction());
		assertEquals("text/xml", chooser.getType());
		shadowOf(settings).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(address));
		idle();
	}

	private File export(SettingsActivity settings) {
		// Row 3 opens the folder picker. After browsing to DCIM and OK, the export is expected
		// under that fixed file name there.
		row(settings, 3);
		DialogFragment picker = dialogFragment(settings);
		browse(picker, dcim);
		ok(picker);
		return new File(dcim, "photosindextags.xml");
	}

	@Test
	public void includeFoldersComeFromBothPickersAndTaggingAndSearchFollowThem() {
		SettingsActivity settings = openSettings();
		row(settings, 0);
		ActivityController<SettingsDirectoriesActivity> screen = follow(settings);
		SettingsDirectoriesActivity dirs = screen.get();
		ListView lstDir = (ListView) dirs.findViewById(R.id.lstDir);
		// Before any change, the list holds only the DCIM default.
		assertEquals(paths(dcim), texts(lstDir, R.id.listItemString));

		DialogFragment picker = openPicker(dirs, R.id.btnAddDirToList);
		browse(picker, camera);
		// Going up from Camera lands on DCIM, as the picker's path label confirms.
		pick(picker, "../");
		assertEquals(dcim.getAbsolutePath(), pickerPath(picker));
		pick(picker, "Camera");
		ok(picker);
		// This media-store picker lists folders holding photos by name, so Trips is picked without
		// browsing and confirmed through its text label.
		picker = openPicker(dirs, R.id.btnAddDirMediaStoreToListForSearch);
		pick(picker, "Trips");
		ok(picker, R.id.txtOk);
		// Row 0 is DCIM. Deleting it leaves Camera as the only include folder.
		lstDir.getChildAt(0).findViewById(R.id.btnDelete).performClick();
		idle();
		assertEquals(paths(camera), texts(lstDir, R.id.listItemString));
		assertEquals(paths(trips), texts((ListView) dirs.findViewById(R.id.lstDirForSearch), R.id.listItemString));
		leave(screen);

		assertEquals(paths(camera), SharedPreferencesSingleton.getListOfDirectoriesInclude(ctx));
		assertEquals(paths(trips), SharedPreferencesSingleton.getListOfDirectoriesIncludeForSearch(ctx));
		// The tagging screen now lists only Camera, and the search screen starts from the search
		// include list, Trips.
		assertEquals(Arrays.asList("Camera"), folderNames(openTagging()));
		main.findViewById(R.id.btnSearchModule).performClick();
		SearchEngineActivity search = (SearchEngineActivity) follow(main).get();
		assertEquals(paths(trips), texts((ListView) search.findViewById(R.id.lstDir), R.id.listItemString));
	}

	@Test
	public void excludeFoldersSetFromTheTaggingScreenReloadItsList() {
		ChooseDirToTagActivity chooser = openTagging();
		// Under the default sort Trips comes before Camera; the sort test expects the reverse
		// after choosing ascending name.
		assertEquals(Arrays.asList("Trips", "Camera"), folderNames(chooser));
		chooser.findViewById(R.id.btnSetting).performClick();
		ActivityController<SettingsActivity> settings = follow(chooser);
		row(settings.get(), 1);
		ActivityController<SettingsDirectoriesActivity> screen = follow(settings.get());
		SettingsDirectoriesActivity dirs = screen.get();
		assertEquals(ctx.getString(R.string.lblSettingsDefaultDirExclude),
				((TextView) dirs.findViewById(R.id.txtTitLstDir)).getText().toString());

		DialogFragment picker = openPicker(dirs, R.id.btnAddDirMediaStoreToList);
		pick(picker, "Trips");
		// "../" one level at a time, up past "/", comes back to the first list
		for (int level = trips.getAbsolutePath().split("/").length; level > 0; level--) {
			pick(picker, "../");
		}
		// The first list's path label reads ".".
		assertEquals(".", pickerPath(picker));
		pick(picker, "Trips");
		ok(picker);
		picker = openPicker(dirs, R.id.btnAddDirToListForSearch);
		browse(picker, camera);
		ok(picker);
		leave(screen);
		leave(settings);
		// Handing the tagging screen a successful result, as if settings had returned to it, makes
		// it reload its folders.
		shadowOf(chooser).receiveResult(settings.getIntent(), Activity.RESULT_OK, new Intent());
		idle();

		assertEquals(paths(trips), SharedPreferencesSingleton.getListOfDirectoriesExclude(ctx));
		assertEquals(paths(camera), SharedPreferencesSingleton.getListOfDirectoriesExcludeForSearch(ctx));
		assertEquals(paths(dcim), SharedPreferencesSingleton.getListOfDirectoriesInclude(ctx));
		// Trips is now excluded, so only Camera remains. The search exclude list and the unchanged
		// DCIM include play no part in tagging.
		assertEquals(Arrays.asList("Camera"), folderNames(chooser));
	}

	private static void addKeyword(SettingsKeywordsActivity screen, String text) {
		screen.findViewById(R.id.btnAddTagToList).performClick();
		idle();
		typeAndOk(text);
	}

	@Test
	public void keywordsAreCheckedLimitedStarredAndSavedInTheFreeEdition() {
		SettingsActivity settings = openSettings();
		row(settings, 2);
		ActivityController<SettingsKeywordsActivity> screen = follow(settings);
		SettingsKeywordsActivity keywords = screen.get();
		ListView lstTags = (ListView) keywords.findViewById(R.id.lstTags);

		// Surrounding spaces are trimmed; the saved list shows it as "sea".
		addKeyword(keywords, "  sea ");
		addKeyword(keywords, "sea/sky");
		assertEquals(ctx.getString(R.string.msgForbidenCharacter), latestMessage());
		// Duplicates are caught regardless of case.
		addKeyword(keywords, "SEA");
		assertEquals(ctx.getString(R.string.msgKeywordAlreadyExists), latestMessage());
		// Spaces and these symbols, accents included, are accepted. With sea these make five, the
		// free edition's limit.
		for (String text : new String[] { "R&B #1", "a-b=c+d", "*$@._", "été" }) {
			addKeyword(keywords, text);
		}
		assertEquals(5, lstTags.getAdapter().getCount());
		// Once the list holds five, pressing add shows the limit message at once, with nothing
		// typed.
		keywords.findViewById(R.id.btnAddTagToList).performClick();
		idle();
		assertEquals(ctx.getString(R.string.msgFreeVersionLimit), latestMessage());
		// Row 0 is sea, which is why the saved list shows "sea*".
		lstTags.getChildAt(0).findViewById(R.id.btnFavorite).performClick();
		// The free edition refuses deletion with a message, so the count stays at five.
		lstTags.getChildAt(1).findViewById(R.id.btnDelete).performClick();
		idle();
		assertEquals(ctx.getString(R.string.msgFreeVersionDel), latestMessage());
		assertEquals(5, lstTags.getAdapter().getCount());
		leave(screen);

		// The saved order ignores case, putting "R&B #1" between "a-b=c+d" and "sea", and "été"
		// sorts last.
		assertEquals(Arrays.asList("*$@._", "a-b=c+d", "R&B #1", "sea*", "été"), savedKeywords());
	}

	@Test
	public void theFullEditionAddsASixthKeywordAndDeletes() {
		// Five keywords with e as favourite, and the full edition. A sixth, f, is accepted, and
		// deleting row 0 removes a.
		saveKeywords(keyword("a", false), keyword("b", false), keyword("c", false), keyword("d", false), keyword("e", true));
		SharedPreferencesSingleton.getInstance().setCurrentVersion(SharedPreferencesSingleton.VERSION_FULL);
		SettingsActivity settings = openSettings();
		row(settings, 2);
		ActivityController<SettingsKeywordsActivity> screen = follow(settings);

		addKeyword(screen.get(), "f");
		((ListView) screen.get().findViewById(R.id.lstTags)).getChildAt(0).findViewById(R.id.btnDelete).performClick();
		idle();
		leave(screen);

		assertEquals(Arrays.asList("b", "c", "d", "e*", "f"), savedKeywords());
	}

	@Test
	public void exportWritesEveryKeywordOnceIntoTheChosenFolder() throws Exception {
		saveKeywords(keyword("sea", true), keyword("R&B", false));
		SettingsActivity settings = openSettings();

		File file = export(settings);

		// The success message carries the number of keywords written, here 2.
		assertEquals(ctx.getString(R.string.msgExportSuccessful, 2), latestMessage());
		// The ampersand is escaped as &amp;, and the tags are written in the saved order, R&B
		// before sea, each with its favourite flag.
		assertEquals("<photosindextags><tag><tagvalue>R&amp;B</tagvalue><tagfavorite>false</tagfavorite></tag>"
				+ "<tag><tagvalue>sea</tagvalue><tagfavorite>true</tagfavorite></tag></photosindextags>",
				new String(Files.readAllBytes(file.toPath()), "UTF-8"));
		long written = file.length();
		export(settings);
		// A second export into the same folder reports an error and leaves the existing file's
		// length unchanged.
		assertEquals(ctx.getString(R.string.msgExportError), latestMessage());
		assertEquals(written, file.length());
	}

	@Test
	public void importAddsValidNewTagsUpToTheFreeEditionLimit() throws Exception {
		saveKeywords(keyword("sea", false), keyword("sky", false), keyword("tree", false));
		File file = new File(dcim, "tags.xml");
		// Against sea, sky and tree: SEA is a case-insensitive duplicate and sun/moon has a
		// forbidden slash. " sun " is trimmed and kept as a favourite, and moon's "yes" flag
		// leaves it unstarred. With those two the list reaches five, so rain is refused and the
		// success count is 2.
		Files.write(file.toPath(), ("<photosindextags><tag><tagvalue>SEA</tagvalue><tagfavorite>true</tagfavorite></tag>"
				+ "<tag><tagvalue>sun/moon</tagvalue></tag><tag><tagvalue> sun </tagvalue><tagfavorite>true</tagfavorite></tag>"
				+ "<tag><tagvalue>moon</tagvalue><tagfavorite>yes</tagfavorite></tag><tag><tagvalue>rain</tagvalue></tag>"
				+ "</photosindextags>").getBytes("UTF-8"));
		SettingsActivity settings = openSettings();
		// The system chooser hands back a content: address, not a file path.
		Uri picked = Uri.parse("content://com.android.providers.downloads.documents/document/7");
		// The content address reads from the prepared file, so the import works without a file
		// path.
		shadowOf(settings.getContentResolver()).registerInputStream(picked, new java.io.FileInputStream(file));

		importAddress(settings, picked);

		List<AlertDialog> shown = new ArrayList<AlertDialog>();
		// Only AlertDialogs count. The limit message must come before the success message, in that
		// order.
		for (android.app.Dialog dialog : ShadowAlertDialog.getShownDialogs()) {
			if (dialog instanceof AlertDialog) {
				shown.add((AlertDialog) dialog);
			}
		}
		assertEquals(2, shown.size());
		assertEquals(ctx.getString(R.string.msgFreeVersionLimit), shadowOf(shown.get(0)).getMessage().toString());
		assertEquals(ctx.getString(R.string.msgImportSuccessfull, 2), shadowOf(shown.get(1)).getMessage().toString());
		assertEquals(Arrays.asList("moon", "sea", "sky", "sun*", "tree"), savedKeywords());
	}

	@Test
	public void exportedKeywordsComeBackOnceAndOtherFilesAddNothing() throws Exception {
		SharedPreferencesSingleton.getInstance().setCurrentVersion(SharedPreferencesSingleton.VERSION_FULL);
		// Six keywords of mixed characters and favourites in the full edition. They are exported,
		// cleared, then imported back, and must return unchanged.
		saveKeywords(keyword("R&B", true), keyword("x y 2", false), keyword("a-b", true), keyword("x.y", false),
				keyword("sea", false), keyword("sky", true));
		List<String> before = savedKeywords();
		SettingsActivity settings = openSettings();
		File file = export(settings);
		saveKeywords();

		importFile(settings, file);
		assertEquals(ctx.getString(R.string.msgImportSuccessfull, 6), latestMessage());
		assertEquals(before, savedKeywords());
		// Importing the same file again adds nothing and reports an error. So does a JPEG that is
		// not XML, and neither changes the saved list.
		importFile(settings, file);
		assertEquals(ctx.getString(R.string.msgImportError), latestMessage());
		File notXml = TestPhotos.jpeg(dcim, "c.jpg", 8, 8);
		importFile(settings, notXml);
		assertEquals(ctx.getString(R.string.msgImportError), latestMessage());
		assertEquals(before, savedKeywords());
	}

	@Test
	public void sortModeIsSavedShownAndOrdersTheFolders() {
		assertEquals(Arrays.asList("Trips", "Camera"), folderNames(openTagging()));
		SettingsActivity settings = openSettings();

		row(settings, 5);
		// The sort dialog offers seven modes. Choice 1 is ascending by name: it is stored as sort
		// mode 1, shown in the row's detail, and puts Camera before Trips.
		assertEquals(7, latestAlert().getListView().getCount());
		chooseAndOk(1);

		assertEquals(ctx.getString(R.string.lblSortDetailDesc, ctx.getString(R.string.lblAscName)), detail(settings, 5));
		assertEquals(1, SharedPreferencesSingleton.getSortMode(ctx));
		assertEquals(Arrays.asList("Camera", "Trips"), folderNames(openTagging()));
	}

	private Bitmap cameraThumbnail() {
		ChooseDirToTagActivity chooser = openTagging();
		ListView list = (ListView) chooser.findViewById(R.id.lstChooseDir);
		// The row index comes from the folder names, so the thumbnail is read from the Camera row
		// whatever the current order.
		View row = list.getChildAt(folderNames(chooser).indexOf("Camera"));
		return ((BitmapDrawable) ((ImageView) row.findViewById(R.id.imgDir)).getDrawable()).getBitmap();
	}

	@Test
	public void autoRotationIsSavedShownAndTurnsTheThumbnails() throws Exception {
		// EXIF orientation 6 means a quarter turn. With auto-rotation on by default, the 40 by 20
		// photo shows as a thumbnail 20 wide.
		TestPhotos.orient(new File(camera, "a.jpg"), 6);
		assertEquals(20, cameraThumbnail().getWidth());
		SettingsActivity settings = openSettings();

		row(settings, 6);
		// Choice 0 turns auto-rotation off, so the thumbnail keeps its stored width of 40. Choice
		// 1 turns it back on.
		chooseAndOk(0);

		assertEquals(ctx.getString(R.string.lblOrientationDetailDesc, ctx.getString(R.string.lblOrientationDetailDescOff)),
				detail(settings, 6));
		assertEquals(SharedPreferencesSingleton.AUTO_ROTATION_OFF, SharedPreferencesSingleton.getAutoRotationMode(ctx));
		assertEquals(40, cameraThumbnail().getWidth());
		row(settings, 6);
		chooseAndOk(1);
		assertEquals(20, cameraThumbnail().getWidth());
	}

	@Test
	public void scanLimitTakesOnlyANumberAndTheSearchKeepsToIt() {
		SettingsActivity settings = openSettings();

		row(settings, 7);
		// Text that is not a number is ignored, and the limit stays at the 10000 saved by the
		// first start.
		typeAndOk("many");
		assertEquals(ctx.getString(R.string.lblPhotoToScanLimitDesc, 10000L), detail(settings, 7));
		row(settings, 7);
		typeAndOk("1");
		assertEquals(ctx.getString(R.string.lblPhotoToScanLimitDesc, 1L), detail(settings, 7));
		assertEquals(1, SharedPreferencesSingleton.getPhotoToScanLimit(ctx));

		main.findViewById(R.id.btnSearchModule).performClick();
		SearchEngineActivity search = (SearchEngineActivity) follow(main).get();
		// A paused executor is installed before the click so the search waits for runAll. The two
		// photos under DCIM then exceed the limit of 1.
		PausedExecutorService background = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(background);
		search.findViewById(R.id.btnSearch).performClick();
		background.runAll();
		idle();
		assertEquals(ctx.getString(R.string.msgTooManyFileToScan, 2, 1L), latestMessage());
	}

	@Test
	public void tutorialShowsAndAuthorOpensAndGoesBack() {
		SettingsActivity settings = openSettings();

		// Row 8 shows the tutorial dialog over settings. Row 9 starts Author, which stays open
		// until its back button finishes it.
		row(settings, 8);
		assertTrue(dialogFragment(settings).getDialog().isShowing());
		row(settings, 9);
		ActivityController<Author> author = follow(settings);
		assertFalse(author.get().isFinishing());
		leave(author);
	}
}
