// Stand-in for Flutter's Android embedding (not served): the Flutter application base class.
package io.flutter.app;

import android.app.Application;

public class FlutterApplication extends Application {
}
