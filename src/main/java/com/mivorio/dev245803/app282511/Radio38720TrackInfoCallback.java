/*
 * Runs when a track-info lookup for one item finishes. Title and description always come from the
 * AudioItem, artist, album and year come from the lookup, and the shoutcast field is cleared
 * before the dialog opens.
 */
package com.mivorio.dev245803.app282511;

/**
 * Copies a loaded TrackInfo into the radio's track fields, then swaps the progress dialog for
 * the track info dialog.
 */
final class Radio38720TrackInfoCallback implements TrackInfoCallback {
    final Radio38720 radio;
    final AudioItem item;

    Radio38720TrackInfoCallback(Radio38720 parent, AudioItem audioItem) {
        radio = parent;
        item = audioItem;
    }

    @Override
    public final void onTrackInfoLoaded(TrackInfo trackInfo) {
        radio.removeDialog(Radio38720.DialogGettingTrackInfo);
        radio.hideRefreshProgress();
        radio.trackInfoTitle = item.getTitle();
        // A null result still opens the dialog, with artist, album and year set to empty strings.
        if (trackInfo != null) {
            radio.trackInfoArtist = trackInfo.getArtist();
            radio.trackInfoAlbum = trackInfo.getAlbum();
            radio.trackInfoYear = trackInfo.getYear();
        } else {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        radio.updateTrackInfoView();
        // The flag is set before showDialog; the cancel and OK listeners set it back to false.
        radio.showingTrackInfo = true;
        radio.resetTrackInfo();
        radio.showDialog(Radio38720.DialogTrackInfo);
    }
}
