package com.mivorio.dev245803.app282511;

/**
 * Turns YoutubeCallback completion into a refresh of the owning Youtube72513.
 */
final class YoutubeCallbackAdapter implements YoutubeCallback {
    final Youtube72513 owner;

    YoutubeCallbackAdapter(Youtube72513 ref) {
        owner = ref;
    }

    @Override
    public final void onFinished() {
        owner.refresh(true);
    }
}
