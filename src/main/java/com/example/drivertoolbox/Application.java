/*
 * Application class that only runs FlutterApplication's own start-up, adding nothing.
 */
package com.example.drivertoolbox;

import io.flutter.app.FlutterApplication;

public class Application extends FlutterApplication {
    @Override
    public void onCreate() {
        super.onCreate();
    }
}
