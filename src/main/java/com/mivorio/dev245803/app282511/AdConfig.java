package com.mivorio.dev245803.app282511;

/** Stand-in for the outside ad network's settings; this build has none. */
final class AdConfig {
}
