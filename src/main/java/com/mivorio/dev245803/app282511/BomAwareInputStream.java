package com.mivorio.dev245803.app282511;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;

/** Drops a leading UTF-8 byte order mark, which the XML parser would take for content. */
final class BomAwareInputStream extends FilterInputStream {
	BomAwareInputStream(InputStream in) throws IOException {
		super(new PushbackInputStream(in, 3));
		PushbackInputStream pushback = (PushbackInputStream) this.in;
		byte[] head = new byte[3];
		int n = 0;
		for (int r; n < 3 && (r = pushback.read(head, n, 3 - n)) > 0;) {
			n += r;
		}
		boolean bom = n == 3 && (head[0] & 0xFF) == 0xEF && (head[1] & 0xFF) == 0xBB && (head[2] & 0xFF) == 0xBF;
		if (!bom && n > 0) {
			pushback.unread(head, 0, n);
		}
	}
}
