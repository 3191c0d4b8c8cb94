// Stand-in for Mapbox Navigation 2's NavigationOptions (not served).
package com.mapbox.navigation.base.options

import android.content.Context

/**
 * Only the context and access token are kept; the Mapbox options hold many more settings.
 */
class NavigationOptions private constructor(val applicationContext: Context, val accessToken: String?) {
    class Builder(context: Context) {
        private val applicationContext = context.applicationContext
        private var accessToken: String? = null

        fun accessToken(accessToken: String?) = apply { this.accessToken = accessToken }
        fun build() = NavigationOptions(applicationContext, accessToken)
    }
}
