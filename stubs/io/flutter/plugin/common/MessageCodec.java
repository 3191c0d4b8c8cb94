// Stand-in for Flutter's Android embedding (not served): messages travel as objects here.
package io.flutter.plugin.common;

public interface MessageCodec<T> {
}
