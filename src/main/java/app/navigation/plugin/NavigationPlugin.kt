package app.navigation.plugin

import io.flutter.plugin.common.EventChannel

class NavigationPlugin {
    companion object {
        /**
         * The sink of the navigation event channel. Events sent while it is null are dropped.
         */
        @JvmStatic
        var eventSink: EventChannel.EventSink? = null
    }
}
