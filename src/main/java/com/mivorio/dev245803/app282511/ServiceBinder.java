package com.mivorio.dev245803.app282511;

import android.app.Service;
import android.os.Binder;

/** Hands a bound client the service itself; the client casts it. */
final class ServiceBinder extends Binder {
	private final Service service;

	ServiceBinder(Service service) {
		this.service = service;
	}

	Service getService() {
		return service;
	}
}
