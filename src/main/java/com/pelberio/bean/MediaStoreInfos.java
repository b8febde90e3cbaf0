package com.pelberio.bean;

import java.util.Date;

/**
 * Transient bean used for both JPG directories and JPG files
 */
public class MediaStoreInfos {

	/**
	 * Path for directory or picture
	 */
	String path;

	/**
	 * Last modification date from mediastore: in seconds
	 */
	String stringlastupdate;

	/**
	 * Last modification date as date
	 */
	Date lastupdate = null;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	/**
	 * The seconds value is converted to milliseconds once and then cached: "1500" gives 1,500,000
	 * ms. Later setStringlastupdate calls do not change the cached date. Returns null while no
	 * string is set.
	 */
	public Date getLastupdate() {
		if (this.lastupdate == null && this.stringlastupdate != null) {
			this.lastupdate = new Date(new Long(this.stringlastupdate) * 1000);
		}
		return this.lastupdate;
	}

	public String getStringlastupdate() {
		return this.stringlastupdate == null ? "0" : this.stringlastupdate;
	}

	public void setStringlastupdate(String stringlastupdate) {
		this.stringlastupdate = stringlastupdate;
	}
	
	/**
	 * A missing value reads as "0", so this returns 0 rather than failing; a non-numeric string
	 * throws NumberFormatException.
	 */
	public Long getLonglastupdate() {
		return new Long(this.getStringlastupdate());
		
	}
}
