// Stand-in for Mapbox Navigation 2's route options defaults (not served): routes here are always
// polyline6, so there is nothing to set.
package com.mapbox.navigation.base.extensions

import com.mapbox.api.directions.v5.models.RouteOptions

fun RouteOptions.Builder.applyDefaultNavigationOptions(): RouteOptions.Builder = this
