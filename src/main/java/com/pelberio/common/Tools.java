/*
 * Finds keywords in a list ignoring case by comparing upper-cased texts, skipping null elements
 * and null texts.
 */
package com.pelberio.common;

import com.pelberio.bean.Keyword;
import java.util.List;

public class Tools {

	/**
	 * The loop never stops early, so the last match wins; returns null when nothing matches or
	 * kwString is null.
	 */
	public static Keyword getKeyword(String kwString, List<Keyword> lstKwObj) {
		Keyword existingKwFound = null;
		for (Keyword kw : lstKwObj)
		{
			if ((kw != null) && (kw.getText() != null) && (kwString != null))
			{
				if (kwString.toUpperCase().equals(kw.getText().toUpperCase()))
				{
					existingKwFound = kw;
				}
			}
		}
		
		return existingKwFound;
	}

	
	/**
	 * True when any element's text equals kwObj's ignoring case; a null kwObj or null text gives
	 * false.
	 */
	public static boolean isKeywordInList(Keyword kwObj, List<Keyword> lstKwObj) {
		boolean isKeywordInList = false;
		for (Keyword kw : lstKwObj)
		{
			if ((kw != null) && (kwObj != null) && (kwObj.getText() != null) && (kw.getText() != null))
			{
				if (kwObj.getText().toUpperCase().equals(kw.getText().toUpperCase()))
				{
					isKeywordInList = true;
				}
			}
		}
		
		return isKeywordInList;
	}
	
	
}
