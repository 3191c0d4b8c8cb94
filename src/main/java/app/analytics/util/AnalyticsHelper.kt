/*
 * Static helpers in a companion object look up a string resource by name, report whether an active
 * network exists, and turn analytics events into JSON text pushed to the plugin's event sink. The
 * helpers share no state, and sendEvent sends only while NavigationPlugin.eventSink is set.
 */
package app.analytics.util

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import app.navigation.plugin.NavigationPlugin
import app.navigation.plugin.models.AnalyticsEvent

class AnalyticsHelper {
    companion object {
        fun getStringResource(
            context: Context,
            resName: String
        ): String {
            // getIdentifier returns 0 when no string resource with this name exists in the app
            // package, and that case becomes the exception below.
            val resId = context.resources.getIdentifier(resName, "string", context.packageName)
            if (resId != 0) {
                return context.getString(resId)
            } else {
                throw IllegalArgumentException("The 'R.string.%s' value it's not defined in your project's resources file.".format(
                    resName))
            }
        }

        fun isNetworkConnected(context: Context): Boolean {
            val connMgr = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // activeNetwork and NetworkCapabilities need API 23, so older devices take the
            // NetworkInfo branch.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Check network capabilities for Android 6.0+ (API 23+)
                val network = connMgr.activeNetwork ?: return false
                val capabilities = connMgr.getNetworkCapabilities(network) ?: return false
                // A network whose capabilities list none of these four transports yields false;
                // whether it actually reaches the internet is not checked.
                return capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                        || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                        || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
                        || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH)
            } else {
                // Deprecated approach using NetworkInfo for older versions
                val networkInfo = connMgr.activeNetworkInfo ?: return false
                return networkInfo.isConnected
            }
        }

        /**
         * The JSON is built by joining strings, so data goes in exactly as given; for example,
         * event type "x" with data "y" in the else branch gives {  "eventType": "x",  "data":
         * "y"}.
         */
        fun sendEvent(event: AnalyticsEvent, data: String = "") {
            val eventType = event.eventType
            var serializedEvent: String
            if (AnalyticsEvent.MILESTONE_EVENT == event || event == AnalyticsEvent.USER_OFF_ROUTE) {
                // These events carry data that is already JSON, so it is embedded unquoted
                serializedEvent = ("{"
                        + "  \"eventType\": \"" + eventType + "\","
                        + "  \"data\": " + data + "}")
            } else {
                serializedEvent = ("{"
                        + "  \"eventType\": \"" + eventType + "\","
                        + "  \"data\": \"" + data + "\"}")
            }
            // With no event sink attached, the ?. call skips the send and the event is dropped.
            NavigationPlugin.eventSink?.success(serializedEvent)
        }

    }
}
