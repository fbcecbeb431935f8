package com.mivorio.dev614192.app679673;

/**
 * Told of every state change of an item in the audio cache.
 */
interface CacheStateListener {
    void onStateChanged(String uri, CacheItem.CacheItemState state);
}
