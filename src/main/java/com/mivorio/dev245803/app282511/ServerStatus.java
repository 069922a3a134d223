package com.mivorio.dev245803.app282511;

/**
 * A SHOUTcast v1 station's status, from the comma-separated line of its /7.html page: current
 * listeners, status (1 online, 0 offline), peak, max, unique listeners, bitrate and song title.
 */
final class ServerStatus {
	private static final ServerStatus EMPTY = new ServerStatus(0, 0, 0, 0, 0, 0, "");
	private final int currentListeners, status, peakListeners, maxListeners, uniqueListeners, bitrate;
	private final String songTitle;

	private ServerStatus(int currentListeners, int status, int peakListeners, int maxListeners, int uniqueListeners, int bitrate, String songTitle) {
		this.currentListeners = currentListeners;
		this.status = status;
		this.peakListeners = peakListeners;
		this.maxListeners = maxListeners;
		this.uniqueListeners = uniqueListeners;
		this.bitrate = bitrate;
		this.songTitle = songTitle;
	}

	/** The status of a station that reported none. */
	static ServerStatus empty() {
		return EMPTY;
	}

	/** Reads the line inside the page's body; the song title may hold commas. */
	static ServerStatus parse(String page) {
		String body = page.replaceAll("(?is).*<body>(.*)</body>.*", "$1").trim();
		String[] fields = body.split(",", 7);
		if (fields.length < 7) {
			return EMPTY;
		}
		try {
			return new ServerStatus(Integer.parseInt(fields[0].trim()), Integer.parseInt(fields[1].trim()), Integer.parseInt(fields[2].trim()),
				Integer.parseInt(fields[3].trim()), Integer.parseInt(fields[4].trim()), Integer.parseInt(fields[5].trim()), fields[6]);
		}
		catch (NumberFormatException e) {
			return EMPTY;
		}
	}

	int getCurrentListeners() { return currentListeners; }
	int getStatus() { return status; }
	int getPeakListeners() { return peakListeners; }
	int getMaxListeners() { return maxListeners; }
	int getUniqueListeners() { return uniqueListeners; }
	int getBitrate() { return bitrate; }
	String getSongTitle() { return songTitle; }
}
