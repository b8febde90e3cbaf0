/*
 * Groups the pictures found in one folder, keyed by each picture's path and name joined by "/", so
 * adding the same file twice keeps one entry. The folder is stored as its parent path plus its
 * name, and getFullname joins them back.
 */
package com.pelberio.common;

import com.pelberio.bean.JpgPicture;
import java.util.ArrayList;
import java.util.HashMap;

public class JpgDirectory extends MediaStoreInfos {

    String path=null;
    String name=null;
    HashMap<String, JpgPicture> lstPictures;

    public JpgDirectory() {
        lstPictures = new HashMap<String, JpgPicture>();
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFullname(){
        return path+"/"+name;
    }

    public String getName() {
        return name;
    }

    public int getNbjpg(){
        return  lstPictures.size();
    }

    public JpgPicture getPictureforthumbnail() {
        JpgPicture pic=null;
        // HashMap order is unspecified, so which picture serves as the thumbnail is not fixed;
        // null when the folder is empty.
        if (lstPictures.size()>0) pic=lstPictures.get(lstPictures.keySet().iterator().next());
        return pic;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void addJpgPicture(JpgPicture pic){
        lstPictures.put(pic.getPath()+"/"+pic.getName(), pic);
    }

    public ArrayList<JpgPicture> getLstPictures(){
        ArrayList<JpgPicture> lst = new ArrayList<>() ;
        for (JpgPicture st : lstPictures.values()) lst.add(st);
        return lst;
    }

}
