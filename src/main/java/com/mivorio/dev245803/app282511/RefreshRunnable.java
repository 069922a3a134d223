/*
 * Runs initAds and then loadAds on the owner's manager, in that order.
 */
package com.mivorio.dev245803.app282511;

final class RefreshRunnable implements Runnable {
    final AdRefresher owner;

    RefreshRunnable(AdRefresher ref) {
        owner = ref;
    }

    @Override
    public final void run() {
        owner.manager.initAds();
        owner.manager.loadAds();
    }
}
