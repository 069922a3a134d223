/*
 * Per-thread HashMap held by SoftReference; memory pressure may clear it.
 */
package com.mivorio.dev245803.app282511;

import java.lang.ref.SoftReference;
import java.util.HashMap;

final class SoftMapThreadLocal extends ThreadLocal {
	@Override
	protected final Object initialValue() {
		return new SoftReference(new HashMap());
	}
}
