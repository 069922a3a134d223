package com.mivorio.dev245803.app282511;

/** Which way a banner slides away. */
public enum SlideDirection {
	DOWN, UP
}
