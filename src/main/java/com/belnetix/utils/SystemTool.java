package com.belnetix.utils;

import java.io.File;

/**
 * File system helpers.
 */
public class SystemTool {

    /**
     * Deletes a file, or a directory with everything below it. True when nothing is left.
     */
    public static boolean deleteDir(File dir) {
        if (dir == null || !dir.exists())
            return true;
        if (dir.isDirectory()) {
            File[] children = dir.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteDir(child);
                }
            }
        }
        return dir.delete();
    }
}
