package com.syridex.common.file;

import java.io.File;
import java.text.DecimalFormat;

/**
 * Whole-folder chores: deleting a tree and telling its size.
 */
public class FileUtils {

    /** Deletes the file, or the folder with everything in it. */
    public static void deleteFile(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) deleteFile(child);
        }
        file.delete();
    }

    /** The size of the file or folder tree in megabytes, e.g. "1.5M". */
    public static String getFormattedSize(File file) {
        return new DecimalFormat("0.##").format(size(file) / 1048576.0) + "M";
    }

    private static long size(File file) {
        File[] children = file.listFiles();
        if (children == null) return file.length();
        long total = 0;
        for (File child : children) total += size(child);
        return total;
    }
}
