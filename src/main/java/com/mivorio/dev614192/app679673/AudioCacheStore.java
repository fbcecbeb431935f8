package com.mivorio.dev614192.app679673;

import com.mivorio.dev614192.app679673.CacheItem.CacheItemState;

/**
 * The audio cache: one CacheItem per URI, each with its state, progress and local file.
 */
interface AudioCacheStore {
    CacheItem getItem(String uri);

    String getDirectory();

    void setListener(CacheStateListener listener);

    void setProgress(String uri, int progress);

    void setProgressState(String uri, int progress, CacheItemState state);

    void setState(String uri, CacheItemState state);

    void setFilePath(String uri, String filePath);

    void setComplete(String uri, boolean complete);

    boolean hasItem(String uri);

    /** True when the item's download completed. */
    boolean isCached(String uri);

    CacheItemState getState(String uri);

    String getFilePath(String uri);

    /** The path that a download writes until it completes. */
    String getTempPath(String uri);

    /** A path under getDirectory() for the URI's file. */
    String createFilePath(String uri);
}
