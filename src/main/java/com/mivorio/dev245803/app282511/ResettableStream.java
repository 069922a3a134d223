package com.mivorio.dev245803.app282511;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A stream whose skip always moves on: where the network stream skips nothing, a byte is read
 * instead, which BitmapFactory.decodeStream needs.
 */
final class ResettableStream extends FilterInputStream {
	ResettableStream(InputStream in) {
		super(in);
	}

	@Override
	public long skip(long n) throws IOException {
		long skipped = 0;
		while (skipped < n) {
			long step = in.skip(n - skipped);
			if (step == 0) {
				if (read() < 0) {
					break;
				}
				step = 1;
			}
			skipped += step;
		}
		return skipped;
	}
}
