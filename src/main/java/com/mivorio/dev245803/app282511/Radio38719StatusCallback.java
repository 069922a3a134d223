/*
 * Fills the Radio38719 track info fields from a loaded server status, after removing dialog 3 and
 * hiding the refresh progress, then shows dialog 2. Artist, album and year have no source here and
 * are cleared each time.
 */
package com.mivorio.dev245803.app282511;

final class Radio38719StatusCallback implements StatusCallback {
	final Radio38719 radio;
	final AudioItem item;

	Radio38719StatusCallback(Radio38719 radio, AudioItem audioitem)
	{
		super();
		this.radio = radio;
		item = audioitem;
	}

	@Override
	public final void onStatusLoaded(ServerStatus serverstatus)
	{
		radio.removeDialog(3);
		radio.hideRefreshProgress();
		String s = System.getProperty("line.separator");
		if(serverstatus != null && serverstatus != ServerStatus.empty())
		{
			// With a song title, the track title becomes the item title, a blank line, then the
			// song, for example "Station" + sep + sep + "Song".
			if(serverstatus.getSongTitle().length() > 0)
				radio.trackTitle = item.getTitle() + s + s + serverstatus.getSongTitle();
			else
				radio.trackTitle = item.getTitle();
			String status;
			// Any non-zero status reads as online.
			if(serverstatus.getStatus() != 0)
				status = "online";
			else
				status = "offline";
			radio.trackShoutcast = "Status: " + status + s + "Current Listeners: " + serverstatus.getCurrentListeners() + " (" + serverstatus.getUniqueListeners() + " unique)" + s + "Peak Listeners: " + serverstatus.getPeakListeners() + s + "Max Listeners: " + serverstatus.getMaxListeners() + s + "Bitrate: " + serverstatus.getBitrate();
		} else
		{
			radio.trackTitle = item.getTitle();
			radio.trackShoutcast = "";
		}
		radio.trackArtist = "";
		radio.trackAlbum = "";
		radio.trackYear = "";
		radio.trackDescription = item.getDescription();
		radio.updateTrackInfoView();
		radio.showingTrackInfo = true;
		radio.resetTrackInfo();
		radio.showDialog(2);
	}
}
