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
    radio.infoTitle = item.getTitle();
    // Null stream info gives blank artist, album and genre, but the dialog is still shown.
    if (streamInfo != null) {
      radio.infoArtist = streamInfo.getArtist();
      radio.infoAlbum = streamInfo.getAlbum();
      radio.infoGenre = streamInfo.getYear();
    } else {
      radio.infoArtist = "";
      radio.infoAlbum = "";
      radio.infoGenre = "";
    }
    // Status text is always cleared here.
    radio.infoStatus = "";
    radio.infoDescription = item.getDescription();
    radio.updateTrackInfoView();
    radio.trackInfoVisible = true;
    radio.resetTrackInfo();
    radio.showDialog(2);
  }
}
