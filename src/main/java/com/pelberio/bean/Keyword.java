package com.pelberio.bean;

/**
 * Keyword POJO: its text and whether it is a favorite
 */
public class Keyword implements Comparable<Keyword> {

	String text;
	boolean favorite = false;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public boolean isFavorite() {
		return favorite;
	}

	public void setFavorite(boolean favorite) {
		this.favorite = favorite;
	}

	/**
	 * Alphabetical ascending order, ignoring case.
	 */
	@Override
	public int compareTo(Keyword other) {
		return this.text.compareToIgnoreCase(other.text);
	}
}
