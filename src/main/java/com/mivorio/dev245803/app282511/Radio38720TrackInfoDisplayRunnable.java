package com.mivorio.dev245803.app282511;

/**
 * Opens the track info dialog showing only the item's title and description; every other
 * track-info field is set to an empty string.
 */
final class Radio38720TrackInfoDisplayRunnable implements Runnable {
    final Radio38720 radio;
    final AudioItem item;

    Radio38720TrackInfoDisplayRunnable(Radio38720 parent, AudioItem audioItem) {
        radio = parent;
        item = audioItem;
    }

    @Override
    public final void run() {
        radio.removeDialog(Radio38720.DialogGettingTrackInfo);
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
        radio.showDialog(Radio38720.DialogTrackInfo);
    }
}
