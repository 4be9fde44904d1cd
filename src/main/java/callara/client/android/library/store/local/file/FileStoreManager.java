package callara.client.android.library.store.local.file;

import android.content.Context;

import java.io.File;

/** The account's own folders for files the app makes. */
public class FileStoreManager {

    private final File mFolder;

    public FileStoreManager(Context context, long uid) {
        mFolder = new File(context.getFilesDir(), "account/" + uid);
    }

    /** Where the pictures of walks are kept. */
    public File getWalkPetCacheDir() {
        File dir = new File(mFolder, "walkpet");
        dir.mkdirs();
        return dir;
    }
}
