package com.mivorio.dev245803.app282511;

/**
 * Turns a pull-to-refresh into a refresh of the owning Youtube72513.
 */
final class FeedRefreshListener implements OnRefreshListener {
    final Youtube72513 owner;

    FeedRefreshListener(Youtube72513 ref) {
        owner = ref;
    }

    @Override
    public final void onFinished() {
        owner.refresh(true);
    }
}
