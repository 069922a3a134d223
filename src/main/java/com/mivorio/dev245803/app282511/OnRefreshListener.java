package com.mivorio.dev245803.app282511;

/** Told when the user has pulled the list down and let go. */
interface OnRefreshListener {
    void onFinished();
}
