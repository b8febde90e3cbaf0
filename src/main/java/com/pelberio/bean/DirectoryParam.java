/*
 * Holds one directory path with an integer type; the setter takes any int, and nothing here checks
 * it against the two constants declared below.
 */
package com.pelberio.bean;

/**
 * Directory parameter POJO
 */
public class DirectoryParam {

	public static final int DIRECTORY_PARAM_INCLUDE = 1;
	public static final int DIRECTORY_PARAM_EXCLUDE = 2;

	String directoryparampath;
	/**
	 * Defaults to 0, which matches neither constant, until it is set.
	 */
	int directoryparamtype;

	public String getDirectoryparampath() {
		return directoryparampath;
	}

	public void setDirectoryparampath(String directoryparampath) {
		this.directoryparampath = directoryparampath;
	}

	public int getDirectoryparamtype() {
		return directoryparamtype;
	}

	public void setDirectoryparamtype(int directoryparamtype) {
		this.directoryparamtype = directoryparamtype;
	}
}
