/*
 * Plays a tapped soundboard track and looks up its info. Dialog 3 and the refresh view stay
 * visible while it waits. showTrackInfo(item) passes lookUpTrackInfo handlers bound to that item.
 * The stream-stats path, showTrackInfo(item, stats), clears every track field, fills title, stats
 * and description, writes them to the info views, hides the refresh view and shows dialog 2. The
 * static helpers take the activity as a parameter instead of using this.
 */
package com.mivorio.dev614192.app679673;

import android.view.View;
import android.widget.AdapterView;

/**
 * The soundboard screen. A tapped track plays and its info shows; the refresh spinner turns while
 * the info is fetched.
 */
public class Audio204851 extends ActionBarListActivity {
    String trackTitle;
    String trackArtist;
    String trackAlbum;
    String trackYear;
    String trackShoutcast;
    String trackDescription;
    boolean showingTrackInfo;
    String lastBadHtml;

    @Override
    String getManagerName() {
        return "Audio204851";
    }

    @Override
    Class<?> getManagerClass() {
        return Audio204851_PlaylistManager.class;
    }

    @Override
    Playlist getCurrentPlaylist() {
        return Audio204851_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setCurrentPlaylist(Playlist playlist) {
        Audio204851_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    int[] getPlaylistArrays() {
        return new int[] { R.array.audio204851_playlist, R.array.audio204851_files, R.array.audio204851_titles,
                R.array.audio204851_descriptions, R.array.audio204851_track_types };
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AudioItem item = play(position);
        // Pause and play controls appear right after play starts, before the lookup begins.
        showPausePlayControls();
        showTrackInfo(item);
    }

    /**
     * Fetches the item's track info, then shows it in dialog 2.
     */
    void showTrackInfo(AudioItem item) {
        showDialog(3);
        // Stays visible until stopRefreshSpinner sets it to GONE.
        findViewById(R.id.refresh).setVisibility(View.VISIBLE);
        lookUpTrackInfo(item, new TrackStreamCallback(this, item), new TrackInfoLoadedCallback(this, item),
                new ShowTrackInfoTask(this, item), new TrackInfoErrorTask(this));
    }

    /**
     * Shows the stream's figures in dialog 2.
     */
    void showTrackInfo(AudioItem item, ListenerStats stats) {
        removeDialog(3);
        // Blanks every field, including artist, album and year, which stream stats do not supply.
        // It also sets showingTrackInfo to false until the line below sets it again.
        resetTrackInfo(this);
        trackTitle = item.title;
        trackShoutcast = stats.describe(this);
        trackDescription = item.description;
        // The info views get these values before dialog 2 is shown.
        updateTrackViews(this);
        showingTrackInfo = true;
        stopRefreshSpinner(this);
        showDialog(2);
    }

    /**
     * Sets all six text fields to empty strings. Any field not reassigned afterwards shows as
     * empty rather than keeping a previous track's text.
     */
    static void resetTrackInfo(Audio204851 a) {
        a.trackTitle = "";
        a.trackArtist = "";
        a.trackAlbum = "";
        a.trackYear = "";
        a.trackShoutcast = "";
        a.trackDescription = "";
        a.showingTrackInfo = false;
    }

    static void stopRefreshSpinner(Audio204851 a) {
        a.findViewById(R.id.refresh).setVisibility(View.GONE);
    }

    /**
     * Writes all six fields to their views. trackShoutcast goes into info_details.
     */
    static void updateTrackViews(Audio204851 a) {
        a.setInfoText(R.id.info_name, a.trackTitle);
        a.setInfoText(R.id.info_artist, a.trackArtist);
        a.setInfoText(R.id.info_album, a.trackAlbum);
        a.setInfoText(R.id.info_year, a.trackYear);
        a.setInfoText(R.id.info_details, a.trackShoutcast);
        a.setInfoText(R.id.info_description, a.trackDescription);
    }
}
