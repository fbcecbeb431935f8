/*
 * Holds one CacheItem per URI string in a HashMap and implements AudioCacheStore over it. Setters
 * create an item on first use through item(uri), while getters never add one: an unknown URI reads
 * as CacheItem.empty(). Only setState, and setProgressState through it, notifies the listener.
 * writeToParcel and CREATOR use the same field order, which the saved file depends on; the
 * listener is not written.
 */
package com.mivorio.dev614192.app679673;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.mivorio.dev614192.app679673.CacheItem.CacheItemState;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * The audio cache's items by URI. It travels in intents, so AudioCacheSaver and AudioCacheLoader
 * write and read it as a Parcel. Its listener hears every state change.
 */
public class AudioCacheMap implements AudioCacheStore, Parcelable {
    /**
     * Any setter called on this shared instance adds items to its one map.
     */
    static final AudioCacheMap EMPTY = new AudioCacheMap();

    private final Map<String, CacheItem> items = new HashMap<String, CacheItem>();
    private CacheStateListener listener;

    AudioCacheMap() {
    }

    /**
     * Creates and stores a blank CacheItem on first use, so a setter for an unknown URI never gets
     * null.
     */
    private CacheItem item(String uri) {
        CacheItem item = items.get(uri);
        if (item == null) {
            item = new CacheItem();
            items.put(uri, item);
        }
        return item;
    }

    @Override
    public CacheItem getItem(String uri) {
        // Checks hasItem first, so an unknown URI yields CacheItem.empty() and the map is left
        // unchanged.
        return hasItem(uri) ? items.get(uri) : CacheItem.empty();
    }

    @Override
    public String getDirectory() {
        return CachePrefs.getDirectory();
    }

    @Override
    public void setListener(CacheStateListener listener) {
        this.listener = listener;
    }

    @Override
    public void setProgress(String uri, int progress) {
        item(uri).progress = progress;
    }

    @Override
    public void setProgressState(String uri, int progress, CacheItemState state) {
        // Progress is set before the state, so a listener that reads the item inside
        // onStateChanged sees the new progress.
        setProgress(uri, progress);
        setState(uri, state);
    }

    @Override
    public void setState(String uri, CacheItemState state) {
        item(uri).state = state;
        if (listener != null) {
            listener.onStateChanged(uri, state);
        }
    }

    @Override
    public void setFilePath(String uri, String filePath) {
        item(uri).filePath = filePath;
    }

    @Override
    public void setComplete(String uri, boolean complete) {
        item(uri).complete = complete;
    }

    @Override
    public boolean hasItem(String uri) {
        return items.containsKey(uri);
    }

    @Override
    public boolean isCached(String uri) {
        return getItem(uri).complete;
    }

    @Override
    public CacheItemState getState(String uri) {
        return getItem(uri).state;
    }

    @Override
    public String getFilePath(String uri) {
        return getItem(uri).filePath;
    }

    @Override
    public String getTempPath(String uri) {
        // Derived from the stored file path. For a URI with no item, it uses the path of
        // CacheItem.empty().
        return FileDownloader.tempPath(getFilePath(uri));
    }

    @Override
    public String createFilePath(String uri) {
        // Uri.encode turns slashes and other reserved characters into percent escapes, so the
        // whole URI becomes one file name in the cache directory. For example, a/b becomes a%2Fb.
        return new File(getDirectory(), Uri.encode(uri)).getPath();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the count first, then five values per entry: key, state name, progress, path, and
        // complete as 1 or 0. CREATOR reads them back in this exact order.
        dest.writeInt(items.size());
        for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
            CacheItem item = entry.getValue();
            dest.writeString(entry.getKey());
            dest.writeString(item.state.name());
            dest.writeInt(item.progress);
            dest.writeString(item.filePath);
            dest.writeInt(item.complete ? 1 : 0);
        }
    }

    public static final Creator<AudioCacheMap> CREATOR = new Creator<AudioCacheMap>() {
        @Override
        public AudioCacheMap createFromParcel(Parcel in) {
            AudioCacheMap map = new AudioCacheMap();
            // Counts down from the stored item count. A count of 0 or less yields an empty map.
            for (int i = in.readInt(); i > 0; i--) {
                CacheItem item = map.item(in.readString());
                // valueOf throws IllegalArgumentException for a name that is not in
                // CacheItemState. AudioCacheLoader catches that and reports ERROR.
                item.state = CacheItemState.valueOf(in.readString());
                item.progress = in.readInt();
                item.filePath = in.readString();
                item.complete = in.readInt() != 0;
            }
            return map;
        }

        @Override
        public AudioCacheMap[] newArray(int size) {
            return new AudioCacheMap[size];
        }
    };
}
