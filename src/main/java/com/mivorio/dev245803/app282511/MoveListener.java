package com.mivorio.dev245803.app282511;

/** Told of each two-finger move; true when the change was used. */
interface MoveListener {
    boolean onMove(MoveGestureDetector detector);
}
