/*
 * Single-method contract that reports readiness through isReady.
 */
package com.mivorio.dev245803.app282511;

public interface AdReadyCheck {
    boolean isReady();
}
