package com.mivorio.dev245803.app282511;

/** A MoveListener that uses no move. */
class SimpleMoveListener implements MoveListener {
    public boolean onMove(MoveGestureDetector detector) {
        return false;
    }
}
