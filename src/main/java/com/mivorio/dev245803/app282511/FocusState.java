package com.mivorio.dev245803.app282511;

/** Whether the player holds the audio focus. */
enum FocusState {
	NoFocusNoDuck, Focused
}
