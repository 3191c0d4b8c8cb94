// Stand-in for Mapbox Maps 10's location component plugin (not served): once enabled, with location
// permission, the indicator follows the device's location updates and tells its listeners.
package com.mapbox.maps.plugin.locationcomponent

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Looper
import com.mapbox.geojson.Point
import com.mapbox.maps.MapView

val MapView.location: LocationComponentPlugin
    get() = locationPlugin

fun interface OnIndicatorPositionChangedListener {
    fun onIndicatorPositionChanged(point: Point)
}

class LocationComponentSettings {
    var enabled = false
    var pulsingEnabled = false
}

class LocationComponentPlugin internal constructor(private val context: Context) : LocationListener {
    val settings = LocationComponentSettings()
    private val listeners = mutableListOf<OnIndicatorPositionChangedListener>()
    private var listening = false

    fun updateSettings(block: LocationComponentSettings.() -> Unit) {
        settings.block()
        // Updates come from the GPS provider alone, and setting enabled back to false stops
        // nothing. The Mapbox component draws a puck from its own location provider and stops when
        // disabled.
        if (settings.enabled && !listening && (granted(Manifest.permission.ACCESS_FINE_LOCATION)
                    || granted(Manifest.permission.ACCESS_COARSE_LOCATION))) {
            (context.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
                .requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000L, 0f, this, Looper.getMainLooper())
            listening = true
        }
    }

    fun addOnIndicatorPositionChangedListener(listener: OnIndicatorPositionChangedListener) {
        listeners.add(listener)
    }

    override fun onLocationChanged(location: Location) {
        val point = Point.fromLngLat(location.longitude, location.latitude)
        listeners.forEach { it.onIndicatorPositionChanged(point) }
    }

    internal fun cleanUp() {
        listeners.clear()
        (context.getSystemService(Context.LOCATION_SERVICE) as LocationManager).removeUpdates(this)
        listening = false
    }

    private fun granted(permission: String) =
        context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED
}
