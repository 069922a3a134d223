package com.mivorio.dev245803.app282511;

/**
 * Opens dialog 2 with only the item's title and description filled in; artist, album, year and
 * shoutcast text are all emptied.
 */
final class TrackInfoDisplayRunnable implements Runnable {
    final Radio38719 radio;
    final AudioItem item;

    TrackInfoDisplayRunnable(Radio38719 parent, AudioItem audioItem) {
        radio = parent;
        item = audioItem;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        Radio38719.access$4200(radio);
        Radio38719.access$5000(radio);
        radio.trackTitle = item.getTitle();
        radio.trackArtist = "";
        radio.trackAlbum = "";
        radio.trackYear = "";
        radio.trackShoutcast = "";
        radio.trackDescription = item.getDescription();
        Radio38719.access$4600(radio);
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
