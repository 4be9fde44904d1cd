package callara.client.android.utils.java;

import java.io.File;

/**
 * Checks on files.
 */
public class FileUtils {

    /** Whether the file exists, is a plain file and is not empty. */
    public static boolean checkFile(File file) {
        return file != null && file.isFile() && file.length() > 0;
    }
}
