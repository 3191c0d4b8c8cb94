/*
 * Builds a MapboxMapPlatformView for each platform view Flutter creates, passing the context, the
 * engine's shared messenger and the view id. Creation arguments are ignored.
 */
package com.example.drivertoolbox;

import android.content.Context;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.StandardMessageCodec;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;

class MapboxViewFactory extends PlatformViewFactory {
    private final BinaryMessenger messenger;

    public MapboxViewFactory(BinaryMessenger messenger) {
        // Creation arguments arrive decoded with StandardMessageCodec.
        super(StandardMessageCodec.INSTANCE);
        this.messenger = messenger;
    }

    @Override
    public PlatformView create(Context context, int id, Object args) {
        return new MapboxMapPlatformView(context, messenger, id);
    }
}
