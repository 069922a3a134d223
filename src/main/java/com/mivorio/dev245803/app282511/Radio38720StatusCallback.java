/*
 * Receives a streaming-server status for one item and fills the activity's track-info fields from
 * it, then replaces the getting-track-info dialog with the track info dialog. A usable status
 * appends the current song to the title and builds a multi-line shoutcast summary; otherwise only
 * title and description are filled.
 */
package com.mivorio.dev245803.app282511;

final class Radio38720StatusCallback implements StatusCallback {
    final Radio38720 radio;
    final AudioItem item;

    Radio38720StatusCallback(Radio38720 parent, AudioItem audioItem) {
        radio = parent;
        item = audioItem;
    }

    @Override
    public final void onStatusLoaded(ServerStatus serverStatus) {
        String lineBreak;

        radio.removeDialog(Radio38720.DialogGettingTrackInfo);
        radio.hideRefreshProgress();
        // The != test against ServerStatus.empty() is a reference comparison, so only that exact
        // instance counts as no data.
        if (serverStatus != null && serverStatus != ServerStatus.empty()) {
            lineBreak = System.getProperty("line.separator");
            // Example: item title Jazz FM and song Blue Train give Jazz FM, two line separators,
            // then Blue Train; an empty song title leaves just Jazz FM.
            if (serverStatus.getSongTitle().length() > 0) {
                radio.trackInfoTitle = item.getTitle() + lineBreak + lineBreak + serverStatus.getSongTitle();
            } else {
                radio.trackInfoTitle = item.getTitle();
            }
            // A status of 0 reads as offline and any other value as online. The listener counts
            // and bitrate follow on separate lines joined by the platform line separator.
            radio.trackInfoShoutcast = (serverStatus.getStatus() == 0 ? "Status: offline" : "Status: online") + lineBreak + "Current Listeners: " + serverStatus.getCurrentListeners() + " (" + serverStatus.getUniqueListeners() + " unique)" + lineBreak + "Peak Listeners: " + serverStatus.getPeakListeners() + lineBreak + "Max Listeners: " + serverStatus.getMaxListeners() + lineBreak + "Bitrate: " + serverStatus.getBitrate();
        } else {
            radio.trackInfoTitle = item.getTitle();
            radio.trackInfoShoutcast = "";
        }
        // Artist, album and year are blanked on both paths.
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoDescription = item.getDescription();
        radio.updateTrackInfoView();
        radio.showingTrackInfo = true;
        radio.resetTrackInfo();
        radio.showDialog(Radio38720.DialogTrackInfo);
    }
}
