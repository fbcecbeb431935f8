package com.mivorio.dev614192.app679673;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * One track of a playlist. Two items are the same track when their URLs are equal.
 */
public class AudioItem implements Parcelable {
    /** Track types: a stream has a status page, a file has tags, any other type neither. */
    static final String TYPE_STREAM = "stream";
    static final String TYPE_FILE = "file";

    String title;
    String description;
    String imageUrl;
    String url;
    String trackType;

    AudioItem(String url, String title, String description, String trackType, String imageUrl) {
        this.url = url;
        this.title = title;
        this.description = description;
        this.trackType = trackType;
        this.imageUrl = imageUrl;
    }

    /**
     * The track's URL; a relative one is taken from the media base address setting.
     */
    String getUrl(Context context) {
        return resolve(context, url);
    }

    /**
     * The address, taken from the media base address setting when it is relative; an absolute one stays.
     */
    static String resolve(Context context, String address) {
        try {
            return new URL(new URL(context.getString(R.string.media_base_url)), address).toString();
        } catch (MalformedURLException e) {
            return address;
        }
    }

    JSONObject toJson() throws JSONException {
        return new JSONObject().put("url", url).put("title", title).put("description", description)
                .put("trackType", trackType).put("imageUrl", imageUrl);
    }

    static AudioItem fromJson(JSONObject json) {
        return new AudioItem((String) json.opt("url"), (String) json.opt("title"), (String) json.opt("description"),
                (String) json.opt("trackType"), (String) json.opt("imageUrl"));
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof AudioItem && String.valueOf(url).equals(((AudioItem) other).url);
    }

    @Override
    public int hashCode() {
        return String.valueOf(url).hashCode();
    }

    @Override
    public String toString() {
        return title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(trackType);
        dest.writeString(imageUrl);
    }

    public static final Creator<AudioItem> CREATOR = new Creator<AudioItem>() {
        @Override
        public AudioItem createFromParcel(Parcel in) {
            return new AudioItem(in.readString(), in.readString(), in.readString(), in.readString(), in.readString());
        }

        @Override
        public AudioItem[] newArray(int size) {
            return new AudioItem[size];
        }
    };
}
