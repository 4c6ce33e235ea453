package com.syridex.core.util;

import java.io.Closeable;

public class IoUtils {

    /** Closes each stream that is not null, ignoring failures. */
    public static void closeQuietly(Closeable... closeables) {
        for (Closeable c : closeables) {
            try {
                if (c != null) c.close();
            } catch (Exception ignored) {
            }
        }
    }
}
