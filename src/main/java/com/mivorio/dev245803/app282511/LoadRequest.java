package com.mivorio.dev245803.app282511;

/** One queued thumbnail load of an ImageLoader. */
final class LoadRequest {
	final ImageLoader owner;
	int position;
	PhotoToLoad target;

	LoadRequest(ImageLoader owner) {
		this.owner = owner;
	}
}
