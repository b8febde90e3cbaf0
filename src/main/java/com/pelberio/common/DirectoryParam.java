/*
 * Holds one folder path and whether DirectoriesListLoaderManager should include (1) or exclude (2)
 * it when building its folder map; the loader ignores any other type value.
 */
package com.pelberio.common;

public class DirectoryParam {
    public static final int DIRECTORY_PARAM_INCLUDE = 1;
    public static final int DIRECTORY_PARAM_EXCLUDE = 2;

    String directoryparampath;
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
