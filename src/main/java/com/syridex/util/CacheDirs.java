package com.syridex.util;

import com.syridex.base.AppInfo;
import com.syridex.core.util.StoragePaths;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * File chores of the caches.
 */
public class CacheDirs {

    /** The folder of files that may be cleared at any time (the settings' cache cleaner empties it). */
    public static String cachePath = StoragePaths.getUserDir(AppInfo.instance, "cache");
    /** The translation history: one record a translation, named by its time in ms. */
    public static String translateDir = getCachePath("translate");
    public static String TRANSLATE_DIR = translateDir;

    static {
        new File(translateDir).mkdirs();
    }

    public static String getCachePath(String relativePath) {
        return cachePath + relativePath;
    }

    /** "/x/msc/123.wav" gives "123". */
    public static String getBaseName(String path) {
        return removeExtension(new File(path).getName());
    }

    public static boolean deleteFile(File file) {
        return file.delete();
    }

    public static boolean renameFile(String from, String to) {
        return new File(from).renameTo(new File(to));
    }

    /** "12_85.wav" gives "12_85": the name without its extension. */
    public static String removeExtension(String fileName) {
        int dot = fileName.lastIndexOf('.');
        return dot < 0 ? fileName : fileName.substring(0, dot);
    }

    /** The file's text (UTF-8), or null when it cannot be read. */
    public static String readText(String path) {
        try {
            return new String(Files.readAllBytes(new File(path).toPath()), "UTF-8");
        } catch (IOException e) {
            return null;
        }
    }
}
