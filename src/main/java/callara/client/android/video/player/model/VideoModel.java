package callara.client.android.video.player.model;

import callara.client.android.video.player.cache.VideoCacheProxy;

/** What a player plays: the video url, its thumbnail, and how (title, mute, looping, cache). */
public class VideoModel {

    private final String mUrl;
    private final String mThumb;
    private String mTitle;
    private boolean mNeedMute;
    private boolean mLooping;
    private VideoCacheProxy mCache;

    public VideoModel(String url, String thumb) {
        mUrl = url;
        mThumb = thumb;
    }

    public VideoModel title(String title) {
        mTitle = title;
        return this;
    }

    public VideoModel needMute(boolean needMute) {
        mNeedMute = needMute;
        return this;
    }

    public VideoModel looping(boolean looping) {
        mLooping = looping;
        return this;
    }

    public VideoModel cache(VideoCacheProxy cache) {
        mCache = cache;
        return this;
    }

    public String getUrl() {
        return mUrl;
    }

    public String getThumb() {
        return mThumb;
    }

    public String getTitle() {
        return mTitle;
    }

    public boolean isNeedMute() {
        return mNeedMute;
    }

    public boolean isLooping() {
        return mLooping;
    }

    /** The url the player opens: the cache's local copy where there is one. */
    public String getPlayUrl() {
        return mCache == null ? mUrl : mCache.getProxyUrl(mUrl);
    }

    /** Drops the cached copy of this video, so the next play reads it anew. */
    public void deleteCacheFile() {
        if (mCache != null) {
            mCache.deleteCacheFile(mUrl);
        }
    }
}
