package com.pax.vas.stacklytics.util;

import java.io.File;

public class FileSizeUtil {

    /**
     * @return the file's size in bytes, or -1 when it cannot tell
     */
    public static long getSize(String path) {
        try {
            File file = new File(path);
            return file.isFile() ? file.length() : -1;
        } catch (SecurityException e) {
            return -1;
        }
    }
}
