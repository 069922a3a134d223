package com.mivorio.dev245803.app282511;

/**
 * Shows dialog 2 with only the item's title and description; every other field is blank.
 */
final class ShowTrackInfoTask implements Runnable
{
  final Radio38721 radio;
  final AudioItem item;

  ShowTrackInfoTask(Radio38721 radio, AudioItem item)
  {
    this.radio = radio;
    this.item = item;
  }

  @Override
  public final void run()
  {
    radio.removeDialog(3);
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
    radio.showDialog(2);
  }
}
