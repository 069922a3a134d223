package com.mivorio.dev245803.app282511;

/**
 * Opens the track info dialog showing only the item's title and description; every other
 * track-info field is set to an empty string.
 */
final class Radio38722TrackInfoDisplayRunnable implements Runnable {
    final Radio38722 radio;
    final AudioItem item;

    Radio38722TrackInfoDisplayRunnable(Radio38722 parent, AudioItem audioItem) {
        radio = parent;
        item = audioItem;
    }

    @Override
    public final void run() {
        radio.removeDialog(Radio38722.DIALOG_GETTING_TRACK_INFO);
        radio.hideRefreshProgress();
        radio.resetTrackInfo();
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        radio.updateTrackInfoView();
        radio.showingTrackInfo = true;
        radio.showDialog(Radio38722.DIALOG_TRACK_INFO);
    }
}
