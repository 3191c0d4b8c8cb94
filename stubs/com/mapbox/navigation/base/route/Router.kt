// Stand-in for Mapbox Navigation 2's router callback types (not served).
package com.mapbox.navigation.base.route

import com.mapbox.api.directions.v5.models.DirectionsRoute
import com.mapbox.api.directions.v5.models.RouteOptions

interface RouterCallback {
    fun onRoutesReady(routes: List<DirectionsRoute>, routerOrigin: RouterOrigin)
    fun onFailure(reasons: List<RouterFailure>, routeOptions: RouteOptions)
    fun onCanceled(routeOptions: RouteOptions, routerOrigin: RouterOrigin)
}

class RouterFailure(val message: String)

sealed class RouterOrigin {
    /** Routed on the device. */
    object Onboard : RouterOrigin()
}
