/*
 * Drives the tagging feature end to end under Robolectric, tapping through the folder list, the
 * slideshow, the two grids, the details dialog and the keyword settings screen as a user would,
 * then checking dialogs, lists and the keywords written into the JPEG files. Each test starts from
 * setUp: a stub MediaStore provider, an executor that holds AsyncTask work until runBackground
 * drains it, three 64x48 photos in DCIM/Camera and freshly saved settings. Helpers such as
 * chooser() and slideshow() reach each screen through the same clicks and intents the app uses,
 * and start() builds the next activity from the intent the previous one fired. Work posted to the
 * main looper runs only on idle(), and queued background work runs only on runBackground(), so
 * every check after a search or bulk tag has to follow one of them.
 */
package com.pelberio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelberio.bean.JpgDirectory;
import com.pelberio.bean.JpgPicture;
import com.pelberio.bean.Keyword;
import com.pelberio.helper.DirectoriesListHelper;
import com.pelberio.helper.MetadataHelper;
import com.pelberio.helper.SortFilesModesHelper;
import com.pelberio.misc.ImageLoader;
import com.pelberio.singleton.PhotosListSingleton;
import com.pelberio.singleton.SearchCriterionSingleton;
import com.pelberio.singleton.SharedPreferencesSingleton;
import com.pelberio.stubs.MediaStoreProvider;
import com.pelberio.testutil.TestPhotos;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Tagging: from MainActivity's tag entry through the folder list, the slideshow and the screens it opens.
 */
@RunWith(RobolectricTestRunner.class)
public class TaggingTest {

	/**
	 * Application context, used to resolve message strings and as the context for metadata and
	 * search calls.
	 */
	private final Context ctx = RuntimeEnvironment.getApplication();
	/**
	 * Queues every AsyncTask instead of running it, so a test decides when a search or bulk tag
	 * finishes, and can destroy a screen first.
	 */
	private final PausedExecutorService background = new PausedExecutorService();
	private File dcim;
	private File camera;

	@Before
	public void setUp() throws Exception {
		// Registers the stub under the "media" authority, so MediaStore queries from the app reach
		// it.
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
		// Must be set before any screen starts a task, or that task would run on the default
		// executor.
		ShadowPausedAsyncTask.overrideExecutor(background);
		dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		camera = new File(dcim, "Camera");
		// Names chosen so that ascending filename order is p1, p2, p3.
		for (String name : new String[] { "p1.jpg", "p2.jpg", "p3.jpg" }) {
			TestPhotos.jpeg(camera, name, 64, 48);
		}
		// Default settings: ascending filename order, no excluded folder, and three keywords that
		// the keyword dialogs offer.
		settings(SortFilesModesHelper.MODE_FILENAME_ASC, null, "sea", "sky", "dog");
	}

	// ---- the screens, one by one ----

	@Test
	public void folderListShowsFilteredSortedFoldersAndATapOpensTheSlideshow() throws Exception {
		// Two extra folders: Trip stays listed, Old is excluded on the next line.
		TestPhotos.jpeg(new File(dcim, "Trip"), "t1.jpg", 64, 48);
		TestPhotos.jpeg(new File(dcim, "Old"), "o1.jpg", 64, 48);
		// Descending order and Old excluded; the checks below expect Trip before Camera, and p3
		// first inside Camera.
		settings(SortFilesModesHelper.MODE_FILENAME_DESC, new File(dcim, "Old").getAbsolutePath(), "sea");
		ChooseDirToTagActivity chooser = chooser();
		ListView list = (ListView) chooser.findViewById(R.id.lstChooseDir);

		assertEquals(2, list.getAdapter().getCount());
		// row() joins folder name, parent path and photo count with spaces; Trip's parent is DCIM
		// itself.
		assertEquals("Trip " + dcim + " 1 photos", row(list, 0));
		assertEquals("Camera " + dcim + " 3 photos", row(list, 1));
		// A fresh getView binds the row again; its thumbnail must be a decoded bitmap, not an
		// empty drawable.
		ImageView thumbnail = (ImageView) list.getAdapter().getView(1, null, list).findViewById(R.id.imgDir);
		assertNotNull(((BitmapDrawable) thumbnail.getDrawable()).getBitmap());

		list.getAdapter().getView(1, null, list).performClick();
		Intent intent = shadowOf(chooser).getNextStartedActivity();
		// Mode 1 is what a folder tap sends; the one-photo test uses mode 2.
		assertEquals(1, intent.getIntExtra("slideshowForTagMode", 0));
		SlideshowForTagActivity show = start(SlideshowForTagActivity.class, intent).get();
		// Under descending order the slideshow opens on p3, shown as name plus position over
		// count.
		assertEquals("p3.jpg (1/3)", fileName(show));
		// No toast means no error was reported along the way.
		assertNull(ShadowToast.getTextOfLatestToast());

		// A folder whose thumbnail photo is gone still opens on a tap.
		new File(new File(dcim, "Trip"), "t1.jpg").delete();
		list.getAdapter().getView(0, null, list).performClick();
		assertEquals(SlideshowForTagActivity.class.getName(), shadowOf(chooser).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void slideshowMovesThroughThePhotosAndWritesTheKeywordsWhenMovingOnAndLeaving() throws Exception {
		// The controller is kept so the lifecycle can be driven to destroy at the end.
		ActivityController<SlideshowForTagActivity> controller = slideshow();
		SlideshowForTagActivity show = controller.get();
		assertEquals("p1.jpg (1/3)", fileName(show));

		// The chosen keywords stay only in the on-screen list until the user moves on.
		chooseKeywords(show, "sea", "sky");
		assertEquals(Arrays.asList("sea", "sky"), listed(show));
		// Next writes the list into p1 before showing p2; both the XP keywords and the IPTC block
		// are checked.
		show.findViewById(R.id.btnNextPhoto).performClick();
		assertEquals("p2.jpg (2/3)", fileName(show));
		assertEquals(Arrays.asList("sea", "sky"), keywordsOf("p1.jpg"));
		assertTrue(MetadataHelper.readAllIPTCTags(photo("p1.jpg"), ctx).contains("Keywords: sea;sky"));

		SeekBar seekBar = (SeekBar) show.findViewById(R.id.seekBar);
		// Max equals the photo count, and positions are 1-based: 3 shows p3, 1 shows p1.
		assertEquals(3, seekBar.getMax());
		seek(seekBar, 3);
		assertEquals("p3.jpg (3/3)", fileName(show));
		seek(seekBar, 1);
		assertEquals("p1.jpg (1/3)", fileName(show));
		// Previous from the first photo wraps to the last.
		show.findViewById(R.id.btnPrevPhoto).performClick();
		assertEquals("p3.jpg (3/3)", fileName(show));
		// Next from the last wraps to p1, whose saved keywords are loaded back into the list.
		show.findViewById(R.id.btnNextPhoto).performClick();
		assertEquals(Arrays.asList("sea", "sky"), listed(show));

		ListView keywords = (ListView) show.findViewById(R.id.lstForTag);
		// The delete button in row 0 removes "sea" from the list only; the file still holds both
		// keywords.
		keywords.getAdapter().getView(0, null, keywords).findViewById(R.id.btnDelete).performClick();
		assertEquals(Arrays.asList("sky"), listed(show));
		// Back, then pause, stop and destroy; afterwards p1 holds only "sky", so the edit is saved
		// on leaving.
		show.findViewById(R.id.btnBack).performClick();
		controller.pause().stop().destroy();
		assertEquals(Arrays.asList("sky"), keywordsOf("p1.jpg"));
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void speechAddsKnownWordsAndReportsUnknownAndRepeatedOnesInTheSlideshowAndTheGrid() throws Exception {
		ActivityController<SlideshowForTagActivity> controller = slideshow();
		SlideshowForTagActivity show = controller.get();
		chooseKeywords(show, "sky");

		// The speech result arrives between pause and resume, as it would after a real recognizer
		// screen.
		controller.pause();
		// "Sea" matches "sea" regardless of case, "cat" is not a known keyword, and "sky" is
		// already listed.
		speak(show, "Sea cat sky");
		controller.resume();
		assertEquals(Arrays.asList("sky", "sea"), listed(show));
		// Both problems come in one dialog, joined by a newline, unknown word first.
		assertShown(ctx.getString(R.string.lblMicKwNotExists, "cat") + "\n" + ctx.getString(R.string.lblMicKwAlreadyInList, "sky"));
		show.findViewById(R.id.btnNextPhoto).performClick();
		// Spoken keywords are saved like chosen ones when moving on, in the order they were added.
		assertEquals(Arrays.asList("sky", "sea"), keywordsOf("p1.jpg"));

		show.findViewById(R.id.btnGridMode).performClick();
		GridForTagActivity grid = start(GridForTagActivity.class, shadowOf(show).getNextStartedActivity()).get();
		// A repeat inside one utterance counts as already listed: the first "dog" is added, the
		// second reported.
		speak(grid, "dog dog");
		assertEquals(Arrays.asList("dog"), listed(grid));
		assertShown(ctx.getString(R.string.lblMicKwAlreadyInList, "dog"));
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void untaggedModeKeepsUntaggedPhotosDropsEachOnceTaggedAndThenShowsAllAgain() throws Exception {
		// p1 is tagged beforehand, so untagged mode starts with p2 and p3 only.
		tag("p1.jpg", "dog");
		ActivityController<SlideshowForTagActivity> controller = slideshow();
		SlideshowForTagActivity show = controller.get();
		CheckBox untagged = (CheckBox) show.findViewById(R.id.chkOnlyUntaged);

		untagged.performClick();
		// The untagged search is a background task and shows nothing until it runs.
		runBackground();
		assertEquals("p2.jpg (1/2)", fileName(show));

		chooseKeywords(show, "sea");
		// Once p2 is tagged, moving on drops it, leaving p3 as 1/1.
		show.findViewById(R.id.btnNextPhoto).performClick();
		assertEquals("p3.jpg (1/1)", fileName(show));

		chooseKeywords(show, "sky");
		// Tagging the last untagged photo empties the list: a message, the box unchecked, and back
		// to all three photos from p1.
		show.findViewById(R.id.btnNextPhoto).performClick();
		assertShown(ctx.getString(R.string.msgNoMoreUntaggedPhotoFound));
		assertFalse(untagged.isChecked());
		assertEquals("p1.jpg (1/3)", fileName(show));

		// A second search finds no untagged photo at all; the box clears again and the position
		// stays on p1.
		untagged.performClick();
		runBackground();
		assertShown(ctx.getString(R.string.msgNoUntaggedPhotoFound));
		assertFalse(untagged.isChecked());
		assertEquals("p1.jpg (1/3)", fileName(show));
		assertNull(ShadowToast.getTextOfLatestToast());

		// A search still running when its screen is destroyed (a turn of the device) shows nothing.
		untagged.performClick();
		controller.pause().stop().destroy();
		int shown = ShadowDialog.getShownDialogs().size();
		runBackground();
		assertEquals(shown, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void gridTaggingAddsTheMissingKeywordsToTheSelectedPhotos() throws Exception {
		// p2 already has "sea", so after grid tagging it must hold "sea" once plus "sky", not a
		// duplicate.
		tag("p2.jpg", "sea");
		SlideshowForTagActivity show = slideshow().get();
		show.findViewById(R.id.btnGridMode).performClick();
		Intent intent = shadowOf(show).getNextStartedActivity();
		assertEquals(GridForTagActivity.class.getName(), intent.getComponent().getClassName());
		GridForTagActivity grid = start(GridForTagActivity.class, intent).get();

		// Checks come in order: a keyword first, then a photo.
		grid.findViewById(R.id.btnSetTag).performClick();
		assertShown(ctx.getString(R.string.msgChooseaTag));
		chooseKeywords(grid, "sea", "sky");
		grid.findViewById(R.id.btnSetTag).performClick();
		assertShown(ctx.getString(R.string.msgChooseaPhoto));

		// Cells 1 and 2 are p2 and p3; p1 stays unselected and so keeps no keywords at all.
		tapPhotos(grid, 1, 2);
		// The label beside the button starts the same bulk tag.
		grid.findViewById(R.id.txtSetTag).performClick();
		runBackground();
		// The count in the message is the number of photos tagged.
		assertShown(ctx.getString(R.string.msgMultipleTagSuccessful, 2));
		assertNull(keywordsOf("p1.jpg"));
		assertEquals(Arrays.asList("sea", "sky"), keywordsOf("p2.jpg"));
		assertEquals(Arrays.asList("sea", "sky"), keywordsOf("p3.jpg"));
		// After success the keyword list is emptied for the next round.
		assertTrue(listed(grid).isEmpty());
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void replaceChangesTheOldKeywordOnTheSelectedPhotos() throws Exception {
		tag("p1.jpg", "sea", "dog");
		tag("p2.jpg", "sea", "dog");
		SlideshowForTagActivity show = slideshow().get();
		show.findViewById(R.id.btnChangeTag).performClick();
		GridForReplaceActivity replace = start(GridForReplaceActivity.class, shadowOf(show).getNextStartedActivity()).get();

		// Checks come in order: old keyword, then new keyword, then photos.
		replace.findViewById(R.id.btnSetTag).performClick();
		assertShown(ctx.getString(R.string.msgChooseaTagtoreplace));
		pickOne(replace, R.id.btnAddOld, "sea");
		replace.findViewById(R.id.btnSetTag).performClick();
		assertShown(ctx.getString(R.string.msgChooseaTag));
		pickOne(replace, R.id.btnAddNew, "sky");
		tapPhotos(replace, 0, 1, 2);
		replace.findViewById(R.id.btnSetTag).performClick();
		assertShown(ctx.getString(R.string.msgChooseaPhoto));

		// The assertions expect the photo prompt after the first round of taps and success only
		// after this second round on cells 1 and 2.
		tapPhotos(replace, 1, 2);
		replace.findViewById(R.id.txtSetTag).performClick();
		runBackground();
		// One photo changed: p2 loses "sea" and gains "sky" at the end, p1 is untouched, p3 never
		// had "sea".
		assertShown(ctx.getString(R.string.msgMultipleReplaceSuccessful, 1));
		assertEquals(Arrays.asList("sea", "dog"), keywordsOf("p1.jpg"));
		assertEquals(Arrays.asList("dog", "sky"), keywordsOf("p2.jpg"));
		assertNull(keywordsOf("p3.jpg"));
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void photoDetailsListTheFilePropertiesTagsAndThumbnail() throws Exception {
		tag("p1.jpg", "sea", "sky");
		SlideshowForTagActivity show = slideshow().get();
		// Tapping the file name opens the details dialog fragment.
		DialogFragment details = details(show, R.id.txtFileName);
		View root = details.getView();

		assertEquals("p1.jpg", ((TextView) root.findViewById(R.id.txtJpg)).getText().toString());
		// Each row is the string form of an adapter item, "label: value".
		List<String> properties = rows((ListView) root.findViewById(R.id.lstProperties));
		assertTrue(properties.contains("Path: " + camera.getAbsolutePath()));
		assertTrue(properties.contains("Width (pixels): 64"));
		assertTrue(properties.contains("Height (pixels): 48"));
		assertTrue(properties.contains("MIME type: image/jpeg"));
		// A MediaStore modification time is present, so the stub provider answered for this photo.
		assertFalse(properties.contains("Last modified Mediastore: Not defined"));
		List<String> tags = rows((ListView) root.findViewById(R.id.lstTags));
		// The same keywords appear in EXIF XPKeywords and IPTC, joined by semicolons; the list is
		// printed on failure.
		assertTrue(tags.toString(), tags.contains("EXIF: XPKeywords: 'sea;sky'"));
		assertTrue(tags.toString(), tags.contains("IPTC: Keywords: sea;sky"));
		assertNotNull(((ImageView) root.findViewById(R.id.imgJpg)).getDrawable());
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	/** Counted reads; the details dialog reads the current photo once each time it opens. */
	@Test
	public void freeEditionReminderShowsOnEveryTenthReadAlsoFromTheDetails() throws Exception {
		SlideshowForTagActivity show = slideshow().get();
		// The read counter already moved while the slideshow loaded, so details are opened until
		// the reminder appears, giving up after 11 opens.
		int opened = 0;
		do {
			ShadowAlertDialog.reset();
			details(show, R.id.btnViewDetails).dismiss();
			opened++;
		} while (ShadowAlertDialog.getLatestAlertDialog() == null && opened <= 10);
		assertShown(ctx.getString(R.string.msgFreeVersion));
		// From that point the reminder must come on exactly the tenth read and not on the nine
		// before.
		for (int read = 1; read <= 10; read++) {
			ShadowAlertDialog.reset();
			details(show, R.id.btnViewDetails).dismiss();
			assertEquals("read " + read, read == 10, ShadowAlertDialog.getLatestAlertDialog() != null);
		}

		// In the full edition ten Next clicks bring no reminder; the finally block resets the
		// singleton to free even if the check fails, so later tests keep the free edition.
		SharedPreferencesSingleton.getInstance().setCurrentVersion(SharedPreferencesSingleton.VERSION_FULL);
		try {
			ShadowAlertDialog.reset();
			for (int read = 1; read <= 10; read++) {
				show.findViewById(R.id.btnNextPhoto).performClick();
			}
			assertNull(ShadowAlertDialog.getLatestAlertDialog());
		} finally {
			SharedPreferencesSingleton.getInstance().setCurrentVersion(SharedPreferencesSingleton.VERSION_FREE);
		}
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void newKeywordFromTheSlideshowIsOfferedOnReturn() throws Exception {
		ActivityController<SlideshowForTagActivity> controller = slideshow();
		SlideshowForTagActivity show = controller.get();
		// The new-keyword button starts the settings screen; the slideshow is paused as real
		// navigation would pause it.
		show.findViewById(R.id.btnNewTag).performClick();
		Intent intent = shadowOf(show).getNextStartedActivity();
		controller.pause();
		ActivityController<SettingsKeywordsActivity> keywords = start(SettingsKeywordsActivity.class, intent);

		keywords.get().findViewById(R.id.btnAddTagToList).performClick();
		// The add dialog's view is an EditText holding the new keyword.
		AlertDialog input = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(input).getView()).setText("cat");
		input.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Lets posted work run so the new keyword is saved before leaving.
		idle();
		keywords.get().findViewById(R.id.btnBack).performClick();
		keywords.pause();
		// Even a cancelled result must leave the new keyword available after resume.
		shadowOf(show).receiveResult(intent, Activity.RESULT_CANCELED, null);
		controller.resume();

		show.findViewById(R.id.btnAdd).performClick();
		// The offered list includes "cat" and is in alphabetical order, unlike the settings order.
		assertEquals(Arrays.asList("cat", "dog", "sea", "sky"), Arrays.asList(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()));
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	// ---- the rules and branches the screens rest on ----

	@Test
	public void gridAndReplaceAreRefusedForOnePhotoAndReplaceInUntaggedMode() throws Exception {
		SlideshowForTagActivity show = slideshow().get();
		((CheckBox) show.findViewById(R.id.chkOnlyUntaged)).performClick();
		runBackground();
		show.findViewById(R.id.txtChangeTag).performClick();
		assertShown(ctx.getString(R.string.msgReplaceModeDesactivatedUntagged));

		// Mode 2 opens only the first photo, shown as 1/1.
		Intent onePhoto = new Intent(ctx, SlideshowForTagActivity.class).putExtra("slideshowForTagMode", 2);
		SlideshowForTagActivity single = start(SlideshowForTagActivity.class, onePhoto).get();
		assertEquals("p1.jpg (1/1)", fileName(single));
		single.findViewById(R.id.btnChangeTag).performClick();
		assertShown(ctx.getString(R.string.msgReplaceModeDesactivated));
		single.findViewById(R.id.btnGridMode).performClick();
		assertShown(ctx.getString(R.string.msgGridModeDesactivated));
		// Neither refused button started an activity.
		assertNull(shadowOf(single).getNextStartedActivity());
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void excludedFoldersAndTheirSubfoldersAreLeftOutAndThePhotoListFollowsTheSortMode() throws Exception {
		File old = new File(dcim, "Old");
		// Sub lies under the excluded Old folder; d1 sits in DCIM itself.
		TestPhotos.jpeg(new File(old, "Sub"), "s1.jpg", 64, 48);
		TestPhotos.jpeg(old, "o1.jpg", 64, 48);
		// Modification times give p2 < p1 < p3 < d1 in ascending order.
		TestPhotos.jpeg(dcim, "d1.jpg", 64, 48).setLastModified(3000000000000L);
		new File(camera, "p1.jpg").setLastModified(2000000000000L);
		new File(camera, "p2.jpg").setLastModified(1000000000000L);
		new File(camera, "p3.jpg").setLastModified(2500000000000L);
		settings(SortFilesModesHelper.MODE_LASTMODIFICATION_ASC, old.getAbsolutePath());

		List<String> folders = new ArrayList<String>();
		// Old and its Sub are both left out; DCIM counts because it holds d1. Names are sorted so
		// the check ignores folder order.
		for (JpgDirectory folder : DirectoriesListHelper.getDirectoriesFilteredWithSettings(ctx)) {
			folders.add(folder.getName());
		}
		Collections.sort(folders);
		assertEquals(Arrays.asList("Camera", "DCIM"), folders);

		// Search criteria are set directly: DCIM as the folder, no keywords, a null folder list
		// and all-photos mode.
		SearchCriterionSingleton.getInstance().setDirectory(dcim.getAbsolutePath());
		SearchCriterionSingleton.getInstance().setLstkeyword(new ArrayList<Keyword>());
		SearchCriterionSingleton.getInstance().setLstDirectory(null);
		SearchCriterionSingleton.getInstance().setSelectionMode(SearchCriterionSingleton.SELECT_ALL_PHOTOS_MODE);
		PhotosListSingleton.getInstance().startSearch(ctx);
		List<String> photos = new ArrayList<String>();
		for (JpgPicture photo : PhotosListSingleton.getMyFileNames()) {
			photos.add(photo.getName());
		}
		// Photos from Camera and DCIM are merged in modification order, not grouped by folder.
		assertEquals(Arrays.asList("p2.jpg", "p1.jpg", "p3.jpg", "d1.jpg"), photos);
	}

	@Test
	public void onlyATaggedPhotoLeavesTheListAndOnlyInUntaggedMode() throws Exception {
		SlideshowForTagActivity show = slideshow().get();
		PhotosListSingleton photos = PhotosListSingleton.getInstance();
		// Index 2 is p3 in ascending filename order.
		PhotosListSingleton.setCurImage(2);
		tag("p3.jpg", "dog");
		// Outside untagged mode a tagged photo is never removed.
		assertFalse(photos.removeIfHasBeenTagged());

		((CheckBox) show.findViewById(R.id.chkOnlyUntaged)).performClick();
		runBackground();
		// p3 was just tagged, so the untagged list holds p1 and p2.
		assertEquals(2, PhotosListSingleton.getNbImages());
		// p3 is not in the list, so nothing is removed.
		assertFalse(photos.removeIfHasBeenTagged(photo("p3.jpg")));
		PhotosListSingleton.setCurImage(1);
		// p2 is current but still untagged, so it stays.
		assertFalse(photos.removeIfHasBeenTagged());
		tag("p2.jpg", "sea");
		// Once tagged, p2 is removed and the current index steps back to 0, p1.
		assertTrue(photos.removeIfHasBeenTagged());
		assertEquals(0, PhotosListSingleton.getCurImage());
		tag("p1.jpg", "sea");
		// Removing p1 by file empties the list and leaves the index at -1.
		assertTrue(photos.removeIfHasBeenTagged(photo("p1.jpg")));
		assertEquals(-1, PhotosListSingleton.getCurImage());
		assertEquals(0, PhotosListSingleton.getNbImages());
		// Moving on from an empty list leaves no current file.
		photos.loadNextPicture();
		assertNull(photos.getCurrentFile(ctx));
	}

	@Test
	public void imageLoaderThreadsEndWhenStoppedAtOnceOrWhenTheirGridScreenIsGone() throws Exception {
		// A loader stopped right after start must end within the five-second join.
		ImageLoader loader = new ImageLoader(null);
		loader.start();
		loader.stopThread();
		loader.join(5000);
		assertFalse(loader.isAlive());

		// Threads alive before the grids open are excluded, so only the grids' own loaders are
		// counted.
		Set<Thread> before = loaderThreads();
		openAndCloseBothGrids();
		Set<Thread> grids = loaderThreads();
		grids.removeAll(before);
		assertTrue(grids.size() >= 2);
		// Polls for up to about five seconds, requesting garbage collection and finalization each
		// round, until none of the grids' loaders is alive.
		for (int wait = 0; wait < 100 && !Collections.disjoint(loaderThreads(), grids); wait++) {
			System.gc();
			System.runFinalization();
			Thread.sleep(50);
		}
		assertTrue(Collections.disjoint(loaderThreads(), grids));
	}

	// ---- helpers ----

	/** Opens the tagging grid and the results grid on the slideshow's photos, binds their cells and closes both. */
	private void openAndCloseBothGrids() throws Exception {
		// The tagging grid is reached from the slideshow; the results grid is built directly from
		// a bare intent.
		SlideshowForTagActivity show = slideshow().get();
		show.findViewById(R.id.btnGridMode).performClick();
		ActivityController<GridForTagActivity> tagging = start(GridForTagActivity.class, shadowOf(show).getNextStartedActivity());
		ActivityController<GridViewActivity> results = Robolectric.buildActivity(GridViewActivity.class, new Intent(ctx, GridViewActivity.class)).setup();
		for (Activity grid : new Activity[] { tagging.get(), results.get() }) {
			android.widget.GridView view = (android.widget.GridView) grid.findViewById(R.id.grid_view);
			// Binds the first cell of each grid, as a visible cell would be bound.
			view.getAdapter().getView(0, null, view);
		}
		// The pause gives the loader threads time to run before the looper is drained and the
		// screens destroyed.
		Thread.sleep(200);
		idle();
		tagging.pause().stop().destroy();
		results.pause().stop().destroy();
		idle();
	}

	/**
	 * Snapshot of all live threads in the JVM that are ImageLoader instances.
	 */
	private static Set<Thread> loaderThreads() {
		Set<Thread> threads = new HashSet<Thread>();
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread instanceof ImageLoader && thread.isAlive()) {
				threads.add(thread);
			}
		}
		return threads;
	}

	/**
	 * DCIM is always the only root folder; exclude adds at most one folder, and keywords keep the
	 * given order.
	 */
	private void settings(int sortMode, String exclude, String... keywords) {
		ArrayList<Keyword> list = new ArrayList<Keyword>();
		for (String text : keywords) {
			Keyword kw = new Keyword();
			kw.setText(text);
			list.add(kw);
		}
		ArrayList<String> excluded = new ArrayList<String>();
		if (exclude != null) {
			excluded.add(exclude);
		}
		SharedPreferencesSingleton.saveSettings(ctx, new ArrayList<String>(Arrays.asList(dcim.getAbsolutePath())), excluded,
				new ArrayList<String>(), new ArrayList<String>(), list, sortMode, SharedPreferencesSingleton.AUTO_ROTATION_ON, true, 10000);
	}

	/**
	 * Runs everything queued on the main looper, where dialogs and list refreshes are posted.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Background first, then the looper, because finished tasks post their results to the main
	 * thread.
	 */
	private void runBackground() {
		background.runAll();
		idle();
	}

	/**
	 * Fails at once if the intent targets another screen; setup() takes the activity through
	 * create, start and resume.
	 */
	private static <T extends Activity> ActivityController<T> start(Class<T> screen, Intent intent) {
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
		idle();
		return controller;
	}

	/**
	 * A new MainActivity each call; its tagging button opens the folder chooser.
	 */
	private ChooseDirToTagActivity chooser() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		main.findViewById(R.id.btnAssociationModule).performClick();
		return start(ChooseDirToTagActivity.class, shadowOf(main).getNextStartedActivity()).get();
	}

	/** The slideshow on DCIM/Camera, as the folder list opens it. */
	private ActivityController<SlideshowForTagActivity> slideshow() {
		// Row 0 is Camera, the only folder under the default settings.
		ChooseDirToTagActivity chooser = chooser();
		ListView list = (ListView) chooser.findViewById(R.id.lstChooseDir);
		list.getAdapter().getView(0, null, list).performClick();
		return start(SlideshowForTagActivity.class, shadowOf(chooser).getNextStartedActivity());
	}

	private static String row(ListView list, int position) {
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(R.id.txtDir)).getText() + " " + ((TextView) row.findViewById(R.id.txtDirPath)).getText() + " "
				+ ((TextView) row.findViewById(R.id.txtDirJpgNb)).getText();
	}

	private static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			rows.add(String.valueOf(list.getAdapter().getItem(i)));
		}
		return rows;
	}

	private static String fileName(Activity show) {
		return ((TextView) show.findViewById(R.id.txtFileName)).getText().toString();
	}

	/**
	 * The keyword list's items are Keyword objects; their texts are returned in list order.
	 */
	private static List<String> listed(Activity screen) {
		ListView list = (ListView) screen.findViewById(R.id.lstForTag);
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			texts.add(((Keyword) list.getAdapter().getItem(i)).getText());
		}
		return texts;
	}

	private JpgPicture photo(String name) {
		return TestPhotos.picture(new File(camera, name));
	}

	/**
	 * Writes XP keywords straight into the file, without going through any screen.
	 */
	private void tag(String photo, String... keywords) throws Exception {
		MetadataHelper.saveXPKeywords(photo(photo), new ArrayList<String>(Arrays.asList(keywords)));
	}

	/**
	 * Returns null for a photo with no keywords, as the tests expect for untouched photos.
	 */
	private List<String> keywordsOf(String photo) throws Exception {
		return MetadataHelper.readXPXpKeywords(new File(camera, photo).getAbsolutePath());
	}

	/** A dialog with this message was shown (the free-edition reminder may come on top of it). */
	private static void assertShown(String message) {
		// Every shown dialog is searched, not just the latest, since a reminder may have opened
		// after the one wanted.
		List<String> shown = new ArrayList<String>();
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof AlertDialog && shadowOf((AlertDialog) dialog).getMessage() != null) {
				shown.add(shadowOf((AlertDialog) dialog).getMessage().toString());
			}
		}
		assertTrue(shown.toString(), shown.contains(message));
	}

	/** Ticks the given keywords in the keyword dialog of the screen and presses OK. */
	private static void chooseKeywords(Activity screen, String... keywords) {
		screen.findViewById(R.id.btnAdd).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		List<CharSequence> items = Arrays.asList(shadowOf(dialog).getItems());
		for (String keyword : keywords) {
			// Each tick clicks the item whose text matches, then OK applies the choice.
			shadowOf(dialog).clickOnItem(items.indexOf(keyword));
		}
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	/**
	 * A single choice with no OK button; the tap alone applies it.
	 */
	private static void pickOne(Activity screen, int button, String keyword) {
		screen.findViewById(button).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(dialog).clickOnItem(Arrays.asList(shadowOf(dialog).getItems()).indexOf(keyword));
	}

	private static void tapPhotos(Activity screen, int... positions) {
		android.widget.GridView grid = (android.widget.GridView) screen.findViewById(R.id.grid_view);
		for (int position : positions) {
			// A fresh view per position, whose checkbox image is tapped.
			grid.getAdapter().getView(position, null, grid).findViewById(R.id.imgCheckbox).performClick();
		}
	}

	private static void seek(SeekBar seekBar, int progress) {
		// setProgress alone fires no touch callbacks, so start and stop tracking are sent around
		// it as a drag would.
		SeekBar.OnSeekBarChangeListener listener = shadowOf(seekBar).getOnSeekBarChangeListener();
		listener.onStartTrackingTouch(seekBar);
		seekBar.setProgress(progress);
		listener.onStopTrackingTouch(seekBar);
	}

	private static void speak(Activity screen, String words) {
		screen.findViewById(R.id.btnMicroTag).performClick();
		Intent speech = shadowOf(screen).getNextStartedActivity();
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, speech.getAction());
		// The whole phrase comes back as one result string, as a recognizer returns it.
		Intent result = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<String>(Arrays.asList(words)));
		shadowOf(screen).receiveResult(speech, Activity.RESULT_OK, result);
		idle();
	}

	private static DialogFragment details(SlideshowForTagActivity show, int opener) {
		show.findViewById(opener).performClick();
		idle();
		// The details fragment is found by its tag after idle() has let the fragment transaction
		// run.
		DialogFragment details = (DialogFragment) show.getSupportFragmentManager().findFragmentByTag("Dialog Fragment");
		assertTrue(details.getDialog().isShowing());
		return details;
	}
}
