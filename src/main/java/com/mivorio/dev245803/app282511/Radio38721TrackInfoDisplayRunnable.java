package com.mivorio.dev245803.app282511;

/**
 * Shows the track info dialog with only the item's title and description; every other field is
 * blank.
 */
final class Radio38721TrackInfoDisplayRunnable implements Runnable
{
  final Radio38721 radio;
  final AudioItem item;

  Radio38721TrackInfoDisplayRunnable(Radio38721 radio, AudioItem item)
  {
    this.radio = radio;
    this.item = item;
  }

  @Override
  public final void run()
  {
    radio.removeDialog(Radio38721.DIALOG_GETTING_TRACK);
    radio.hideProgress();
    // resetTrackInfo runs here before the fields are set, where the handlers call it after.
    radio.resetTrackInfo();
    radio.trackInfoTitle = item.getTitle();
    radio.trackInfoArtist = "";
    radio.trackInfoAlbum = "";
    radio.trackInfoYear = "";
    radio.trackInfoShoutcast = "";
    radio.trackInfoDescription = item.getDescription();
    radio.updateTrackInfoView();
    radio.showingTrackInfo = true;
    radio.showDialog(Radio38721.DIALOG_TRACK_INFO);
  }
}
