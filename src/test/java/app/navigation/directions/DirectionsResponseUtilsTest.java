/*
 * Tests parseDirectionsResponse, which parses a directions JSON body on the IO dispatcher into a
 * list of routes or an error wrapped in Expected, and hands the metadata text to a callback.
 */
package app.navigation.directions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.mapbox.api.directions.v5.models.DirectionsRoute;
import com.mapbox.api.directions.v5.models.RouteOptions;
import com.mapbox.bindgen.Expected;
import com.mapbox.geojson.Point;

import org.json.JSONException;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.Dispatchers;

public class DirectionsResponseUtilsTest {

    /**
     * Two coordinates are enough for valid options; the test checks that this same instance is
     * attached to each route.
     */
    private final RouteOptions options = RouteOptions.builder()
            .coordinatesList(Arrays.asList(Point.fromLngLat(-0.1, 51.5), Point.fromLngLat(-0.2, 51.6))).build();
    /**
     * Collects every metadata string that the parser passes to the callback.
     */
    private final List<String> metadata = new ArrayList<>();

    @Test
    public void routesComeWithTheirOptionsAndTheMetadataIsHandedOn() throws Exception {
        Expected<Throwable, List<DirectionsRoute>> result = parse("{\"uuid\": \"req-1\", \"metadata\": {\"map\": \"osm\"},"
                + " \"routes\": [{\"geometry\": \"a\"}, {\"geometry\": \"b\"}]}");

        List<DirectionsRoute> routes = result.getValue();
        assertEquals(2, routes.size());
        assertEquals("b", routes.get(1).geometry());
        // assertSame: the routes refer to the options object itself rather than to a copy.
        assertSame(options, routes.get(0).routeOptions());
        // Each route's requestUuid is taken from the response's top-level uuid field.
        assertEquals("req-1", routes.get(0).requestUuid());
        // A metadata object is passed on as JSON text re-serialized without spaces.
        assertEquals(Arrays.asList("{\"map\":\"osm\"}"), metadata);
    }

    @Test
    public void missingEmptyOrMalformedRoutesGiveTheError() throws Exception {
        // Without a routes key the parser still hands on the metadata, a plain string here, before
        // failing with IllegalStateException.
        assertTrue(parse("{\"metadata\": \"m\"}").getError() instanceof IllegalStateException);
        assertEquals(Arrays.asList("m"), metadata);
        // An empty routes array also fails with IllegalStateException, whereas a null routes value
        // or truncated JSON fails with JSONException.
        assertTrue(parse("{\"routes\": []}").getError() instanceof IllegalStateException);
        assertTrue(parse("{\"routes\": null}").getError() instanceof JSONException);
        assertTrue(parse("{\"routes\": [").getError() instanceof JSONException);
    }

    private Expected<Throwable, List<DirectionsRoute>> parse(String json) throws InterruptedException {
        // runBlocking lets plain Java drive the suspend function by passing it the continuation;
        // the metadata callback has to return Unit.
        return BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, continuation) ->
                DirectionsResponseUtilsKt.parseDirectionsResponse(Dispatchers.getIO(), json, options, data -> {
                    metadata.add(data);
                    return Unit.INSTANCE;
                }, continuation));
    }
}
