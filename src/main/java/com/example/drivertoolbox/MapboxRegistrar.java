/*
 * Registers a factory under view type "mapbox_map" so Flutter can embed native map views, each
 * created for its own platform-view id.
 */
package com.example.drivertoolbox;

import io.flutter.embedding.engine.FlutterEngine;

class MapboxRegistrar {
    public static void register(FlutterEngine engine) {
        engine.getPlatformViewsController().getRegistry()
                .registerViewFactory("mapbox_map", new MapboxViewFactory(engine.getDartExecutor().getBinaryMessenger()));
    }
}
