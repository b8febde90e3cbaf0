/*
 * Collects the pictures of one directory in a map keyed by each picture's path, a slash and its
 * name; getFullname joins the directory's own path and name the same way.
 */
package com.pelberio.bean;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * JPG directory POJO
 */
public class JpgDirectory extends MediaStoreInfos {

	String path = null;
	String name = null;
	/**
	 * A second picture with the same full name replaces the first, so getNbjpg counts distinct
	 * keys.
	 */
	HashMap<String, JpgPicture> lstPictures = new HashMap<String, JpgPicture>();

	public void setName(String name) {
		this.name = name;
	}

	public String getFullname() {
		return this.path + "/" + this.name;
	}

	public String getName() {
		return this.name;
	}

	public int getNbjpg() {
		return this.lstPictures.size();
	}

	/**
	 * HashMap iteration order decides which picture is returned; null when the directory is empty.
	 */
	public JpgPicture getPictureforthumbnail() {
		JpgPicture pic = null;
		if (this.lstPictures.size() > 0) {
			pic = this.lstPictures.get(this.lstPictures.keySet().iterator()
					.next());
		}
		return pic;
	}

	@Override
	public String getPath() {
		return path;
	}
	
	@Override
	public void setPath(String path) {
		this.path = path;
	}

	public void addJpgPicture(JpgPicture pic) {
		this.lstPictures.put(pic.getPath() + "/" + pic.getName(), pic);
	}

	public ArrayList<JpgPicture> getLstPictures() {

		ArrayList<JpgPicture> lst = new ArrayList<JpgPicture>();
		for (JpgPicture st : lstPictures.values()) {
			lst.add(st);
		}
		return lst;
	}
}
