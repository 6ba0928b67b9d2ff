/*
 * Copies an array of files into a new, growable ArrayList.
 */
package utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public abstract class FileUtils {
    public static ArrayList<File> toList(File[] files) {
        return new ArrayList<>(Arrays.asList(files));
    }
}
