package com.syridex.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * File chores of the caches.
 */
public class CacheDirs {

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

    /** The file's text (UTF-8), or null when it cannot be read. */
    public static String readText(String path) {
        try {
            return new String(Files.readAllBytes(new File(path).toPath()), "UTF-8");
        } catch (IOException e) {
            return null;
        }
    }
}
