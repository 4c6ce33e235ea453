package com.syridex.core.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtils {

    /** Extracts every entry of zip under destDir; an entry that would land outside it is refused. */
    public static void unzip(File zip, String destDir) throws Exception {
        String base = new File(destDir).getCanonicalPath() + File.separator;
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            byte[] buf = new byte[8192];
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                File out = new File(base, entry.getName());
                if (!out.getCanonicalPath().startsWith(base)) throw new IOException("bad entry " + entry.getName());
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                out.getParentFile().mkdirs();
                try (OutputStream os = new FileOutputStream(out)) {
                    for (int n; (n = in.read(buf)) > 0; ) os.write(buf, 0, n);
                }
            }
        }
    }

    /** Moves the archive's contents into folder: extracts it there, then deletes the archive. */
    public static void moveFile(File zip, String folder) throws Exception {
        unzip(zip, folder);
        zip.delete();
    }
}
