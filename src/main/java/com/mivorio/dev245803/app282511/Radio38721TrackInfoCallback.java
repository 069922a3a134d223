package com.mivorio.dev245803.app282511;

/**
 * Shows dialog 2 with artist, album and genre taken from the stream info.
 */
final class TrackInfoHandler implements TrackInfoCallback
{
  final Radio38721 radio;
  final AudioItem item;

  TrackInfoHandler(Radio38721 radio, AudioItem item)
  {
    this.radio = radio;
    this.item = item;
  }

  @Override
  public final void onTrackInfoLoaded(TrackInfo streamInfo)
  {
    radio.removeDialog(3);
    radio.hideProgress();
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
    // Status text is always cleared here.
    radio.trackInfoShoutcast = "";
    radio.trackInfoDescription = item.getDescription();
    radio.updateTrackInfoView();
    radio.showingTrackInfo = true;
    radio.resetTrackInfo();
    radio.showDialog(2);
  }
}
