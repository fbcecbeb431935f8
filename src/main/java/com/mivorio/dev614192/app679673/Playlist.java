package com.mivorio.dev614192.app679673;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A list of tracks with its metadata. PlaylistFile saves and loads one in an app-private file,
 * PlaylistExpander builds one from arrays of track fields.
 */
public class Playlist {
    private static final String[] FIELDS = { "id", "title", "description", "artwork", "category", "format", "album", "artist" };

    String id;
    String title;
    String description;
    String artwork;
    String category;
    String format;
    String album;
    String artist;
    final List<AudioItem> tracks = new ArrayList<AudioItem>();

    Playlist(String id, String title) {
        this.id = id;
        this.title = title;
    }

    /**
     * A playlist with no tracks from its fields' values: id, title, description, artwork, category,
     * format, album and artist.
     */
    static Playlist fromFields(String[] values) {
        Playlist playlist = new Playlist(values[0], values[1]);
        playlist.description = values[2];
        playlist.artwork = values[3];
        playlist.category = values[4];
        playlist.format = values[5];
        playlist.album = values[6];
        playlist.artist = values[7];
        return playlist;
    }

    private String[] fieldValues() {
        return new String[] { id, title, description, artwork, category, format, album, artist };
    }

    /**
     * Loads a playlist file in two steps, load() and readPlaylist(), or saves one. The state may
     * be set to CANCELLED from another thread; a cancelled read returns no playlist.
     */
    public static class PlaylistFile {

        enum FileState { IDLE, LOADING, LOADED, READING, READ, SAVING, SAVED, CANCELLED, ERROR }

        public volatile FileState state = FileState.IDLE;
        long lastModified;
        private final Playlist playlist;
        private byte[] data;

        PlaylistFile() {
            this(null);
        }

        PlaylistFile(Playlist playlist) {
            this.playlist = playlist;
        }

        /**
         * Reads the named app-private file and takes its last-modified time.
         * @throws java.io.FileNotFoundException when there is no such file.
         */
        void load(Context context, String name) throws IOException {
            state = FileState.LOADING;
            File file = context.getFileStreamPath(name);
            InputStream in = context.openFileInput(name);
            try {
                data = new byte[(int) file.length()];
                new DataInputStream(in).readFully(data);
            } finally {
                in.close();
            }
            lastModified = file.lastModified();
            if (!isCancelled()) {
                state = FileState.LOADED;
            }
        }

        /**
         * Parses what load() read.
         * @throws IOException when it is not a playlist.
         */
        Playlist readPlaylist(Context context) throws IOException {
            if (isCancelled()) {
                return null;
            }
            state = FileState.READING;
            try {
                JSONObject json = new JSONObject(new String(data, "UTF-8"));
                String[] values = new String[FIELDS.length];
                for (int i = 0; i < FIELDS.length; i++) {
                    values[i] = (String) json.opt(FIELDS[i]);
                }
                Playlist result = fromFields(values);
                JSONArray tracks = json.getJSONArray("tracks");
                for (int i = 0; i < tracks.length() && !isCancelled(); i++) {
                    result.tracks.add(AudioItem.fromJson(tracks.getJSONObject(i)));
                }
                if (isCancelled()) {
                    return null;
                }
                state = FileState.READ;
                return result;
            } catch (JSONException e) {
                state = FileState.ERROR;
                throw new IOException(e);
            }
        }

        /**
         * Writes the playlist to the named app-private file, in the format that readPlaylist parses.
         */
        void save(Context context, String name) throws IOException {
            state = FileState.SAVING;
            OutputStream out = context.openFileOutput(name, Context.MODE_PRIVATE);
            try {
                JSONObject json = new JSONObject();
                String[] values = playlist.fieldValues();
                for (int i = 0; i < FIELDS.length; i++) {
                    json.put(FIELDS[i], values[i]);
                }
                JSONArray tracks = new JSONArray();
                for (AudioItem track : playlist.tracks) {
                    tracks.put(track.toJson());
                }
                out.write(json.put("tracks", tracks).toString().getBytes("UTF-8"));
            } catch (JSONException e) {
                state = FileState.ERROR;
                throw new IOException(e);
            } finally {
                out.close();
            }
            state = FileState.SAVED;
        }

        boolean isLoading() {
            return state == FileState.LOADING;
        }

        boolean isReading() {
            return state == FileState.READING;
        }

        boolean isCancelled() {
            return state == FileState.CANCELLED;
        }

        boolean hasError() {
            return state == FileState.ERROR;
        }
    }

    /**
     * Builds a playlist from arrays of track fields, one track per entry. Each track takes the
     * playlist's artwork as its image. cancel() may be called from another thread.
     */
    public static class PlaylistExpander {

        private enum ExpandState { STARTED, EXPANDING, EXPANDED, CANCELLED }

        String description;
        String artwork;
        String category;
        String format;
        String album;
        String artist;
        private final Playlist playlist;
        private volatile ExpandState state = ExpandState.STARTED;

        PlaylistExpander(String id, String title) {
            playlist = new Playlist(id, title);
        }

        PlaylistExpander addTracks(String[] files, String[] titles, String[] descriptions, String[] trackTypes) {
            if (!isCancelled()) {
                state = ExpandState.EXPANDING;
            }
            for (int i = 0; i < files.length && !isCancelled(); i++) {
                playlist.tracks.add(new AudioItem(files[i], titles[i], descriptions[i], trackTypes[i], artwork));
            }
            if (!isCancelled()) {
                state = ExpandState.EXPANDED;
            }
            return this;
        }

        /**
         * @return the playlist, or null when the expand was cancelled.
         */
        Playlist toPlaylist() {
            if (isCancelled()) {
                return null;
            }
            playlist.description = description;
            playlist.artwork = artwork;
            playlist.category = category;
            playlist.format = format;
            playlist.album = album;
            playlist.artist = artist;
            return playlist;
        }

        void cancel() {
            state = ExpandState.CANCELLED;
        }

        boolean isCancelled() {
            return state == ExpandState.CANCELLED;
        }

        boolean isStarted() {
            return state == ExpandState.STARTED;
        }

        boolean isExpanding() {
            return state == ExpandState.EXPANDING;
        }
    }
}
