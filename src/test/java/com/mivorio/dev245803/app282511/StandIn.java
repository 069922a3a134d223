package com.mivorio.dev245803.app282511;

import java.io.File;
import java.io.IOException;
import java.net.BindException;

import standin.StandInHost;

/** Starts the stand-in host on the port that the resources name, once for all tests. */
final class StandIn {
	static final String HOST = "http://localhost:" + StandInHost.DEFAULT_PORT;

	static void start() throws IOException {
		try {
			StandInHost.start(StandInHost.DEFAULT_PORT, new File("stubs/host/data"));
		}
		catch (BindException alreadyRunning) {
		}
	}
}
