package com.mivorio.dev245803.app282511;

/** Stand-in for the outside ad network's fallback interstitial: it never shows. */
final class AdFallback {
}
