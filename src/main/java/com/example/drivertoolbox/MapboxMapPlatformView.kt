/*
 * Embeds a Mapbox map in a Flutter screen as a platform view and drives it from Dart over a method
 * channel owned by each view. The init block builds the map, turns on the location indicator and
 * registers location and gesture listeners. onMethodCall then sends each "mapView#..." call to a
 * handler that adds markers, fits the camera around the driver and the given stops, and either
 * draws a route sent from Dart or requests one from the navigation SDK and draws it when it
 * arrives. The handlers share the last known user location, the cameraFollowing flag that location
 * updates and gestures read and write, and the two annotation managers that a clear call replaces.
 * dispose detaches the channel before tearing down the map and the navigation provider.
 */
package com.example.drivertoolbox

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.util.DisplayMetrics
import android.view.View

import androidx.appcompat.content.res.AppCompatResources
import androidx.core.app.ActivityCompat

import com.cabmyride.drivertoolbox.R
import com.mapbox.android.gestures.MoveGestureDetector
import com.mapbox.api.directions.v5.models.DirectionsRoute
import com.mapbox.api.directions.v5.models.RouteOptions
import com.mapbox.geojson.Point
import com.mapbox.geojson.Polygon
import com.mapbox.maps.CameraOptions
import com.mapbox.maps.EdgeInsets
import com.mapbox.maps.MapView
import com.mapbox.maps.MapboxMap
import com.mapbox.maps.plugin.animation.flyTo
import com.mapbox.maps.plugin.annotation.annotations
import com.mapbox.maps.plugin.annotation.generated.PointAnnotationManager
import com.mapbox.maps.plugin.annotation.generated.PointAnnotationOptions
import com.mapbox.maps.plugin.annotation.generated.PolylineAnnotationManager
import com.mapbox.maps.plugin.annotation.generated.PolylineAnnotationOptions
import com.mapbox.maps.plugin.annotation.generated.createPointAnnotationManager
import com.mapbox.maps.plugin.annotation.generated.createPolylineAnnotationManager
import com.mapbox.maps.plugin.gestures.gestures
import com.mapbox.maps.plugin.locationcomponent.OnIndicatorPositionChangedListener
import com.mapbox.maps.plugin.locationcomponent.location
import com.mapbox.navigation.base.extensions.applyDefaultNavigationOptions
import com.mapbox.navigation.base.options.NavigationOptions
import com.mapbox.navigation.base.route.RouterCallback
import com.mapbox.navigation.base.route.RouterFailure
import com.mapbox.navigation.base.route.RouterOrigin
import com.mapbox.navigation.base.utils.DecodeUtils.completeGeometryToPoints
import com.mapbox.navigation.core.MapboxNavigationProvider

import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.platform.PlatformView

import timber.log.Timber

/**
 * The id passed in becomes part of the channel name, so each map view on the Dart side talks to
 * its own instance.
 */
@Suppress("DEPRECATION")
class MapboxMapPlatformView(
    private val context: Context,
    messenger: BinaryMessenger?,
    id: Int
) : PlatformView, MethodChannel.MethodCallHandler {
    /**
     * Created once in init and returned by getView; every camera, annotation and style call goes
     * through it.
     */
    private val mapView: MapView
    /**
     * Cached from the same map view in init; the show* handlers use this reference, while other
     * methods fetch the map again from mapView.
     */
    private val mapboxMap: MapboxMap?
    private val methodChannel: MethodChannel
    /**
     * Both managers are replaced by resetAnnotationManagers, so code must read these fields at
     * call time rather than keep its own copy.
     */
    private var pointAnnotationManager: PointAnnotationManager?
    private var polylineAnnotationManager: PolylineAnnotationManager?
    private var cameraFollowing = true

    /**
     * Starts at longitude 0, latitude 0 until the first indicator update, so any framing done
     * before then includes that point.
     */
    private var userLocation = Point.fromLngLat(0.0, 0.0)


    companion object DensityHelper {
        // Scales by densityDpi over the default density of 160; for example, 16 dp on a 480 dpi
        // screen gives 16 * 3 = 48 px.
        fun dpToPx(dp: Double, context: Context): Double {
            return dp * (context.resources.displayMetrics.densityDpi.toDouble() / DisplayMetrics.DENSITY_DEFAULT)
        }
    }

    init {
        mapView = MapView(context)
        mapboxMap = mapView.getMapboxMap()
        // The location indicator is enabled inside the style-loaded callback, after the style has
        // finished loading.
        mapView.getMapboxMap().loadStyleUri("mapbox://styles/mapbox/streets-v11") { it ->
            mapView.location.updateSettings {
                enabled = true
                pulsingEnabled = true
            }
        }

        // Every position change of the location indicator goes through onUserLocationChanged,
        // which both moves the camera (when following) and records the point.
        val onIndicatorPositionChangedListener = OnIndicatorPositionChangedListener {
            onUserLocationChanged(it)
        }

        mapView.location.addOnIndicatorPositionChangedListener(onIndicatorPositionChangedListener)

        // A fling or the start of a drag turns off camera following, so later location updates no
        // longer pull the map back to the driver until recenterMap sets the flag again.
        mapView.gestures.addOnFlingListener(object :
            com.mapbox.maps.plugin.gestures.OnFlingListener {
            override fun onFling() {
                cameraFollowing = false
            }
        })

        mapView.gestures.addOnMoveListener(object :
            com.mapbox.maps.plugin.gestures.OnMoveListener {
            override fun onMoveBegin(detector: MoveGestureDetector) {
                cameraFollowing = false
            }

            // Returning false leaves the move gesture to the map's own handling, so the user can
            // still pan.
            override fun onMove(detector: MoveGestureDetector): Boolean {
                return false
            }

            override fun onMoveEnd(detector: MoveGestureDetector) {}
        })

        // The messenger must be non-null; a null value throws here before any handler is
        // registered.
        methodChannel = MethodChannel(messenger!!, "mapbox_map_" + id)
        methodChannel.setMethodCallHandler(this)

        // add annotation managers so we can add markers to the map
        val annotationPlugin = mapView.annotations
        // The managers are created after the listeners; if the annotation plugin is absent both
        // stay null, and addMarker and drawPolyline then do nothing.
        pointAnnotationManager = annotationPlugin?.createPointAnnotationManager()

        polylineAnnotationManager =
           annotationPlugin?.createPolylineAnnotationManager()
    }

    /**
     * While following, the camera snaps to the point at zoom 16 and the gesture focal point is set
     * to the point's screen pixel, so pinch zooms pivot on the driver. The location is stored
     * whether or not the camera follows.
     */
    private fun onUserLocationChanged(point: Point) {
        if (cameraFollowing) {
            val cameraOptions = CameraOptions.Builder()
                .zoom(16.0)
                .center(point)
                .build()

            mapView.getMapboxMap().setCamera(cameraOptions)

            mapView.gestures.focalPoint = mapView.getMapboxMap().pixelForCoordinate(point)
        }
        setUserLocation(point)
    }

    private fun addMarker(image: Int, point: Point) {
        // Returns without drawing when the resource cannot be turned into a bitmap, for example
        // when the drawable has no constant state.
        val imageBitmap = getBitmapResource(this.context, image) ?: return
        val pointAnnotationOptions: PointAnnotationOptions =
            PointAnnotationOptions()
                .withPoint(point)
                .withIconImage(imageBitmap)


        // Reads the manager through its getter, so after a clear the marker lands on the newly
        // created manager.
        getPointAnnotationManager()
            ?.create(pointAnnotationOptions)

    }

    private fun drawPolyline(points: List<Point>?) {
        if (points == null || points.size == 1) {
            Timber.d("Not adding polygon to map")
            return
        }

        val polylineAnnotationOptions = PolylineAnnotationOptions()
            .withPoints(points)
            .withLineColor("#0000ff")
            .withLineWidth(5.0)

        Timber.d("Adding polygon to map")
        polylineAnnotationManager
            ?.create(polylineAnnotationOptions)
    }

    /**
     * Loads the resource through AppCompatResources and converts it with drawableToBitmap; a
     * missing drawable yields null.
     */
    private fun getBitmapResource(context: Context, image: Int): Bitmap? {
        return drawableToBitmap(

            AppCompatResources.getDrawable(context, image)
        )
    }

    /**
     * Clears every marker and line by dropping both managers and creating fresh ones rather than
     * deleting annotations one by one. Both managers must be non-null when this runs, since each
     * is unwrapped with !!.
     */
    private fun resetAnnotationManagers(methodCall: MethodCall, result: MethodChannel.Result) {

        mapView.annotations
            .removeAnnotationManager(pointAnnotationManager!!)
        mapView.annotations
            .removeAnnotationManager(polylineAnnotationManager!!)

        // add annotation managers so we can add markers to the map
        val annotationPlugin = mapView.annotations
        pointAnnotationManager = annotationPlugin?.createPointAnnotationManager()

        polylineAnnotationManager =
            annotationPlugin?.createPolylineAnnotationManager()
        // Replies only after the new managers exist, so a show call sent after the clear completes
        // draws on the new managers.
        result.success(null)
    }



    /**
     * Each element must be a two-item list ordered latitude then longitude; it is swapped into a
     * longitude-first Point. For example, [51.5, -0.12] becomes a point at longitude -0.12,
     * latitude 51.5. A null list throws.
     */
    private fun parseRoutePoints(routeGeometryPoints: ArrayList<Any>?): List<Point> {
        val arrayList = arrayListOf<Point>()

        // convert geometry array list to list of points
        for (value in routeGeometryPoints!!) {
            val point = value as ArrayList<Double>
            arrayList.add(Point.fromLngLat(point[1], point[0]))
        }

        return arrayList
    }

    /**
     * BitmapDrawables hand back their own bitmap. Other drawables are copied from their constant
     * state and mutated, so drawing does not change the shared instance. The copy is then painted
     * into an ARGB_8888 bitmap of its intrinsic size. A drawable without a constant state yields
     * null.
     */
    private fun drawableToBitmap(drawable: Drawable?): Bitmap? {
        return if (drawable == null) {
            null
        } else if (drawable is BitmapDrawable) {
            drawable.bitmap
        } else {
            val constantState = drawable.constantState ?: return null
            val drawable = constantState.newDrawable().mutate()
            val bitmap: Bitmap = Bitmap.createBitmap(
                drawable.intrinsicWidth, drawable.intrinsicHeight,
                Bitmap.Config.ARGB_8888
            )
            val canvas = Canvas(bitmap)
            // The bounds are set to the full canvas so the drawable fills the whole bitmap instead
            // of drawing at its default bounds.
            drawable!!.setBounds(0, 0, canvas!!.width, canvas.height)
            drawable.draw(canvas)
            bitmap
        }
    }

    /**
     * The origin goes first and the destinations follow in the given order, so the request runs
     * from the origin through each stop in turn.
     */
    private fun fetchRoute(origin: Point, destinations: List<Point>, excludeHighways: Boolean) {
        val coordinates = arrayListOf<Point>()

        coordinates.add(origin)

        for (destination in destinations) {
            coordinates.add(destination)
        }

        if (coordinates.isEmpty()) return

        val routeOps = RouteOptions
            .builder()
            .applyDefaultNavigationOptions()
            .coordinatesList(coordinates)

        // Adds "motorway" to the exclusions on the builder before it is built, so the router
        // avoids motorways only when the caller asks.
        if (excludeHighways) routeOps.exclude("motorway")

        // A navigation instance is obtained from the provider on every request; dispose destroys
        // the provider when the view goes away.
        val mapboxNavigation =
            MapboxNavigationProvider.create(NavigationOptions
                .Builder(this.context)
                .accessToken(this.context.getString(R.string.mapbox_access_token))
                .build()
            )

        // The request is asynchronous: callers reply to Dart before the route arrives, and the
        // line appears later from the callback.
        mapboxNavigation!!.requestRoutes(
            routeOps.build(),
            object : RouterCallback {
                // Cancellation is ignored, so no line is drawn and nothing is reported back to
                // Dart.
                override fun onCanceled(
                    routeOptions: RouteOptions,
                    routerOrigin: RouterOrigin
                ) {
                }


                // Only the first route is drawn, using its complete decoded geometry; an empty
                // result draws nothing.
                override fun onRoutesReady(routes: List<DirectionsRoute>, routerOrigin: RouterOrigin) {
                    if (routes.isNotEmpty()) {
                        val geometryPoints = routes[0].completeGeometryToPoints()

                        drawPolyline(geometryPoints)
                    }
                }

                // Failures are ignored in the same way; Dart has already received success by this
                // point.
                override fun onFailure(reasons: List<RouterFailure>, routeOptions: RouteOptions) {

                }
            }
        )
    }

    /**
     * The argument must be a Double in dp; the pixel value is truncated, so 10.5 dp at 420 dpi
     * gives 27.5625, which becomes 27.
     */
    private fun getPaddingPx(methodCallArgs: HashMap<String, Any>, paddingName: String): Int {
        val paddingDp: Double = methodCallArgs[paddingName] as Double
        return DensityHelper.dpToPx(paddingDp, context).toInt()
    }

    /**
     * Frames the driver and every destination and marks each stop. It then asks the router for a
     * road route from the driver through the stops in order.
     */
    private fun showDestinations(methodCall: MethodCall, result: MethodChannel.Result) {
        // Any show call stops camera following, so the next location update does not undo the
        // framing done here.
        cameraFollowing = false

        // Arguments arrive as a map; a missing or wrongly typed entry (destinations, padding,
        // excludeMotorway) throws a cast or null error instead of returning an error to Dart.
        val methodCallArgs: HashMap<String, Any> = methodCall.arguments as HashMap<String, Any>
        val destinations = methodCallArgs["destinations"] as ArrayList<Any>?

        @Suppress("UNUSED_VARIABLE") val destinationAddresses =
            methodCallArgs["destinationAddresses"] as ArrayList<Any>?


        //check location permissions
        if (ActivityCompat.checkSelfPermission(
                context,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED &&
            ActivityCompat.checkSelfPermission(
                context,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            // Either fine or coarse location permission is enough; without both, Dart gets an
            // error and nothing is drawn, though following is already off.
            result.error("PERMISSION_DENIED", "Location permission not granted", null)
            return
        }

        val allPoints = arrayListOf<Point>()
        val geometry = arrayListOf<Point>()
        val geometryOnly = arrayListOf<Point>()

        // The driver's last known location goes first, so the camera fit keeps the driver on
        // screen along with the stops.
        allPoints.add(userLocation)

        for ((index, value) in destinations!!.withIndex()) {
            val destination = value as ArrayList<Double>
            // Each destination is sent as latitude then longitude, so the indices are swapped to
            // build the point.
            geometry.add(Point.fromLngLat(destination[1], destination[0]))

            allPoints.add(geometry[index])
            geometryOnly.add(
                Point.fromLngLat(
                    geometry[index].longitude(),
                    geometry[index].latitude()
                )
            )

            var icon = R.drawable.via_icon
            // The first stop gets the destination icon and every later stop the via icon; with
            // three stops that is one destination marker and two via markers.
            if (index == 0) icon = R.drawable.dest_icon
            addMarker(
                icon,
                geometry[index]
            )
        }

        // The polygon is used only as a shape for the camera to fit; its single ring is the
        // driver's location followed by the stops.
        val polygonal = Polygon.fromLngLats(
            listOf(
                allPoints
            )
        )

        // Fits the shape inside the view less the four paddings, with bearing 0 and pitch 0, so
        // the camera faces north and looks straight down.
        val cameraOptions =
            mapboxMap!!.cameraForGeometry(
                polygonal,
                EdgeInsets(
                    (getPaddingPx(methodCallArgs, "topPadding")).toDouble(),
                    (getPaddingPx(methodCallArgs, "leftPadding")).toDouble(),
                    (getPaddingPx(methodCallArgs, "bottomPadding")).toDouble(),
                    (getPaddingPx(methodCallArgs, "rightPadding")).toDouble()
                ),
                0.0,
                0.0,
            )

        // flyTo animates to the fitted camera rather than jumping.
        mapboxMap.flyTo(cameraOptions)

        val excludeHighways = methodCallArgs["excludeMotorway"] as Boolean

        // The route starts at the stored user location.
        fetchRoute(userLocation, geometryOnly, excludeHighways)

        // Success is sent before the route request finishes.
        result.success(null)

    }

    /**
     * Frames the driver, a pickup and one destination, and draws a route sent from Dart instead of
     * fetching one.
     */
    private fun showDirectionsForFollowOn(methodCall: MethodCall, result: MethodChannel.Result) {
        cameraFollowing = false
        val methodCallArgs: HashMap<String, Any> = methodCall.arguments as HashMap<String, Any>
        // Pickup and destination are read and cast before the permission check, so malformed
        // arguments throw even when permission is missing.
        val pickup = methodCallArgs["pickup"] as ArrayList<Double>
        val pickupPos = Point.fromLngLat(pickup[1], pickup[0])

        val destination = methodCallArgs["destination"] as ArrayList<Double>
        val destinationPos = Point.fromLngLat(destination[1], destination[0])

        //check location permissions
        if (ActivityCompat.checkSelfPermission(
                context,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED &&
            ActivityCompat.checkSelfPermission(
                context,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            result.error("PERMISSION_DENIED", "Location permission not granted", null)
            return
        }

        val allPoints = arrayListOf<Point>()

        allPoints.add(userLocation)
        allPoints.add(pickupPos)
        allPoints.add(destinationPos)

        addMarker(R.drawable.pickup_icon, pickupPos)
        addMarker(R.drawable.dest_icon, destinationPos)

        val polygonal = Polygon.fromLngLats(
            listOf(
                allPoints
            )
        )

        val cameraOptions =
            mapboxMap!!.cameraForGeometry(
                polygonal,
                EdgeInsets(
                    (getPaddingPx(methodCallArgs, "topPadding")).toDouble(),
                    (getPaddingPx(methodCallArgs, "leftPadding")).toDouble(),
                    (getPaddingPx(methodCallArgs, "bottomPadding")).toDouble(),
                    (getPaddingPx(methodCallArgs, "rightPadding")).toDouble()
                ),
                0.0,
                0.0,
            )

        mapboxMap.flyTo(cameraOptions)

        // The route must be present, since parseRoutePoints unwraps it with !!.
        val route = methodCallArgs["route"] as ArrayList<Any>?
        val routePoints = parseRoutePoints(route)
        routePoints.let { drawPolyline(it) }

        result.success(null)
    }

    /**
     * Like showDestinations, but it also frames and marks a pickup, and it draws the route sent by
     * Dart instead of requesting one.
     */
    private fun showDirectionsForTrip(methodCall: MethodCall, result: MethodChannel.Result) {
        cameraFollowing = false

        val methodCallArgs: HashMap<String, Any> = methodCall.arguments as HashMap<String, Any>
        val destinations = methodCallArgs["destinations"] as ArrayList<Any>?

        @Suppress("UNUSED_VARIABLE") val destinationAddresses =
            methodCallArgs["destinationAddresses"] as ArrayList<Any>?



        //check location permissions
        if (ActivityCompat.checkSelfPermission(
                context,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED &&
            ActivityCompat.checkSelfPermission(
                context,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            result.error("PERMISSION_DENIED", "Location permission not granted", null)
            return
        }

        val allPoints = arrayListOf<Point>()

        val pickup = methodCallArgs["pickup"] as ArrayList<Double>
        val pickupPos = Point.fromLngLat(pickup[1], pickup[0])

        addMarker(R.drawable.pickup_icon, pickupPos)

        // The camera fit covers the driver, the pickup and then every destination in order.
        allPoints.add(userLocation)
        allPoints.add(pickupPos)

        val geometry = arrayListOf<Point>()
        val geometryOnly = arrayListOf<Point>()

        for ((index, value) in destinations!!.withIndex()) {

            val destination = value as ArrayList<Double>
            geometry.add(Point.fromLngLat(destination[1], destination[0]))

            allPoints.add(geometry[index])
            geometryOnly.add(geometry[index])
            var icon = R.drawable.via_icon
            if (index == 0) icon = R.drawable.dest_icon
            addMarker(
                icon,
                geometry[index]
            )
        }

        val polygonal = Polygon.fromLngLats(
            listOf(
                allPoints
            )
        )

        // Only bearing is passed here, so pitch is left to the cameraForGeometry default.
        val cameraOptions =
            mapboxMap!!.cameraForGeometry(
                polygonal,
                EdgeInsets(
                    (getPaddingPx(methodCallArgs, "topPadding")).toDouble(),
                    (getPaddingPx(methodCallArgs, "leftPadding")).toDouble(),
                    (getPaddingPx(methodCallArgs, "bottomPadding")).toDouble(),
                    (getPaddingPx(methodCallArgs, "rightPadding")).toDouble()
                ),
                0.0
            )

        mapboxMap.flyTo(cameraOptions)

        Timber.d("Initialising twilio chat service")

        val route = methodCallArgs["route"] as ArrayList<Any>?
        val routePoints = parseRoutePoints(route)

        if (routePoints != null) {
            drawPolyline(routePoints)
        }

        result.success(null)
    }

    /**
     * Frames the driver and the pickup, marks the pickup, and draws the route sent from Dart.
     */
    private fun showDirectionsToPickup(methodCall: MethodCall, result: MethodChannel.Result) {
        cameraFollowing = false

        val methodCallArgs: HashMap<String, Any> = methodCall.arguments as HashMap<String, Any>

        val pickup = methodCallArgs["pickup"] as ArrayList<Double>
        val pickupPos = Point.fromLngLat(pickup[1], pickup[0])

        //check location permissions
        if (ActivityCompat.checkSelfPermission(
                context,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED &&
            ActivityCompat.checkSelfPermission(
                context,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            result.error("PERMISSION_DENIED", "Location permission not granted", null)
            return
        }

        val allPoints = arrayListOf<Point>()

        // The stored location is read once into a local, so a location update arriving mid-call
        // does not change the points used here.
        val geometry = userLocation

        allPoints.add(pickupPos)
        allPoints.add(geometry)

        addMarker(R.drawable.pickup_icon, pickupPos)

        val polygonal = Polygon.fromLngLats(
            listOf(
                allPoints
            )
        )

        val cameraOptions =
            mapboxMap!!.cameraForGeometry(
                polygonal,
                EdgeInsets(
                    (getPaddingPx(methodCallArgs, "topPadding")).toDouble(),
                    (getPaddingPx(methodCallArgs, "leftPadding")).toDouble(),
                    (getPaddingPx(methodCallArgs, "bottomPadding")).toDouble(),
                    (getPaddingPx(methodCallArgs, "rightPadding")).toDouble()
                ),
                0.0,
                0.0
            )

        mapboxMap.flyTo(cameraOptions)

        val route = methodCallArgs["route"] as ArrayList<Any>?
        val routePoints = parseRoutePoints(route)
        routePoints.let { drawPolyline(it) }

        result.success(null)
    }

    /**
     * Same framing as showDirectionsToPickup, but the route from the driver to the pickup is
     * requested from the router instead of taken from the arguments.
     */
    private fun showPickup(methodCall: MethodCall, result: MethodChannel.Result) {
        cameraFollowing = false
        val methodCallArgs: HashMap<String, Any> = methodCall.arguments as HashMap<String, Any>

        val pickup = methodCallArgs["pickup"] as ArrayList<Double>
        val pickupPos = Point.fromLngLat(pickup[1], pickup[0])

        //check location permissions
        if (ActivityCompat.checkSelfPermission(
                context,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED &&
            ActivityCompat.checkSelfPermission(
                context,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            result.error("PERMISSION_DENIED", "Location permission not granted", null)
            return
        }

        val allPoints = arrayListOf<Point>()

        val geometry = userLocation

        allPoints.add(pickupPos)
        allPoints.add(geometry)

        addMarker(R.drawable.pickup_icon, pickupPos)

        val polygonal = Polygon.fromLngLats(
            listOf(
                allPoints
            )
        )

        val cameraOptions =
            mapboxMap!!.cameraForGeometry(
                polygonal,
                EdgeInsets(
                    (getPaddingPx(methodCallArgs, "topPadding")).toDouble(),
                    (getPaddingPx(methodCallArgs, "leftPadding")).toDouble(),
                    (getPaddingPx(methodCallArgs, "bottomPadding")).toDouble(),
                    (getPaddingPx(methodCallArgs, "rightPadding")).toDouble()
                ),
                0.0,
                0.0
            )

        mapboxMap.flyTo(cameraOptions)

        val destinationsPoints = arrayListOf<Point>()
        destinationsPoints.add(
            Point.fromLngLat(
                pickupPos.longitude(),
                pickupPos.latitude()
            )
        )

        // excludeMotorway must be present and Boolean; it decides whether the routed path avoids
        // motorways.
        val excludeHighways = methodCallArgs["excludeMotorway"] as Boolean
        fetchRoute(
            Point.fromLngLat(
                geometry.longitude(),
                geometry.latitude()
            ), destinationsPoints, excludeHighways
        )

        result.success(null)
    }

    /**
     * Shows only the destination at index target, framed with the driver, and requests a route to
     * it without excluding motorways.
     */
    private fun showTarget(methodCall: MethodCall, result: MethodChannel.Result) {
        cameraFollowing = false
        val methodCallArgs: HashMap<String, Any> = methodCall.arguments as HashMap<String, Any>
        val destinations = methodCallArgs["destinations"] as ArrayList<Any>?

        @Suppress("UNUSED_VARIABLE") val destinationAddresses =
            methodCallArgs["destinationAddresses"] as ArrayList<Any>?
        //check location permissions
        if (ActivityCompat.checkSelfPermission(
                context,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED &&
            ActivityCompat.checkSelfPermission(
                context,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            result.error("PERMISSION_DENIED", "Location permission not granted", null)
            return
        }

        val allPoints = arrayListOf<Point>()
        val geometry = arrayListOf<Point>()
        val geometryOnly = arrayListOf<Point>()
        val location = userLocation

        allPoints.add(location)

        // If target is not below the list size, no marker is added, only the driver is framed, and
        // the route request carries just the origin.
        val target = methodCallArgs["target"] as Int
        if (destinations!!.size > target) {
            val destination: ArrayList<Double> = destinations[target] as ArrayList<Double>
            geometry.add(Point.fromLngLat(destination[1], destination[0]))

            allPoints.add(geometry[geometry.size - 1])
            geometryOnly.add(geometry[0])

            var icon = R.drawable.via_icon
            // Index 0 uses the destination icon and any other index the via icon, matching how
            // showDestinations marks the same stop.
            if (target == 0) icon = R.drawable.dest_icon

            addMarker(
                icon,
                geometry[0]
            )
        }

        val polygonal = Polygon.fromLngLats(
            listOf(
                allPoints
            )
        )

        val cameraOptions =
            mapboxMap!!.cameraForGeometry(
                polygonal,
                EdgeInsets(
                    (getPaddingPx(methodCallArgs, "topPadding")).toDouble(),
                    (getPaddingPx(methodCallArgs, "leftPadding")).toDouble(),
                    (getPaddingPx(methodCallArgs, "bottomPadding")).toDouble(),
                    (getPaddingPx(methodCallArgs, "rightPadding")).toDouble()
                ),
                0.0,
                0.0,
            )

        mapboxMap.flyTo(cameraOptions)
        fetchRoute(
            Point.fromLngLat(
                location.longitude(),
                location.latitude()
            ), geometryOnly, false
        )

        result.success(null)
    }

    /**
     * Only the zoom is set, so the centre, bearing and pitch stay as they are. The argument must
     * be an Int; a Double zoom throws on the cast.
     */
    private fun setZoom(methodCall: MethodCall, result: MethodChannel.Result) {
        val methodCallArgs: HashMap<String, Any> = methodCall.arguments as HashMap<String, Any>

        val cameraOptions = CameraOptions.Builder()
            .zoom((methodCallArgs["zoom"] as Int).toDouble())
            .build()

        val mapboxMap = mapView.getMapboxMap()
        mapboxMap.setCamera(cameraOptions)
        result.success(null)
    }


    /**
     * Plants a debug log tree only if none exists, so repeated view creation does not add
     * duplicate trees. Timber.tag applies to the next log call only.
     */
    override fun getView(): View {
        if (Timber.treeCount == 0) Timber.plant(Timber.DebugTree())
        Timber.tag("CMR")
        return mapView
    }

    fun getPointAnnotationManager(): PointAnnotationManager? {
        return pointAnnotationManager
    }

    /**
     * The handler is detached first so no Dart call reaches a destroyed map, then the map view and
     * the navigation provider are torn down.
     */
    override fun dispose() {
        methodChannel.setMethodCallHandler(null)
        mapView.onDestroy()
        MapboxNavigationProvider.destroy()
    }

    /**
     * Each recognised method name is sent to its handler, which replies itself; unknown names get
     * notImplemented.
     */
    override fun onMethodCall(methodCall: MethodCall, result: MethodChannel.Result) {
        when (methodCall.method) {
            "mapView#clear" -> {
                resetAnnotationManagers(methodCall, result)
            }

            "mapView#showDestinations" -> {
                showDestinations(methodCall, result)
            }

            "mapView#showDirectionsForTrip" -> {
                showDirectionsForTrip(methodCall, result)
            }

            "mapView#showDirectionsForFollowOn" -> {
                showDirectionsForFollowOn(methodCall, result)
            }

            "mapView#showDirectionsToPickup" -> {
                showDirectionsToPickup(methodCall, result)
            }

            "mapView#showPickup" -> {
                showPickup(methodCall, result)
            }

            "mapView#showTarget" -> {
                showTarget(methodCall, result)
            }

            "mapView#zoom" -> {
                setZoom(methodCall, result)
            }

            "mapView#recenterMap" -> {
                // Recentering turns following back on, so later location updates keep the camera
                // on the driver.
                cameraFollowing = true

                if (userLocation == null) {
                   result.success(null)
                   return
                }

                // Jumps straight to the last known location at zoom 16, the same zoom that
                // following uses.
                val cameraOptions = CameraOptions.Builder()
                    .center(userLocation)
                    .zoom(16.0)
                    .build()

                mapView.getMapboxMap().setCamera(cameraOptions)
                result.success(null)
            }

            "mapView#enterDarkMode" -> {
                // Swapping the style URI switches between dark and light maps; the reply is sent
                // without waiting for the style to load.
                mapView.getMapboxMap().loadStyleUri("mapbox://styles/mapbox/dark-v10")
                result.success(null)
            }

            "mapView#enterLightMode" -> {
                mapView.getMapboxMap().loadStyleUri("mapbox://styles/mapbox/streets-v11")
                result.success(null)
            }
            else -> result.notImplemented()

        }
    }

    /**
     * Called on every indicator update; the show* handlers and recenterMap read the stored point.
     */
    fun setUserLocation(userLocation: Point?) {
        this.userLocation = userLocation
    }
}
