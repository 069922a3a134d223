package com.mivorio.dev245803.app282511;

/**
 * Opens dialog 2 showing only the item's title and description; every other track-info field is
 * set to an empty string.
 */
final class ItemErrorRunnable implements Runnable {
    final Radio38722 radio;
    final AudioItem item;

    ItemErrorRunnable(Radio38722 parent, AudioItem audioItem) {
        radio = parent;
        item = audioItem;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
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
        radio.showDialog(2);
    }
}
