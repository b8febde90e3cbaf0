/*
 * Saves every setting in one saveSettings call and reads each one back through its own getter. It
 * also checks the values the getters give when nothing was saved. The arguments run in this order:
 * context, four folder lists, keywords, sort mode, rotation mode, tutorial flag and scan limit.
 */
package com.pelberio.singleton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.pelberio.bean.Keyword;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class SharedPreferencesSingletonTest {

	/**
	 * Robolectric gives each test a fresh application and so fresh preferences; the defaults test
	 * relies on that.
	 */
	private final Context ctx = RuntimeEnvironment.getApplication();

	/**
	 * Builds a keyword with only its text and favourite flag set.
	 */
	static Keyword keyword(String text, boolean favorite) {
		Keyword kw = new Keyword();
		kw.setText(text);
		kw.setFavorite(favorite);
		return kw;
	}

	@Test
	public void savedSettingsAreReadBack() {
		SharedPreferencesSingleton.saveSettings(ctx, list("/a"), list("/b", "/c"), list("/d"), list("/e"),
				new ArrayList<Keyword>(Arrays.asList(keyword("sky", false), keyword("Boat", true), keyword("apple", false))),
				3, SharedPreferencesSingleton.AUTO_ROTATION_OFF, true, 250);

		assertEquals(list("/a"), SharedPreferencesSingleton.getListOfDirectoriesInclude(ctx));
		// Only this list is sorted before comparing, so its read-back order is not checked.
		assertEquals(list("/b", "/c"), sorted(SharedPreferencesSingleton.getListOfDirectoriesExclude(ctx)));
		assertEquals(list("/d"), SharedPreferencesSingleton.getListOfDirectoriesIncludeForSearch(ctx));
		assertEquals(list("/e"), SharedPreferencesSingleton.getListOfDirectoriesExcludeForSearch(ctx));
		ArrayList<Keyword> keywords = SharedPreferencesSingleton.getListOfKeywords(ctx);
		assertEquals(3, keywords.size());
		// The keywords were saved as sky, Boat, apple but are expected back as apple, Boat, sky,
		// an order that ignores case. Each favourite flag must follow its own keyword.
		assertEquals("apple", keywords.get(0).getText());
		assertEquals("Boat", keywords.get(1).getText());
		assertTrue(keywords.get(1).isFavorite());
		assertEquals("sky", keywords.get(2).getText());
		assertFalse(keywords.get(2).isFavorite());
		assertEquals(3, SharedPreferencesSingleton.getSortMode(ctx));
		assertEquals(SharedPreferencesSingleton.AUTO_ROTATION_OFF, SharedPreferencesSingleton.getAutoRotationMode(ctx));
		assertTrue(SharedPreferencesSingleton.getTutorialMode(ctx));
		assertEquals(250, SharedPreferencesSingleton.getPhotoToScanLimit(ctx));
	}

	@Test
	public void defaultsWhenNothingWasSaved() {
		// With nothing saved, the lists are empty, the sort mode is 0, rotation is on, the
		// tutorial is off and the scan limit is 10000.
		assertTrue(SharedPreferencesSingleton.getListOfDirectoriesInclude(ctx).isEmpty());
		assertTrue(SharedPreferencesSingleton.getListOfKeywords(ctx).isEmpty());
		assertEquals(0, SharedPreferencesSingleton.getSortMode(ctx));
		assertEquals(SharedPreferencesSingleton.AUTO_ROTATION_ON, SharedPreferencesSingleton.getAutoRotationMode(ctx));
		assertFalse(SharedPreferencesSingleton.getTutorialMode(ctx));
		assertEquals(10000, SharedPreferencesSingleton.getPhotoToScanLimit(ctx));
	}

	private static ArrayList<String> list(String... values) {
		return new ArrayList<String>(Arrays.asList(values));
	}

	private static ArrayList<String> sorted(ArrayList<String> values) {
		Collections.sort(values);
		return values;
	}
}
