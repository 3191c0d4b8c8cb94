/*
 * Java peer for a native refresh-alternatives callback: run and finalize are implemented natively,
 * and the private constructor stores the native handle.
 */
package com.mapbox.navigator;

import com.mapbox.bindgen.Expected;

import java.util.List;

final class RefreshAlternativesCallbackNative implements RefreshAlternativesCallback {

    @Override
    public native void run(Expected<String, List<RouteAlternative>> result);

    private long peer;

    private RefreshAlternativesCallbackNative(long nativePeer) {
        peer = nativePeer;
    }

    @Override
    protected native void finalize() throws Throwable;
}
