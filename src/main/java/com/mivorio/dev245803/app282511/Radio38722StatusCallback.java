/*
 * Callback for a stream server status lookup. It removes the info progress dialog and hides the
 * refresh indicator, writes the title and a multi-line listener summary into the activity's
 * fields, and blanks artist, album and year. It then updates the view, sets showingTrackInfo and
 * shows the track info dialog, in that order.
 */
package com.mivorio.dev245803.app282511;

/**
 * Fills the activity's info fields from a stream server status, then shows the track info
 * dialog in place of the progress dialog.
 */
final class Radio38722StatusCallback implements StatusCallback
{
  final Radio38722 radio;
  final AudioItem item;

  Radio38722StatusCallback(Radio38722 radio, AudioItem item)
  {
    this.radio = radio;
    this.item = item;
  }

  @Override
  public final void onStatusLoaded(ServerStatus streamStatus)
  {
    String lineSep;
    StringBuilder strSpec;
    radio.removeDialog(Radio38722.DIALOG_GETTING_TRACK_INFO);
    radio.hideRefreshProgress();
    // The empty() check is by identity, so only that exact instance is treated as no status.
    if (streamStatus != null && streamStatus != ServerStatus.empty()) {
      lineSep = System.getProperty("line.separator");
      // Example: title "News" with song "Headlines" becomes "News", a blank line, then
      // "Headlines", joined by the platform line separator.
      if (streamStatus.getSongTitle().length() > 0)
        radio.trackInfoTitle = item.getTitle() + lineSep + lineSep + streamStatus.getSongTitle();
      else
        radio.trackInfoTitle = item.getTitle();
      strSpec = new StringBuilder();
      // A non-zero status code is reported as online.
      strSpec.append((streamStatus.getStatus() != 0) ? "Status: online" : "Status: offline");
      strSpec.append(lineSep);
      // Example: 30 current and 25 unique listeners give "Current Listeners: 30 (25 unique)".
      strSpec.append("Current Listeners: ").append(streamStatus.getCurrentListeners()).append(" (").append(streamStatus.getUniqueListeners()).append(" unique)");
      strSpec.append(lineSep);
      strSpec.append("Peak Listeners: ").append(streamStatus.getPeakListeners());
      strSpec.append(lineSep);
      strSpec.append("Max Listeners: ").append(streamStatus.getMaxListeners());
      strSpec.append(lineSep);
      strSpec.append("Bitrate: ").append(streamStatus.getBitrate());
      radio.trackInfoShoutcast = strSpec.toString();
    } else {
      // With a null or empty status, the title is the item's alone and the summary is empty.
      radio.trackInfoTitle = item.getTitle();
      radio.trackInfoShoutcast = "";
    }
    // Artist, album and year are cleared whichever branch ran.
    radio.trackInfoArtist = "";
    radio.trackInfoAlbum = "";
    radio.trackInfoYear = "";
    radio.trackInfoDescription = item.getDescription();
    radio.updateTrackInfoView();
    radio.showingTrackInfo = true;
    radio.resetTrackInfo();
    radio.showDialog(Radio38722.DIALOG_TRACK_INFO);
  }
}
