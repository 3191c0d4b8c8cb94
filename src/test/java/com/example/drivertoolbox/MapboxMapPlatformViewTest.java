/*
 * Drives a Flutter platform view that wraps a Mapbox map under Robolectric: each test sends
 * method-channel calls the way Dart would, then checks the map's camera state and its two
 * annotation managers, markers at index 0 and polylines at index 1. setUp grants fine location,
 * registers the view factory, creates view 7, lays it out at 1000x2000 and feeds a first GPS fix
 * at 51.5, -0.1, so each test starts from a known user position. Routes the view fetches itself
 * appear only after the main looper idles, which is why some tests assert an empty line list
 * before idling. Location fixes go through the shadow LocationManager via locate, and touch drags
 * through drag.
 */
package com.example.drivertoolbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.mapbox.geojson.Point;
import com.mapbox.maps.CameraOptions;
import com.mapbox.maps.EdgeInsets;
import com.mapbox.maps.MapView;
import com.mapbox.maps.ScreenCoordinate;
import com.mapbox.maps.plugin.annotation.AnnotationManager;
import com.mapbox.maps.plugin.annotation.AnnotationsKt;
import com.mapbox.maps.plugin.annotation.generated.PointAnnotationOptions;
import com.mapbox.maps.plugin.annotation.generated.PolylineAnnotationOptions;
import com.mapbox.maps.plugin.gestures.GesturesKt;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.platform.PlatformView;

@RunWith(RobolectricTestRunner.class)
public class MapboxMapPlatformViewTest {

    /**
     * Expected ARGB pixel colours for the pickup, destination and via marker icons; assertMarkers
     * compares each one with pixel (16, 16) of the matching icon bitmap.
     */
    private static final int PICKUP = 0xff2e7d32, DEST = 0xffc62828, VIA = 0xffef8f00;

    private Application app;
    private FlutterEngine engine;
    private MapView map;
    private PlatformView view;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        engine = new FlutterEngine(app);
        MapboxRegistrar.register(engine);
        // View id 7 puts this view on channel "mapbox_map_7", which the two-argument call helper
        // targets by default.
        view = engine.getPlatformViewsController().getRegistry().createView(app, "mapbox_map", 7, null);
        map = (MapView) view.getView();
        // The map needs a size for camera fitting and gestures;
        // cameraFollowsTheUserUntilADragAndAgainAfterRecenter later expects the gesture focal
        // point at its centre, (500, 1000).
        map.layout(0, 0, 1000, 2000);
        locate(51.5, -0.1);
    }

    @Test
    public void showDestinationsMarksFramesAndRoutesTheTrip() {
        // args also adds padding 10, 20, 30 and 40, which is why the camera padding below is
        // EdgeInsets(10, 20, 30, 40) in top, left, bottom, right order.
        Map<String, Object> args = args("destinations", points(51.6, -0.2, 51.7, -0.3), "excludeMotorway", false);
        assertEquals("success:null", call("mapView#showDestinations", args));

        // With no pickup given, the first destination gets the DEST colour and every later one the
        // VIA colour, in list order.
        assertMarkers(new int[]{DEST, VIA}, Point.fromLngLat(-0.2, 51.6), Point.fromLngLat(-0.3, 51.7));
        CameraOptions camera = map.getMapboxMap().getCameraState();
        assertEquals(new EdgeInsets(10.0, 20.0, 30.0, 40.0), camera.getPadding());
        // The camera is centred on the first destination, and the view derives a zoom of about
        // 11.69, checked to within 0.01.
        assertEquals(-0.2, camera.getCenter().longitude(), 1e-9);
        assertEquals(11.69, camera.getZoom(), 0.01);
        // The route is requested asynchronously, so no line exists until the looper runs.
        assertTrue(lines().isEmpty());

        shadowOf(Looper.getMainLooper()).idle();
        PolylineAnnotationOptions line = lines().get(0);
        // The fetched route begins at the user's current fix and then passes through the
        // destinations in their given order.
        assertEquals(Arrays.asList(Point.fromLngLat(-0.1, 51.5), Point.fromLngLat(-0.2, 51.6), Point.fromLngLat(-0.3, 51.7)), line.getPoints());
        assertEquals("#0000ff", line.getLineColor());
        assertEquals(5.0, line.getLineWidth(), 0);

        // Once destinations are shown, the camera stops following: a fix far away at 40, 10 leaves
        // the centre on the destination's longitude, -0.2.
        locate(40.0, 10.0);
        assertEquals(-0.2, map.getMapboxMap().getCameraState().getCenter().longitude(), 1e-9);
    }

    @Test
    public void everyMethodDrawsWhatItIsGiven() {
        // Here the route is passed in by the caller, so the line is drawn straight away with no
        // idling.
        List<Object> route = points(51.5, -0.1, 51.55, -0.15);
        assertEquals("success:null", call("mapView#showDirectionsForTrip",
                args("pickup", pair(51.55, -0.15), "destinations", points(51.6, -0.2, 51.7, -0.3), "route", route)));
        assertMarkers(new int[]{PICKUP, DEST, VIA}, Point.fromLngLat(-0.15, 51.55), Point.fromLngLat(-0.2, 51.6), Point.fromLngLat(-0.3, 51.7));
        assertEquals(Arrays.asList(Point.fromLngLat(-0.1, 51.5), Point.fromLngLat(-0.15, 51.55)), lines().get(0).getPoints());

        assertEquals("success:null", call("mapView#clear", null));
        assertTrue(markers().isEmpty() && lines().isEmpty());
        // clear empties both managers but keeps them, so index 0 and index 1 still address markers
        // and lines for the calls that follow.
        assertEquals(2, AnnotationsKt.getAnnotations(map).getAnnotationManagers().size());

        assertEquals("success:null", call("mapView#showDirectionsForFollowOn",
                args("pickup", pair(51.55, -0.15), "destination", pair(51.6, -0.2), "route", route)));
        assertMarkers(new int[]{PICKUP, DEST}, Point.fromLngLat(-0.15, 51.55), Point.fromLngLat(-0.2, 51.6));
        // Follow-on takes a single destination instead of a list, hence only a pickup marker and a
        // destination marker.
        assertEquals(1, lines().size());

        call("mapView#clear", null);
        assertEquals("success:null", call("mapView#showDirectionsToPickup", args("pickup", pair(51.55, -0.15), "route", route)));
        assertMarkers(new int[]{PICKUP}, Point.fromLngLat(-0.15, 51.55));
        assertEquals(1, lines().size());

        call("mapView#clear", null);
        // showPickup fetches its own route from the user's fix to the pickup, so the line only
        // appears after idling.
        assertEquals("success:null", call("mapView#showPickup", args("pickup", pair(51.55, -0.15), "excludeMotorway", true)));
        assertMarkers(new int[]{PICKUP}, Point.fromLngLat(-0.15, 51.55));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(Point.fromLngLat(-0.1, 51.5), Point.fromLngLat(-0.15, 51.55)), lines().get(0).getPoints());

        call("mapView#clear", null);
        // "target" is an index into destinations; 1 selects the second point, which is drawn alone
        // in the VIA colour and routed from the user's fix.
        Map<String, Object> target = args("destinations", points(51.6, -0.2, 51.7, -0.3), "target", 1);
        assertEquals("success:null", call("mapView#showTarget", target));
        assertMarkers(new int[]{VIA}, Point.fromLngLat(-0.3, 51.7));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(Point.fromLngLat(-0.1, 51.5), Point.fromLngLat(-0.3, 51.7)), lines().get(0).getPoints());

        // a target past the list frames the user alone; the router refuses a one-point route
        call("mapView#clear", null);
        // Index 2 lies past the two-element list.
        target.put("target", 2);
        assertEquals("success:null", call("mapView#showTarget", target));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(markers().isEmpty() && lines().isEmpty());

        // An integer zoom of 12 comes back from the camera as 12.0.
        assertEquals("success:null", call("mapView#zoom", args("zoom", 12)));
        assertEquals(12.0, map.getMapboxMap().getCameraState().getZoom(), 0);
        assertEquals("success:null", call("mapView#enterDarkMode", null));
        assertEquals("mapbox://styles/mapbox/dark-v10", map.getMapboxMap().getStyle().getStyleURI());
        assertEquals("success:null", call("mapView#enterLightMode", null));
        assertEquals("mapbox://styles/mapbox/streets-v11", map.getMapboxMap().getStyle().getStyleURI());
        // Method names the view does not handle are answered with notImplemented rather than an
        // error.
        assertEquals("notImplemented", call("mapView#rotate", null));
    }

    @Test
    public void withoutLocationPermissionNothingIsShownNorFollowed() {
        // Permission is denied before view 8 is created, so this view never follows the user: the
        // fix at 40, 10 leaves its centre at longitude 0.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MapView denied = (MapView) engine.getPlatformViewsController().getRegistry().createView(app, "mapbox_map", 8, null).getView();
        locate(40.0, 10.0);
        assertEquals(0.0, denied.getMapboxMap().getCameraState().getCenter().longitude(), 0);

        // Pointing map at view 8 makes markers() and lines() below read that view's managers.
        map = denied;
        Map<String, Object> destinations = args("destinations", points(51.6, -0.2), "excludeMotorway", false);
        for (String method : new String[]{"showDestinations", "showDirectionsForTrip", "showTarget"}) {
            // One argument map carries the keys that each of the three methods reads, including
            // "target" for showTarget.
            destinations.put("target", 0);
            assertEquals("error:PERMISSION_DENIED", call(8, "mapView#" + method, destinations));
        }
        Map<String, Object> pickup = args("pickup", pair(51.55, -0.15), "destination", pair(51.6, -0.2));
        for (String method : new String[]{"showDirectionsForFollowOn", "showDirectionsToPickup", "showPickup"}) {
            assertEquals("error:PERMISSION_DENIED", call(8, "mapView#" + method, pickup));
        }
        // Idling lets any pending route work finish; nothing is drawn and the padding stays at
        // zero because every call was refused.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(markers().isEmpty() && lines().isEmpty());
        assertEquals(new EdgeInsets(0.0, 0.0, 0.0, 0.0), denied.getMapboxMap().getCameraState().getPadding());
    }

    @Test
    public void cameraFollowsTheUserUntilADragAndAgainAfterRecenter() {
        CameraOptions camera = map.getMapboxMap().getCameraState();
        assertEquals(Point.fromLngLat(-0.1, 51.5), camera.getCenter());
        assertEquals(16.0, camera.getZoom(), 0);
        // At startup the camera follows the first fix at zoom 16, with the gesture focal point at
        // the view's centre.
        assertEquals(new ScreenCoordinate(500.0, 1000.0), GesturesKt.getGestures(map).getFocalPoint());

        // Dragging 150 px to the right pans the map so its centre moves west, to a longitude below
        // -0.1.
        drag(100f, 200f, 250f, 200f);
        Point dragged = map.getMapboxMap().getCameraState().getCenter();
        assertTrue(dragged.longitude() < -0.1);
        locate(51.6, -0.2);
        // After a drag, new fixes no longer move the camera.
        assertEquals(dragged, map.getMapboxMap().getCameraState().getCenter());

        // recenterMap jumps to the latest fix at 51.6, -0.2 and resumes following, as the next fix
        // at 51.7, -0.3 shows.
        assertEquals("success:null", call("mapView#recenterMap", null));
        assertEquals(Point.fromLngLat(-0.2, 51.6), map.getMapboxMap().getCameraState().getCenter());
        locate(51.7, -0.3);
        assertEquals(Point.fromLngLat(-0.3, 51.7), map.getMapboxMap().getCameraState().getCenter());
    }

    @Test
    public void disposeReleasesTheChannelTheLocationAndPendingRoutes() {
        // showPickup leaves a route request pending when the view is disposed.
        call("mapView#showPickup", args("pickup", pair(51.55, -0.15), "excludeMotorway", true));
        view.dispose();
        shadowOf(Looper.getMainLooper()).idle();
        // After dispose and idling, the pending route never reaches the map.
        assertTrue(lines().isEmpty());
        // The channel handler is gone after dispose, so the call gets notImplemented, and no GPS
        // location requests remain registered.
        assertEquals("notImplemented", call("mapView#recenterMap", null));
        assertTrue(shadowOf((LocationManager) app.getSystemService(LocationManager.class)).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
    }

    /**
     * Moves the main looper on one second before stamping the fix with the current wall and
     * elapsed-realtime clocks, then idles so the view's listeners run before the caller asserts.
     */
    private void locate(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app.getSystemService(LocationManager.class)).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Sends DOWN, four evenly spaced MOVE events 100 ms apart, then UP at 500 ms; for x from 100
     * to 250 the moves fall at 137.5, 175, 212.5 and 250.
     */
    private void drag(float fromX, float fromY, float toX, float toY) {
        long down = SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        for (int step = 1; step <= 4; step++) {
            map.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 100, MotionEvent.ACTION_MOVE,
                    fromX + (toX - fromX) * step / 4, fromY + (toY - fromY) * step / 4, 0));
        }
        map.dispatchTouchEvent(MotionEvent.obtain(down, down + 500, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    private String call(String method, Object arguments) {
        return call(7, method, arguments);
    }

    /** Plays the Dart side: the reply, or "none" when the method never replies. */
    private String call(int id, String method, Object arguments) {
        // The reply is read as soon as callFromDart returns, so only a result given synchronously
        // is recorded; otherwise "none" is returned.
        String[] reply = {"none"};
        engine.getDartExecutor().callFromDart("mapbox_map_" + id, method, arguments, new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                reply[0] = "success:" + result;
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                reply[0] = "error:" + errorCode;
            }

            @Override
            public void notImplemented() {
                reply[0] = "notImplemented";
            }
        });
        return reply[0];
    }

    /**
     * Checks count first, then each marker's point and icon colour by position, so markers must
     * appear in the order the points are listed.
     */
    private void assertMarkers(int[] colours, Point... points) {
        List<PointAnnotationOptions> markers = markers();
        assertEquals(points.length, markers.size());
        for (int i = 0; i < points.length; i++) {
            assertEquals(points[i], markers.get(i).getPoint());
            assertEquals(colours[i], markers.get(i).getIconImageBitmap().getPixel(16, 16));
        }
    }

    @SuppressWarnings("unchecked")
    private List<PointAnnotationOptions> markers() {
        // Index 0 holds the point annotations, hence the unchecked cast to PointAnnotationOptions.
        return (List<PointAnnotationOptions>) manager(0).getAnnotations();
    }

    @SuppressWarnings("unchecked")
    private List<PolylineAnnotationOptions> lines() {
        // Index 1 holds the polylines.
        return (List<PolylineAnnotationOptions>) manager(1).getAnnotations();
    }

    private AnnotationManager<?> manager(int index) {
        return AnnotationsKt.getAnnotations(map).getAnnotationManagers().get(index);
    }

    /**
     * Padding is put first so that callers can override it; arguments are read as key-value pairs,
     * and an odd count would fail on the missing value.
     */
    private static HashMap<String, Object> args(Object... keysAndValues) {
        HashMap<String, Object> args = new HashMap<>();
        args.put("topPadding", 10.0);
        args.put("leftPadding", 20.0);
        args.put("bottomPadding", 30.0);
        args.put("rightPadding", 40.0);
        for (int i = 0; i < keysAndValues.length; i += 2) {
            args.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return args;
    }

    /**
     * Order is latitude then longitude, the reverse of Point.fromLngLat, and the list is mutable.
     */
    private static ArrayList<Double> pair(double latitude, double longitude) {
        return new ArrayList<>(Arrays.asList(latitude, longitude));
    }

    /**
     * Pairs up a flat argument list: points(51.6, -0.2, 51.7, -0.3) gives [[51.6, -0.2], [51.7,
     * -0.3]].
     */
    private static ArrayList<Object> points(double... latLngs) {
        ArrayList<Object> points = new ArrayList<>();
        for (int i = 0; i < latLngs.length; i += 2) {
            points.add(pair(latLngs[i], latLngs[i + 1]));
        }
        return points;
    }
}
