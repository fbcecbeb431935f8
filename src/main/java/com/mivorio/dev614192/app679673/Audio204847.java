/*
 * Plays a tapped track from this screen's playlist, then shows its info in dialog 2. While the
 * lookup runs, dialog 3 is up and a loading timer is running. onItemClick starts playback, shows
 * dialog 3, posts loadingTimeout on handler and gives lookUpTrackInfo four outcomes: stream stats,
 * loaded track info, a show task without info, and an error runnable. Each of the three result
 * paths removes dialog 3, stops the timer, fills the info fields and shows dialog 2.
 * onPrepareDialog copies those fields into the dialog's views.
 */
package com.mivorio.dev614192.app679673;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;

/**
 * The streams screen. A tapped track plays, and its info shows with the playlist's image. A lookup
 * that takes longer than the loading timer ends with the error.
 */
public class Audio204847 extends ActionBarListActivity {
    /**
     * 20 seconds. The loadingTimeout posted in onItemClick runs after this delay unless
     * stopLoadingTimer removes it first.
     */
    private static final long LOADING_TIMEOUT_MILLISECS = 20000;

    String trackStatusMessage;
    String infoItemName;
    String infoArtist;
    String infoTitle;
    String infoAlbum;
    String infoDetails;
    String infoImageUrl;
    boolean trackInfoAvailable;
    /**
     * The same instance is both posted and removed, so handler.removeCallbacks can match it.
     */
    private final Runnable loadingTimeout = new Audio204847_TrackInfoErrorTask(this);

    @Override
    String getManagerName() {
        return "Audio204847";
    }

    @Override
    Class<?> getManagerClass() {
        return Audio204847_PlaylistManager.class;
    }

    @Override
    Playlist getCurrentPlaylist() {
        return Audio204847_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setCurrentPlaylist(Playlist playlist) {
        Audio204847_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    int[] getPlaylistArrays() {
        return new int[] { R.array.audio204847_playlist, R.array.audio204847_files, R.array.audio204847_titles,
                R.array.audio204847_descriptions, R.array.audio204847_track_types };
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AudioItem item = play(position);
        // Stays false until one of the result paths has filled the info fields and sets it back to
        // true.
        trackInfoAvailable = false;
        showDialog(3);
        // The timer starts after dialog 3 is shown. If no result arrives within
        // LOADING_TIMEOUT_MILLISECS, the error task closes dialog 3 and shows the toast.
        handler.postDelayed(loadingTimeout, LOADING_TIMEOUT_MILLISECS);
        lookUpTrackInfo(item, new Audio204847_TrackStreamCallback(this, item),
                new Audio204847_TrackInfoLoadedCallback(this, item), new Audio204847_ShowTrackInfoTask(this, item),
                new Runnable() {
                    @Override
                    public void run() {
                        // The error path stops the timer before running the timeout task itself,
                        // so the toast does not appear a second time when the timer would have
                        // fired.
                        stopLoadingTimer();
                        loadingTimeout.run();
                    }
                });
    }

    /**
     * Removes any pending loadingTimeout and does nothing when none is posted. Every result path
     * calls it, so the timer cannot close a dialog that has already been answered.
     */
    void stopLoadingTimer() {
        handler.removeCallbacks(loadingTimeout);
    }

    /**
     * Shows the stream's figures in dialog 2.
     */
    void handleListenerStats(AudioItem item, ListenerStats stats) {
        removeDialog(3);
        stopLoadingTimer();
        infoItemName = item.title;
        // Stream stats carry no artist, title or album, so these are blanked instead of keeping an
        // earlier track's values. The figures go into infoDetails.
        infoArtist = "";
        infoTitle = "";
        infoAlbum = "";
        infoDetails = stats.describe(this);
        infoImageUrl = item.imageUrl;
        loadImage();
        trackInfoAvailable = true;
        showPausePlayControls();
        showDialog(2);
    }

    /**
     * Loads infoImageUrl into dialog 2's image, no larger than the canvas draws once that is known.
     */
    void loadImage() {
        DrawableRequestBuilder<String> request = Glide.with(this).load(AudioItem.resolve(this, infoImageUrl));
        // Both limits must be positive. While either is still 0, the request goes out without
        // override.
        if (TextureLimits.maxWidth > 0 && TextureLimits.maxHeight > 0) {
            request = request.override(TextureLimits.maxWidth, TextureLimits.maxHeight);
        }
        request.into((ImageView) trackInfoView.findViewById(R.id.info_image));
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        // Only dialog 2 is filled here. Its fields are set again each time it is shown, so it
        // reflects the latest assignments.
        if (id == 2) {
            setInfoText(R.id.info_name, infoItemName);
            setInfoText(R.id.info_artist, infoArtist);
            setInfoText(R.id.info_title, infoTitle);
            setInfoText(R.id.info_album, infoAlbum);
            setInfoText(R.id.info_details, infoDetails);
        }
    }
}
