/*
 * Exercises the search screen end to end against four small JPEGs in DCIM: a.jpg (sea, sky), b.jpg
 * (sea) and c.jpg (none) under Holidays, and d.jpg (dog, sea) under Pets. Each test saves keywords
 * and search folders, opens search through the main screen, and drives the keyword dialog, folder
 * picker, exclusive checkbox and search button. AsyncTask work goes to a paused executor, so
 * runSearch decides when the background search runs, drains the main looper, and then reads the
 * started intent and the results in PhotosListSingleton. Later tests follow the results into the
 * grid, the full-screen pager and its header menu, and cover voice input, scan and result limits,
 * open files, and a search that ends after its screen is gone.
 */
package com.pelberio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelberio.bean.DirectoryParam;
import com.pelberio.bean.JpgPicture;
import com.pelberio.bean.Keyword;
import com.pelberio.helper.BitmapHelper;
import com.pelberio.helper.MetadataHelper;
import com.pelberio.singleton.PhotosListSingleton;
import com.pelberio.singleton.SharedPreferencesSingleton;
import com.pelberio.stubs.MediaStoreProvider;
import com.pelberio.testutil.TestPhotos;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Search, the results grid and full-screen pager, and the full-screen menu. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class SearchEngineActivityTest {

	/**
	 * Queued background tasks do nothing until runAll, which lets one test finish a search after
	 * its screen has been destroyed.
	 */
	private final PausedExecutorService background = new PausedExecutorService();
	private File dcim;
	private File pets;

	@Before
	public void setUp() throws Exception {
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
		// Must precede any activity start so that every AsyncTask the screens launch lands in the
		// paused executor.
		ShadowPausedAsyncTask.overrideExecutor(background);
		dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		File holidays = new File(dcim, "Holidays");
		pets = new File(dcim, "Pets");
		// These keywords decide every expected result below: sea is on a, b and d, sky only on a,
		// dog only on d, and c has none.
		photo(holidays, "a.jpg", "sea", "sky");
		photo(holidays, "b.jpg", "sea");
		photo(holidays, "c.jpg");
		photo(pets, "d.jpg", "dog", "sea");
	}

	@Test
	public void searchFindsTaggedPhotosInTheChosenFoldersAndOpensTheGrid() {
		// With empty search lists, the only row is the DCIM include kept by saveSettings, shown
		// with type 1. The exclude picked below shows as type 2.
		SearchEngineActivity search = openSearch(list(), list(), 10000);
		assertEquals(Arrays.asList(dcim.getPath() + " 1"), dirRows(search));

		chooseInDialog(search, "sea");
		search.findViewById(R.id.btnAddExcludeDir).performClick();
		// The add-exclude button shows the picker fragment on the looper; pickFolder looks it up
		// only after this idle.
		idle();
		pickFolder(search, pets);
		((CheckBox) search.findViewById(R.id.chkExclusiveTag)).setChecked(false);
		// Inclusive sea matches a, b and d. Excluding Pets removes d, so the grid opens on a.jpg
		// and b.jpg.
		Intent grid = runSearch(search);

		assertEquals(Arrays.asList(dcim.getPath() + " 1", pets.getPath() + " 2"), dirRows(search));
		assertEquals(GridViewActivity.class.getName(), grid.getComponent().getClassName());
		assertEquals(Arrays.asList("a.jpg", "b.jpg"), resultNames());
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void resultsGridShowsThumbnailsAndATapOpensThePagerOnThatPhoto() throws Exception {
		// Inclusive sea gives three results, and the tap is on the third cell.
		FullScreenViewActivity full = openPager(2);
		ViewPager pager = (ViewPager) full.findViewById(R.id.pager);

		// The pager holds every result and opens at the tapped position.
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(2, pager.getCurrentItem());
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void fullScreenMenuActsOnThePhotoShownAfterASwipe() throws Exception {
		FullScreenViewActivity full = openPager(0);
		((ViewPager) full.findViewById(R.id.pager)).setCurrentItem(1);
		idle();
		// Result index 1 is the photo the pager now shows.
		JpgPicture shown = PhotosListSingleton.getMyFileNames().get(1);

		// Ten openings through the header button, each after the last details dialog closed with its back
		// button; one of them is the free edition's tenth photo lookup, which shows its reminder.
		for (int i = 0; i < 10; i++) {
			pickFromMenu(full, R.string.action_details);
			idle();
			// Each opening adds a new details fragment under the same tag, so the lookup finds the
			// current one.
			DialogFragment details = (DialogFragment) full.getSupportFragmentManager().findFragmentByTag("Dialog Fragment");
			assertEquals(shown.getName(), ((TextView) details.getView().findViewById(R.id.txtJpg)).getText().toString());
			details.getView().findViewById(R.id.btnBack).performClick();
			idle();
		}

		pickFromMenu(full, R.string.action_edit);
		Intent edit = shadowOf(full).getNextStartedActivity();
		// The edit intent must carry 2 under slideshowForTagMode. The slideshow built from it
		// holds only the shown photo, hence the "(1/1)" suffix.
		assertEquals(2, edit.getIntExtra("slideshowForTagMode", 0));
		SlideshowForTagActivity slideshow = Robolectric.buildActivity(SlideshowForTagActivity.class, edit).setup().get();
		idle();
		assertEquals(shown.getName() + " (1/1)", ((TextView) slideshow.findViewById(R.id.txtFileName)).getText().toString());
		slideshow.findViewById(R.id.btnGridMode).performClick();
		// In this mode the grid and replace buttons answer with a message saying they are turned
		// off, rather than switching modes.
		assertEquals(slideshow.getString(R.string.msgGridModeDesactivated), latestMessage());
		slideshow.findViewById(R.id.btnChangeTag).performClick();
		assertEquals(slideshow.getString(R.string.msgReplaceModeDesactivated), latestMessage());

		pickFromMenu(full, R.string.action_share);
		Intent send = chosen(full, Intent.ACTION_SEND);
		assertEquals("image/jpeg", send.getType());
		// The shared address must open through the content resolver and decode as an image;
		// try-with-resources closes the stream.
		try (InputStream in = full.getContentResolver().openInputStream((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM))) {
			assertNotNull(BitmapFactory.decodeStream(in));
		}

		pickFromMenu(full, R.string.action_view);
		Intent view = chosen(full, Intent.ACTION_VIEW);
		// The view intent targets the shown photo's own file address, not a content address.
		assertEquals(Uri.fromFile(new File(shown.getFullname())), view.getData());
		assertEquals("image/jpeg", view.getType());

		pickFromMenu(full, R.string.action_back);
		assertTrue(full.isFinishing());
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void voiceAddsKnownWordsInAnyCaseAndReportsUnknownAndRepeatedOnes() {
		SearchEngineActivity search = openSearch(list(), list(), 10000);
		search.findViewById(R.id.btnMicroSearch).performClick();
		Intent speech = shadowOf(search).getNextStartedActivity();
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, speech.getAction());
		// One spoken phrase, "SEA cat sea". SEA matches the saved keyword sea regardless of case
		// and is added once. cat is not a saved keyword, and the second sea is already listed. The
		// two reports come in one message, joined by a newline.
		Intent said = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, list("SEA cat sea"));
		shadowOf(search).receiveResult(speech, Activity.RESULT_OK, said);
		idle();

		assertEquals(search.getString(R.string.lblMicKwNotExists, "cat") + "\n" + search.getString(R.string.lblMicKwAlreadyInList, "sea"), latestMessage());
		assertEquals(1, ((ListView) search.findViewById(R.id.lstForSearch)).getAdapter().getCount());
		runSearch(search);
		// The exclusive box is still ticked, so of the sea photos only b.jpg, whose one keyword is
		// sea, comes back.
		assertEquals(Arrays.asList("b.jpg"), resultNames());
	}

	@Test
	public void exclusiveFindsExactlyTheCriteriaInclusiveAlsoPhotosWithMore() {
		SearchEngineActivity search = openSearch(list(), list(), 10000);
		chooseInDialog(search, "sea");
		runSearch(search);
		// Exclusive sea: b.jpg is the only photo whose keyword set is sea alone.
		assertEquals(Arrays.asList("b.jpg"), resultNames());

		((CheckBox) search.findViewById(R.id.chkExclusiveTag)).setChecked(false);
		runSearch(search);
		// Inclusive sea also returns photos carrying more keywords, so a.jpg and d.jpg join b.jpg.
		assertEquals(Arrays.asList("a.jpg", "b.jpg", "d.jpg"), resultNames());

		chooseInDialog(search, "sky");
		runSearch(search);
		// Only a.jpg carries sky, so it is the single result.
		assertEquals(Arrays.asList("a.jpg"), resultNames());
	}

	@Test
	public void searchFoldersComeFromTheSearchSettingsAndRowsCanBeDeleted() {
		// The search settings replace the DCIM default in the rows: Pets as include (type 1) and
		// DCIM/Other as exclude (type 2). The search then covers Pets, whose one photo is d.jpg.
		SearchEngineActivity search = openSearch(list(pets.getPath()), list(new File(dcim, "Other").getPath()), 10000);
		assertEquals(Arrays.asList(pets.getPath() + " 1", new File(dcim, "Other").getPath() + " 2"), dirRows(search));
		runSearch(search);
		assertEquals(Arrays.asList("d.jpg"), resultNames());

		ListView rows = (ListView) search.findViewById(R.id.lstDir);
		// Row 1 is the exclude row. Its delete button removes only that row and leaves the Pets
		// include.
		rows.getChildAt(1).findViewById(R.id.btnDelete).performClick();
		idle();
		assertEquals(Arrays.asList(pets.getPath() + " 1"), dirRows(search));
	}

	@Test
	public void tooManyToScanTooManyResultsAndNothingFoundAreReportedInsteadOfTheGrid() {
		// Scan limit 3 against the four photos under DCIM. No grid opens, and the message carries
		// the count 4 and the limit as the long 3L.
		SearchEngineActivity search = openSearch(list(), list(), 3);
		assertNull(runSearch(search));
		assertEquals(search.getString(R.string.msgTooManyFileToScan, 4, 3L), latestMessage());
		// A refused scan leaves no results behind.
		assertEquals(0, PhotosListSingleton.getNbImages());

		// Saving again raises the scan limit back to 10000 while the search screen stays open; the
		// next search uses the new value.
		saveSettings(list(), list(), 10000);
		((CheckBox) search.findViewById(R.id.chkExclusiveTag)).setChecked(false);
		chooseInDialog(search, "sea");
		int limit = PhotosListSingleton.RESULT_SIZE_LIMIT;
		// RESULT_SIZE_LIMIT is a mutable static. Lowered to 2, it is exceeded by the three
		// inclusive sea results, and finally restores it so later tests see the usual limit.
		PhotosListSingleton.RESULT_SIZE_LIMIT = 2;
		try {
			assertNull(runSearch(search));
			assertEquals(search.getString(R.string.msgTooManyResults, 3, 2), latestMessage());
		} finally {
			PhotosListSingleton.RESULT_SIZE_LIMIT = limit;
		}

		chooseInDialog(search, "sea", "dog");
		((CheckBox) search.findViewById(R.id.chkExclusiveTag)).setChecked(true);
		assertNull(runSearch(search));
		// With the box ticked again, the sea and dog criteria yield the no-photo message instead
		// of a grid.
		assertEquals(search.getString(R.string.msgNoPhotoFound), latestMessage());
	}

	@Test
	public void searchingAndReadingPhotosLeavesNoFileOpen() throws Exception {
		SearchEngineActivity search = openSearch(list(), list(), 10000);
		chooseInDialog(search, "sea");
		File photo = new File(pets, "d.jpg");
		runSearch(search);
		// Baseline taken after one search, so anything opened once and kept by the first run does
		// not count.
		long open = TestPhotos.openFiles();
		// Thirty rounds of searching, decoding and reading keywords and EXIF. The count may grow
		// by fewer than 30, so leaving one file open per round would fail.
		for (int i = 0; i < 30; i++) {
			runSearch(search);
			BitmapHelper.decodeFile(photo, 16, 16, search);
			MetadataHelper.readXPXpKeywords(photo.getPath());
			MetadataHelper.readAllExifTags(TestPhotos.picture(photo), search);
		}
		assertTrue(TestPhotos.openFiles() - open < 30);
	}

	@Test
	public void aSearchEndingAfterItsScreenIsDestroyedShowsNothing() {
		ActivityController<SearchEngineActivity> controller = searchScreen(list(), list(), 10000);
		SearchEngineActivity search = controller.get();
		chooseInDialog(search, "sea");
		search.findViewById(R.id.btnSearch).performClick();
		AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
		// The screen is destroyed while its search task is still queued. Running the task
		// afterwards must neither show a new dialog nor start the grid.
		controller.pause().stop().destroy();
		background.runAll();
		idle();
		// The latest alert is still the progress dialog opened by the click, so no result or error
		// dialog appeared.
		assertEquals(progress, ShadowAlertDialog.getLatestAlertDialog());
		assertNull(shadowOf(search).getNextStartedActivity());
	}

	private SearchEngineActivity openSearch(ArrayList<String> includeForSearch, ArrayList<String> excludeForSearch, long scanLimit) {
		return searchScreen(includeForSearch, excludeForSearch, scanLimit).get();
	}

	private ActivityController<SearchEngineActivity> searchScreen(ArrayList<String> includeForSearch, ArrayList<String> excludeForSearch, long scanLimit) {
		// The main screen is built first so its first-start defaults are saved. The settings are
		// then overwritten before search opens, so the search screen reads the test's lists and
		// limit.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		saveSettings(includeForSearch, excludeForSearch, scanLimit);
		main.findViewById(R.id.btnSearchModule).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		ActivityController<SearchEngineActivity> search = Robolectric.buildActivity(SearchEngineActivity.class, intent).setup();
		idle();
		return search;
	}

	/** Keeps the defaults of the first start (DCIM included) and sets the keywords and search lists. */
	private void saveSettings(ArrayList<String> includeForSearch, ArrayList<String> excludeForSearch, long scanLimit) {
		ArrayList<Keyword> keywords = new ArrayList<Keyword>();
		// The three keywords the fixture photos carry; the keyword dialog offers these.
		for (String text : new String[] { "dog", "sea", "sky" }) {
			Keyword kw = new Keyword();
			kw.setText(text);
			keywords.add(kw);
		}
		// A throwaway activity serves as the context for saving. The include list is DCIM and the
		// tagging exclude list is empty.
		SharedPreferencesSingleton.saveSettings(Robolectric.setupActivity(Activity.class), list(dcim.getPath()), list(),
				includeForSearch, excludeForSearch, keywords, 4, 1, true, scanLimit);
	}

	/** Runs the search button's background task and returns the screen it opened, if any. */
	private Intent runSearch(SearchEngineActivity search) {
		search.findViewById(R.id.btnSearch).performClick();
		// runAll runs the queued background work. The idle then lets the results posted to the
		// main looper be handled before the started intent is read.
		background.runAll();
		idle();
		// Null when the search showed a message instead of opening a screen, as the limit test
		// expects.
		return shadowOf(search).getNextStartedActivity();
	}

	private FullScreenViewActivity openPager(int position) throws Exception {
		SearchEngineActivity search = openSearch(list(), list(), 10000);
		chooseInDialog(search, "sea");
		((CheckBox) search.findViewById(R.id.chkExclusiveTag)).setChecked(false);
		GridViewActivity gridScreen = Robolectric.buildActivity(GridViewActivity.class, runSearch(search)).setup().get();
		GridView grid = (GridView) gridScreen.findViewById(R.id.grid_view);
		// One cell per inclusive sea result.
		assertEquals(3, grid.getChildCount());
		for (int i = 0; i < grid.getChildCount(); i++) {
			ImageView cell = (ImageView) grid.getChildAt(i);
			// Thumbnails arrive later, off the main thread. Each cell is polled up to 100 times at
			// 20 ms, about two seconds, with an idle each time so posted updates are applied.
			for (int wait = 0; wait < 100 && !(cell.getDrawable() instanceof BitmapDrawable); wait++) {
				Thread.sleep(20);
				idle();
			}
			assertTrue("thumbnail " + i, cell.getDrawable() instanceof BitmapDrawable);
		}
		// The position doubles as the item id in the simulated click.
		grid.performItemClick(grid.getChildAt(position), position, position);
		Intent intent = shadowOf(gridScreen).getNextStartedActivity();
		assertEquals(FullScreenViewActivity.class.getName(), intent.getComponent().getClassName());
		FullScreenViewActivity full = Robolectric.buildActivity(FullScreenViewActivity.class, intent).setup().get();
		idle();
		return full;
	}

	/** Opens the keyword dialog, leaves ticked exactly the given keywords and presses OK. */
	private static void chooseInDialog(SearchEngineActivity search, String... keywords) {
		search.findViewById(R.id.btnAddSearchCriteria).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		CharSequence[] items = shadowOf(dialog).getItems();
		List<String> wanted = Arrays.asList(keywords);
		for (int i = 0; i < items.length; i++) {
			// A row is clicked only where its ticked state differs from the wanted one. Rows
			// ticked by an earlier call are therefore unticked, and the dialog ends with exactly
			// the given keywords.
			if (dialog.getListView().isItemChecked(i) != wanted.contains(items[i].toString())) {
				dialog.getListView().performItemClick(null, i, i);
			}
		}
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** Walks the folder picker from its root down to the folder, then presses OK. */
	private static void pickFolder(SearchEngineActivity search, File folder) {
		DialogFragment picker = (DialogFragment) search.getSupportFragmentManager().findFragmentByTag("Dialog Fragment");
		ListView rows = (ListView) picker.getView().findViewById(R.id.lstDirectories);
		// Row 0 is the file-system root. Dropping the leading slash keeps split from yielding an
		// empty first name, so "/x/DCIM/Pets" gives x, DCIM and Pets.
		rows.performItemClick(null, 0, 0);
		for (String name : folder.getPath().substring(1).split("/")) {
			int pos = 0;
			while (!name.equals(rows.getAdapter().getItem(pos))) {
				pos++;
			}
			rows.performItemClick(null, pos, pos);
		}
		picker.getView().findViewById(R.id.btnOk).performClick();
		idle();
	}

	private static List<String> dirRows(SearchEngineActivity search) {
		ListView rows = (ListView) search.findViewById(R.id.lstDir);
		List<String> found = new ArrayList<String>();
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			DirectoryParam dp = (DirectoryParam) rows.getAdapter().getItem(i);
			// Each row is rendered as its path followed by its type number, as the assertions
			// compare.
			found.add(dp.getDirectoryparampath() + " " + dp.getDirectoryparamtype());
		}
		return found;
	}

	private static List<String> resultNames() {
		List<String> names = new ArrayList<String>();
		for (JpgPicture pic : PhotosListSingleton.getMyFileNames()) {
			names.add(pic.getName());
		}
		// Sorting makes the checks independent of the order the search returns photos in.
		Collections.sort(names);
		return names;
	}

	private static String latestMessage() {
		// Messages in these screens are read as the text of the latest AlertDialog.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** Presses the header button and, in the menu panel it opens (the window added last), the item with that title. */
	private static void pickFromMenu(FullScreenViewActivity full, int title) {
		full.findViewById(R.id.btnSetting).performClick();
		idle();
		List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
		// The menu panel opens as its own window, added after the activity's. If the last window
		// is still the decor view, no menu appeared.
		View panel = windows.get(windows.size() - 1);
		ArrayList<View> found = new ArrayList<View>();
		panel.findViewsWithText(found, full.getString(title), View.FIND_VIEWS_WITH_TEXT);
		if (panel == full.getWindow().getDecorView() || found.isEmpty()) {
			fail("the menu has no " + full.getString(title));
		}
		found.get(0).performClick();
		idle();
	}

	/** The chooser started last, and the intent it carries. */
	private static Intent chosen(Activity activity, String action) {
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser carries the real intent in EXTRA_INTENT; only that inner intent is returned.
		Intent inner = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(action, inner.getAction());
		return inner;
	}

	private static File photo(File dir, String name, String... keywords) throws Exception {
		// Every photo is a 64 by 48 JPEG. XP keywords are written only when some are given, so
		// c.jpg has none.
		File file = TestPhotos.jpeg(dir, name, 64, 48);
		if (keywords.length > 0) {
			MetadataHelper.saveXPKeywords(TestPhotos.picture(file), list(keywords));
		}
		return file;
	}

	private static ArrayList<String> list(String... items) {
		// A mutable ArrayList, because saveSettings and the intent extras take ArrayList
		// parameters.
		return new ArrayList<String>(Arrays.asList(items));
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
