/*
 * Holds a picture's file name and its directory, and joins the inherited path with the name.
 */
package com.pelberio.bean;

/**
 * JPG picture POJO, a file of a JpgDirectory
 */
public class JpgPicture extends MediaStoreInfos {

	String name = null;
	JpgDirectory jpgdirectory = null;

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setJpgdirectory(JpgDirectory jpgdirectory) {
		this.jpgdirectory = jpgdirectory;
	}

	/**
	 * A null name gives a path ending in "/null".
	 */
	public String getFullname() {
		return this.path + "/" + this.name;
	}
}
