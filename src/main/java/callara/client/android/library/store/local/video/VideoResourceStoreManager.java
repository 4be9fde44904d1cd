package callara.client.android.library.store.local.video;

import de.greenrobot.common.io.IoUtils;

import callara.client.android.library.bean.VideoMusicBean;
import callara.client.android.library.bean.VideoStickerBean;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * The account's downloaded video resources, kept as files under its own directory: each sticker
 * a directory (stickers/{id}) holding its config.json and image, each music a file
 * (music/{id} with the extension of its url). A resource is written under a temporary name and
 * renamed when complete, so a broken download never counts as kept.
 */
public class VideoResourceStoreManager {

    private final File mDirectory;

    public VideoResourceStoreManager(File directory) {
        mDirectory = directory;
    }

    public String getStickerPath(VideoStickerBean sticker) {
        return new File(mDirectory, "stickers/" + sticker.id).getPath();
    }

    /** A sticker's directory is there only once its resource was kept whole. */
    public boolean hasSticker(VideoStickerBean sticker) {
        return new File(getStickerPath(sticker)).isDirectory();
    }

    /** Unpacks the sticker's zip into its directory. */
    public void saveSticker(VideoStickerBean sticker, InputStream zip) throws IOException {
        File target = new File(getStickerPath(sticker));
        File temp = new File(target.getPath() + ".tmp");
        deleteAll(temp);
        temp.mkdirs();
        ZipInputStream in = new ZipInputStream(zip);
        ZipEntry entry;
        while ((entry = in.getNextEntry()) != null) {
            File file = new File(temp, entry.getName());
            if (!file.getCanonicalPath().startsWith(temp.getCanonicalPath() + File.separator)) {
                throw new IOException("bad entry " + entry.getName());
            }
            if (entry.isDirectory()) {
                file.mkdirs();
            } else {
                file.getParentFile().mkdirs();
                write(in, file);
            }
        }
        if (!new File(temp, "config.json").isFile()) {
            deleteAll(temp);
            throw new IOException("no config.json");
        }
        deleteAll(target);
        if (!temp.renameTo(target)) {
            throw new IOException("not kept: " + target);
        }
    }

    /** A local music's own file; a downloaded one's file here. */
    public String getMusicFilePath(VideoMusicBean music) {
        if (music.isLocalMusic()) {
            return music.url;
        }
        String url = music.url == null ? "" : music.url;
        int dot = url.lastIndexOf('.');
        String extension = dot > url.lastIndexOf('/') ? url.substring(dot) : "";
        return new File(mDirectory, "music/" + music.id + extension).getPath();
    }

    public boolean hasMusic(VideoMusicBean music) {
        return new File(getMusicFilePath(music)).isFile();
    }

    public void saveMusic(VideoMusicBean music, InputStream in) throws IOException {
        File target = new File(getMusicFilePath(music));
        File temp = new File(target.getPath() + ".tmp");
        target.getParentFile().mkdirs();
        write(in, temp);
        if (!temp.renameTo(target)) {
            throw new IOException("not kept: " + target);
        }
    }

    private static void write(InputStream in, File file) throws IOException {
        OutputStream out = new FileOutputStream(file);
        try {
            IoUtils.copyAllBytes(in, out);
        } finally {
            out.close();
        }
    }

    private static void deleteAll(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteAll(child);
            }
        }
        file.delete();
    }
}
