package com.mivorio.dev245803.app282511;

/**
 * Shows dialog 2 with artist, album and genre taken from the stream info.
 */
final class AltTrackInfoHandler implements TrackInfoCallback
{
  final Radio38722 radio;
  final AudioItem item;

  AltTrackInfoHandler(Radio38722 radio, AudioItem item)
  {
    this.radio = radio;
    this.item = item;
  }

  @Override
  public final void onTrackInfoLoaded(TrackInfo streamInfo)
  {
    radio.removeDialog(3);
    radio.hideRefreshProgress();
    radio.trackInfoTitle = item.getTitle();
    // Null stream info gives blank artist, album and genre, but the dialog is still shown.
    if (streamInfo != null) {
      radio.trackInfoArtist = streamInfo.getArtist();
      radio.trackInfoAlbum = streamInfo.getAlbum();
      radio.trackInfoYear = streamInfo.getYear();
    } else {
      radio.trackInfoArtist = "";
      radio.trackInfoAlbum = "";
      radio.trackInfoYear = "";
    }
    // Status text is always cleared here, whatever the stream info held.
    radio.trackInfoShoutcast = "";
    radio.trackInfoDescription = item.getDescription();
    radio.updateTrackInfoView();
    radio.showingTrackInfo = true;
    radio.resetTrackInfo();
    radio.showDialog(2);
  }
}
