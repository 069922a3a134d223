/*
 * Receives loaded track info for one item and copies it, along with the item's title and
 * description, into the activity's track fields. It then refreshes the track-info view, sets
 * showingTrackInfo and replaces dialog 3 with dialog 2.
 */
package com.mivorio.dev245803.app282511;

final class Radio38719TrackInfoCallback implements TrackInfoCallback {
    final Radio38719 radio;
    final AudioItem item;

    Radio38719TrackInfoCallback(Radio38719 parent, AudioItem audioItem) {
        radio = parent;
        item = audioItem;
    }

    @Override
    public final void onTrackInfoLoaded(TrackInfo trackInfo) {
        radio.removeDialog(3);
        radio.hideRefreshProgress();
        radio.trackTitle = item.getTitle();
        // A null result still opens dialog 2, with artist, album and year set to empty strings.
        if (trackInfo != null) {
            radio.trackArtist = trackInfo.getArtist();
            radio.trackAlbum = trackInfo.getAlbum();
            radio.trackYear = trackInfo.getYear();
        } else {
            radio.trackArtist = "";
            radio.trackAlbum = "";
            radio.trackYear = "";
        }
        radio.trackShoutcast = "";
        radio.trackDescription = item.getDescription();
        radio.updateTrackInfoView();
        radio.showingTrackInfo = true;
        radio.resetTrackInfo();
        radio.showDialog(2);
    }
}
