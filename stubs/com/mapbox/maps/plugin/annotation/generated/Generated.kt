// Stand-in for Mapbox Maps 10's generated point and polyline annotations (not served): the options
// keep the marker's point and icon, the line's points, colour and width.
package com.mapbox.maps.plugin.annotation.generated

import android.graphics.Bitmap
import com.mapbox.geojson.Point
import com.mapbox.maps.plugin.annotation.AnnotationManager
import com.mapbox.maps.plugin.annotation.AnnotationPlugin

/**
 * Here create only records the options and returns nothing; the Mapbox manager returns the
 * annotation it creates.
 */
class PointAnnotationManager internal constructor() : AnnotationManager<PointAnnotationOptions>()

class PolylineAnnotationManager internal constructor() : AnnotationManager<PolylineAnnotationOptions>()

fun AnnotationPlugin.createPointAnnotationManager() = add(PointAnnotationManager())

fun AnnotationPlugin.createPolylineAnnotationManager() = add(PolylineAnnotationManager())

class PointAnnotationOptions {
    var point: Point? = null
        private set
    var iconImageBitmap: Bitmap? = null
        private set

    fun withPoint(point: Point) = apply { this.point = point }
    fun withIconImage(iconImage: Bitmap) = apply { iconImageBitmap = iconImage }
}

class PolylineAnnotationOptions {
    var points: List<Point>? = null
        private set
    var lineColor: String? = null
        private set
    var lineWidth: Double? = null
        private set

    fun withPoints(points: List<Point>) = apply { this.points = points }
    fun withLineColor(lineColor: String) = apply { this.lineColor = lineColor }
    fun withLineWidth(lineWidth: Double) = apply { this.lineWidth = lineWidth }
}
