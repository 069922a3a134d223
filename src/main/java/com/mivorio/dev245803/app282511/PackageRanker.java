package com.mivorio.dev245803.app282511;

/** The share targets' ranking by recent use, which WeightedRanker computes. */
final class PackageRanker {
}
