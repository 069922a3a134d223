package com.mivorio.dev245803.app282511;

/**
 * Shows the track info dialog with artist, album and year taken from the track info.
 */
final class Radio38721TrackInfoCallback implements TrackInfoCallback
{
  final Radio38721 radio;
  final AudioItem item;

  Radio38721TrackInfoCallback(Radio38721 radio, AudioItem item)
  {
    this.radio = radio;
    this.item = item;
  }

  @Override
  public final void onTrackInfoLoaded(TrackInfo streamInfo)
  {
    radio.removeDialog(Radio38721.DIALOG_GETTING_TRACK);
    radio.hideProgress();
    radio.trackInfoTitle = item.getTitle();
    // Null stream info gives blank artist, album and year, but the dialog is still shown.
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
    radio.showDialog(Radio38721.DIALOG_TRACK_INFO);
  }
}
