// Stand-in for Mapbox Maps 10 (not served; the renderer is not rebuilt): MapView, MapboxMap, Style,
// CameraOptions, EdgeInsets, ScreenCoordinate. Nothing is drawn: the map keeps what it is given.
package com.mapbox.maps

import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import com.mapbox.geojson.Geometry
import com.mapbox.geojson.Point
import com.mapbox.geojson.Polygon
import com.mapbox.maps.plugin.annotation.AnnotationPlugin
import com.mapbox.maps.plugin.gestures.GesturesPlugin
import com.mapbox.maps.plugin.locationcomponent.LocationComponentPlugin
import kotlin.math.PI
import kotlin.math.atan
import kotlin.math.ln
import kotlin.math.log2
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.sinh
import kotlin.math.tan

class MapView(context: Context) : FrameLayout(context) {
    private val mapboxMap = MapboxMap(this)
    internal val annotationPlugin = AnnotationPlugin()
    internal val gesturesPlugin = GesturesPlugin(context, mapboxMap)
    internal val locationPlugin = LocationComponentPlugin(context)

    fun getMapboxMap(): MapboxMap = mapboxMap

    /** Releases the plugins: their listeners are dropped and the location updates stop. */
    fun onDestroy() {
        gesturesPlugin.cleanUp()
        locationPlugin.cleanUp()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        gesturesPlugin.onTouchEvent(event)
        return true
    }
}

/** Web Mercator with 512-pixel tiles; cameraState reads back the current camera. */
class MapboxMap internal constructor(private val view: View) {
    var style: Style? = null
        private set
    var cameraState = CameraOptions(Point.fromLngLat(0.0, 0.0), EdgeInsets(0.0, 0.0, 0.0, 0.0), 0.0)
        private set

    /**
     * The style is made and the callback runs at once, on the calling thread, before loadStyleUri
     * returns; Mapbox loads the style asynchronously and calls back later.
     */
    fun loadStyleUri(styleUri: String, onStyleLoaded: Style.OnStyleLoaded? = null) {
        val loaded = Style(styleUri)
        style = loaded
        onStyleLoaded?.onStyleLoaded(loaded)
    }

    fun setCamera(cameraOptions: CameraOptions) {
        cameraState = CameraOptions(
            cameraOptions.center ?: cameraState.center, cameraOptions.padding ?: cameraState.padding,
            cameraOptions.zoom ?: cameraState.zoom
        )
    }

    fun pixelForCoordinate(coordinate: Point): ScreenCoordinate {
        val scale = TILE_SIZE * 2.0.pow(cameraState.zoom!!)
        val center = cameraState.center!!
        val padding = cameraState.padding!!
        return ScreenCoordinate(
            padding.left + (view.width - padding.left - padding.right) / 2
                    + (mercatorX(coordinate.longitude()) - mercatorX(center.longitude())) * scale,
            padding.top + (view.height - padding.top - padding.bottom) / 2
                    + (mercatorY(coordinate.latitude()) - mercatorY(center.latitude())) * scale
        )
    }

    /** Frames the points of the polygon inside the view less the padding. */
    fun cameraForGeometry(geometry: Geometry, padding: EdgeInsets, bearing: Double? = null, pitch: Double? = null): CameraOptions {
        // Only a Polygon is accepted here, and any other geometry throws ClassCastException;
        // bearing and pitch are ignored. Mapbox frames any geometry and takes the given bearing
        // and pitch into account.
        val points = (geometry as Polygon).coordinates().flatten()
        val xs = points.map { mercatorX(it.longitude()) }
        val ys = points.map { mercatorY(it.latitude()) }
        val width = view.width - padding.left - padding.right
        val height = view.height - padding.top - padding.bottom
        val zoom = if (width > 0 && height > 0) {
            log2(min(width / (xs.max() - xs.min()), height / (ys.max() - ys.min())) / TILE_SIZE).coerceIn(0.0, MAX_ZOOM)
        } else null
        return CameraOptions(coordinate((xs.max() + xs.min()) / 2, (ys.max() + ys.min()) / 2), padding, zoom)
    }

    /** The map's own panning: the camera follows a drag by the given pixels. */
    internal fun pan(distanceX: Float, distanceY: Float) {
        val scale = TILE_SIZE * 2.0.pow(cameraState.zoom!!)
        val center = cameraState.center!!
        setCamera(CameraOptions.Builder().center(coordinate(
            mercatorX(center.longitude()) + distanceX / scale, mercatorY(center.latitude()) + distanceY / scale
        )).build())
    }

    private companion object {
        const val TILE_SIZE = 512.0
        const val MAX_ZOOM = 22.0
        fun mercatorX(longitude: Double) = (longitude + 180.0) / 360.0
        fun mercatorY(latitude: Double) = (1.0 - ln(tan(PI / 4 + Math.toRadians(latitude) / 2)) / PI) / 2
        fun coordinate(x: Double, y: Double): Point =
            Point.fromLngLat(x * 360.0 - 180.0, Math.toDegrees(atan(sinh(PI * (1 - 2 * y)))))
    }
}

class Style internal constructor(val styleURI: String) {
    fun interface OnStyleLoaded {
        fun onStyleLoaded(style: Style)
    }
}

class CameraOptions internal constructor(
    val center: Point?,
    val padding: EdgeInsets?,
    val zoom: Double?
) {
    class Builder {
        private var center: Point? = null
        private var zoom: Double? = null

        fun center(center: Point?) = apply { this.center = center }
        fun zoom(zoom: Double?) = apply { this.zoom = zoom }
        /**
         * The built options carry no padding, so setCamera keeps the current padding; the Mapbox
         * builder also sets padding, bearing, pitch and anchor.
         */
        fun build() = CameraOptions(center, null, zoom)
    }
}

data class EdgeInsets(val top: Double, val left: Double, val bottom: Double, val right: Double)

data class ScreenCoordinate(val x: Double, val y: Double)
