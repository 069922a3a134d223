/*
 * Shows track info for an item without fetched metadata. It removes dialog 3, hides the refresh
 * indicator and resets track-info state, then fills only the title and description and blanks
 * artist, album, year and shoutcast. Finally it sets showingTrackInfo and opens dialog 2.
 */
package com.mivorio.dev245803.app282511;

final class Radio38719TrackInfoDisplayRunnable implements Runnable {
    final Radio38719 radio;
    final AudioItem item;

    Radio38719TrackInfoDisplayRunnable(Radio38719 parent, AudioItem audioItem) {
        radio = parent;
        item = audioItem;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        radio.hideRefreshProgress();
        radio.resetTrackInfo();
        radio.trackTitle = item.getTitle();
        radio.trackArtist = "";
        radio.trackAlbum = "";
        radio.trackYear = "";
        radio.trackShoutcast = "";
        radio.trackDescription = item.getDescription();
        radio.updateTrackInfoView();
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
