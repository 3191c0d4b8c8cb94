// Stand-in for Mapbox Maps 10's annotation plugin (not served): the map's annotations are those of
// its managers; removing a manager removes every annotation it created.
package com.mapbox.maps.plugin.annotation

import com.mapbox.maps.MapView

val MapView.annotations: AnnotationPlugin
    get() = annotationPlugin

class AnnotationPlugin internal constructor() {
    private val managers = mutableListOf<AnnotationManager<*>>()

    val annotationManagers: List<AnnotationManager<*>>
        get() = managers

    internal fun <M : AnnotationManager<*>> add(manager: M): M = manager.also { managers.add(it) }

    fun removeAnnotationManager(annotationManager: AnnotationManager<*>) {
        managers.remove(annotationManager)
    }
}

open class AnnotationManager<O> internal constructor() {
    private val created = mutableListOf<O>()

    val annotations: List<O>
        get() = created

    fun create(option: O) {
        created.add(option)
    }
}
