package com.syridex.util;

import com.syridex.base.AppInfo;
import com.syridex.core.util.StoragePaths;

import java.io.File;

/**
 * File chores of the caches.
 */
public class CacheDirs {

    /** The folder of files that may be cleared at any time (the settings' cache cleaner empties it). */
    public static String cachePath = StoragePaths.getUserDir(AppInfo.instance, "cache");

    public static boolean deleteFile(File file) {
        return file.delete();
    }

    public static boolean renameFile(String from, String to) {
        return new File(from).renameTo(new File(to));
    }

    /** "12_85.wav" gives "12_85": the name without its extension. */
    public static String parseScoreSuffix(String fileName) {
        int dot = fileName.lastIndexOf('.');
        return dot < 0 ? fileName : fileName.substring(0, dot);
    }
}
