/*
 * Contract for a media component: release it, query readiness.
 */
package com.mivorio.dev245803.app282511;

public interface MediaControl {
	void release();
	boolean isReady();
}
