// Stand-in for Flutter's Android embedding (not served): the sink of an event channel.
package io.flutter.plugin.common;

public class EventChannel {

    public interface EventSink {
        void success(Object event);
    }
}
