// Stand-in for Mapbox Navigation 2's MapboxNavigation and its provider (not served; the routing
// service is not rebuilt): the router answers on the main thread with one route through the
// requested coordinates in order, straight from one to the next.
package com.mapbox.navigation.core

import android.os.Handler
import android.os.Looper
import com.mapbox.api.directions.v5.models.DirectionsRoute
import com.mapbox.api.directions.v5.models.RouteOptions
import com.mapbox.geojson.utils.PolylineUtils
import com.mapbox.navigation.base.options.NavigationOptions
import com.mapbox.navigation.base.route.RouterCallback
import com.mapbox.navigation.base.route.RouterFailure
import com.mapbox.navigation.base.route.RouterOrigin

/** Keeps one instance: create ends the one before, destroy ends the current one. */
object MapboxNavigationProvider {
    private var mapboxNavigation: MapboxNavigation? = null

    @JvmStatic
    fun create(navigationOptions: NavigationOptions): MapboxNavigation {
        destroy()
        return MapboxNavigation(navigationOptions).also { mapboxNavigation = it }
    }

    @JvmStatic
    fun destroy() {
        mapboxNavigation?.onDestroy()
        mapboxNavigation = null
    }
}

class MapboxNavigation internal constructor(val navigationOptions: NavigationOptions) {
    private val handler = Handler(Looper.getMainLooper())

    /** Routes still pending are not answered. */
    fun onDestroy() {
        handler.removeCallbacksAndMessages(null)
    }

    fun requestRoutes(routeOptions: RouteOptions, routesRequestCallback: RouterCallback) {
        val coordinates = routeOptions.coordinatesList()
        handler.post {
            if (coordinates.size < 2) {
                routesRequestCallback.onFailure(listOf(RouterFailure("A route needs at least two coordinates")), routeOptions)
            } else {
                val geometry = PolylineUtils.encode(coordinates, 6)
                routesRequestCallback.onRoutesReady(listOf(DirectionsRoute(geometry, routeOptions, null)), RouterOrigin.Onboard)
            }
        }
    }
}
