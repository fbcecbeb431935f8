package com.mivorio.dev614192.app679673;

/**
 * One entry of the audio cache.
 */
final class CacheItem {

    enum CacheItemState { NONE, QUEUED, DOWNLOADING, DOWNLOADED, READY, CANCELLED, ERROR }

    CacheItemState state = CacheItemState.NONE;
    int progress;
    String filePath = "";
    boolean complete;

    /**
     * An item that stands for none, in state NONE.
     */
    static CacheItem empty() {
        return new CacheItem();
    }
}
