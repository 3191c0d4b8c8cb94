// Stand-in for mapbox-java 6's directions models (not served; 5.8.0 lacks these calls): RouteOptions,
// DirectionsRoute and DirectionsResponse, read from a directions JSON.
package com.mapbox.api.directions.v5.models

import com.mapbox.geojson.Point
import org.json.JSONObject

class RouteOptions private constructor(private val coordinatesList: List<Point>, private val exclude: String?) {
    fun coordinatesList() = coordinatesList
    fun exclude() = exclude

    class Builder internal constructor() {
        private var coordinatesList = listOf<Point>()
        private var exclude: String? = null

        fun coordinatesList(coordinatesList: List<Point>) = apply { this.coordinatesList = coordinatesList }
        fun exclude(exclude: String?) = apply { this.exclude = exclude }
        fun build() = RouteOptions(coordinatesList, exclude)
    }

    companion object {
        @JvmStatic
        fun builder() = Builder()
    }
}

class DirectionsRoute internal constructor(
    private val geometry: String?,
    private val routeOptions: RouteOptions?,
    private val requestUuid: String?
) {
    fun geometry() = geometry
    fun routeOptions() = routeOptions
    fun requestUuid() = requestUuid
}

class DirectionsResponse private constructor(private val routes: List<DirectionsRoute>) {
    fun routes() = routes

    companion object {
        /** Each route of the "routes" array gets the given route options and request uuid. */
        @JvmStatic
        fun fromJson(json: String, routeOptions: RouteOptions?, requestUuid: String?): DirectionsResponse {
            // Unlike the library's parser, which maps each route's full JSON (distance, duration,
            // legs and more), this stub keeps only each route's geometry and attaches the given
            // options and uuid.
            val routes = JSONObject(json).getJSONArray("routes")
            return DirectionsResponse((0 until routes.length()).map {
                val route = routes.getJSONObject(it)
                DirectionsRoute(if (route.isNull("geometry")) null else route.getString("geometry"), routeOptions, requestUuid)
            })
        }
    }
}
