// Stand-in for Mapbox Maps 10's gestures plugin (not served): the served gesture detectors read the
// map view's touches; a drag pans the camera unless a move listener takes it over.
package com.mapbox.maps.plugin.gestures

import android.content.Context
import android.view.MotionEvent
import com.mapbox.android.gestures.AndroidGesturesManager
import com.mapbox.android.gestures.MoveGestureDetector
import com.mapbox.android.gestures.StandardGestureDetector
import com.mapbox.maps.MapView
import com.mapbox.maps.MapboxMap
import com.mapbox.maps.ScreenCoordinate

val MapView.gestures: GesturesPlugin
    get() = gesturesPlugin

fun interface OnFlingListener {
    fun onFling()
}

interface OnMoveListener {
    fun onMoveBegin(detector: MoveGestureDetector)
    fun onMove(detector: MoveGestureDetector): Boolean
    fun onMoveEnd(detector: MoveGestureDetector)
}

class GesturesPlugin internal constructor(context: Context, private val mapboxMap: MapboxMap) {
    /** The point that pinch-zoom and rotation pivot on; null for the view's centre. */
    var focalPoint: ScreenCoordinate? = null
    private val flingListeners = mutableListOf<OnFlingListener>()
    private val moveListeners = mutableListOf<OnMoveListener>()
    private val gesturesManager = AndroidGesturesManager(context)

    /**
     * Only drags and flings are handled here, so pinch, rotation and double tap change nothing and
     * focalPoint is never read; in Mapbox these gestures zoom and rotate the camera.
     */
    init {
        gesturesManager.setMoveGestureListener(object : MoveGestureDetector.OnMoveGestureListener {
            override fun onMoveBegin(detector: MoveGestureDetector): Boolean {
                moveListeners.forEach { it.onMoveBegin(detector) }
                return true
            }

            override fun onMove(detector: MoveGestureDetector, distanceX: Float, distanceY: Float): Boolean {
                if (!moveListeners.map { it.onMove(detector) }.contains(true)) {
                    mapboxMap.pan(distanceX, distanceY)
                }
                return true
            }

            override fun onMoveEnd(detector: MoveGestureDetector, velocityX: Float, velocityY: Float) {
                moveListeners.forEach { it.onMoveEnd(detector) }
            }
        })
        gesturesManager.setStandardGestureListener(object : StandardGestureDetector.SimpleStandardOnGestureListener() {
            override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
                // Here a fling only tells the listeners and the camera stays put; in Mapbox the
                // camera coasts on.
                flingListeners.forEach { it.onFling() }
                return true
            }
        })
    }

    fun addOnFlingListener(onFlingListener: OnFlingListener) {
        flingListeners.add(onFlingListener)
    }

    fun addOnMoveListener(onMoveListener: OnMoveListener) {
        moveListeners.add(onMoveListener)
    }

    internal fun onTouchEvent(event: MotionEvent) = gesturesManager.onTouchEvent(event)

    internal fun cleanUp() {
        flingListeners.clear()
        moveListeners.clear()
    }
}
