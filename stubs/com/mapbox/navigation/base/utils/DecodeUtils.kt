// Stand-in for Mapbox Navigation 2's DecodeUtils (not served): decodes with the served geojson.
package com.mapbox.navigation.base.utils

import com.mapbox.api.directions.v5.models.DirectionsRoute
import com.mapbox.geojson.Point
import com.mapbox.geojson.utils.PolylineUtils

object DecodeUtils {
    @JvmStatic
    fun DirectionsRoute.completeGeometryToPoints(): List<Point> =
        PolylineUtils.decode(geometry()!!, 6)
}
