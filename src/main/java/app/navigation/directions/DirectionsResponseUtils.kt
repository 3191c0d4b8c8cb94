/*
 * Parses a raw directions JSON string on the given dispatcher into route objects, returned in an
 * Expected that holds either the routes or the error. Any metadata string goes to the callback
 * before routes are parsed, so the callback runs even when route parsing later fails.
 */
package app.navigation.directions

import com.mapbox.api.directions.v5.models.DirectionsResponse
import com.mapbox.api.directions.v5.models.DirectionsRoute
import com.mapbox.api.directions.v5.models.RouteOptions
import com.mapbox.bindgen.Expected
import com.mapbox.bindgen.ExpectedFactory
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import org.json.JSONException
import org.json.JSONObject

suspend fun parseDirectionsResponse(
    ioDispatcher: CoroutineDispatcher,
    jsonString: String,
    routeOptions: RouteOptions,
    onMetadata: (String) -> Unit
): Expected<Throwable, List<DirectionsRoute>> {
    return withContext(ioDispatcher) {
        try {
            val jsonObject = JSONObject(jsonString)
            // The uuid is passed to fromJson along with routeOptions, and is null when the
            // response has no uuid field.
            val uuid = if (jsonObject.has("uuid")) jsonObject.getString("uuid") else null

            if (jsonObject.has("metadata")) {
                onMetadata(jsonObject.getString("metadata"))
            }

            if (jsonObject.has("routes")) {
                val routes = DirectionsResponse.fromJson(jsonString, routeOptions, uuid).routes()
                if (routes.isEmpty()) {
                    throw IllegalStateException("route response should contain at least one route")
                } else {
                    ExpectedFactory.createValue(routes)
                }
            } else {
                throw IllegalStateException("route response should contain \"routes\" array")
            }
        } catch (ex: Exception) {
            // Only JSON, state and null-pointer failures become an error value, including the two
            // IllegalStateExceptions thrown above; any other exception goes to the caller.
            when (ex) {
                is JSONException,
                is IllegalStateException,
                is NullPointerException -> {
                    ExpectedFactory.createError(
                        ex
                    )
                }

                else -> throw ex
            }
        }
    }
}
