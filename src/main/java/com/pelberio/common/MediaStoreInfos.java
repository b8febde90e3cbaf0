/*
 * Carries a media file path and its modification time as the seconds string read from the store,
 * with a lazily built Date form and a numeric form.
 */
package com.pelberio.common;

import java.util.Date;

public class MediaStoreInfos {
    String path;
    Date lastupdate=null;
    String stringlastupdate;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public Date getLastupdate() {
        if (lastupdate == null && stringlastupdate != null)
        {
            // Cached after the first call; "60" gives 60000 ms after the epoch.
            lastupdate = new Date(new Long(stringlastupdate) * 1000); //date in sec -> ms
        }
        return lastupdate;
    }


    public String getStringlastupdate() {
        // A missing time reads as "0", so getLonglastupdate gives 0 while getLastupdate gives
        // null.
        return (stringlastupdate==null?"0":stringlastupdate);
    }

    public void setStringlastupdate(String stringlastupdate) {
        this.stringlastupdate = stringlastupdate;
    }

    public Long getLonglastupdate() {
        return new Long(getStringlastupdate());
    }
}
