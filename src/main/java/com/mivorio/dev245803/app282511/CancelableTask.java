package com.mivorio.dev245803.app282511;

/**
 * An interface marker declaring that a class supports an asynchronous operation that can be cancelled.  This does not necessarily infer that this task can be paused and resumed, only cancelled.
 */
public interface CancelableTask extends Cancelable {
}
