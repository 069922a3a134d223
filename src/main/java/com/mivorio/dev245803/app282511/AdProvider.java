package com.mivorio.dev245803.app282511;

/** Stand-in for a second outside ad network; this build has none. */
final class AdProvider {
}
