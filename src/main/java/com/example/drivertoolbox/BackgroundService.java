/*
 * Foreground Android service that, once started with an email, password and server path, shows a
 * persistent notification, tracks the device location and polls the server every five seconds.
 * Fixes from the fused client and the GPS provider both overwrite the shared lastLocation, which
 * the next poll appends to the URL. When a method channel is attached, each poll first asks Dart
 * on the main thread for the active booking id, then sends the request with or without it. A
 * response announcing a new job, a follow-on job awaiting an offer decision, or a
 * no_active_session error brings MainActivity to the front, and every successful body is forwarded
 * to Dart. Start and stop arrive as intent actions in onStartCommand, which also creates the
 * Volley queue that polling needs.
 */
package com.example.drivertoolbox;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.cabmyride.drivertoolbox.R;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;

import io.flutter.plugin.common.MethodChannel;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class BackgroundService extends Service implements LocationListener, GoogleApiClient.OnConnectionFailedListener, GoogleApiClient.ConnectionCallbacks {
    private RequestQueue requestQueue;

    private final IBinder binder = new LocalBinder();

    private Timer pollTimer;

    private MethodChannel methodChannel;

    private Location lastLocation;
    private FusedLocationProviderClient fusedLocationClient;
    private LocationCallback locationCallback;


    /**
     * Creates a channel with no importance, so the notification makes no sound or peek, and
     * returns the id unchanged for the builder.
     */
    private String createChannel(String id, String channelName) {
        NotificationChannel chan = new NotificationChannel(id, channelName, NotificationManager.IMPORTANCE_NONE);
        chan.setLightColor(Color.MAGENTA);
        chan.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        NotificationManager service = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        service.createNotificationChannel(chan);

        return id;
    }

    private void requestUpdates(String url) {
        // Log the path only; the query carries the credentials
        Log.d("DTB", url.split("\\?", 2)[0]);

        // Runs on the Volley response thread after a successful POST; parsing only decides whether
        // to open the app, and the raw body is always forwarded afterwards.
        StringRequest updateRequest = new StringRequest(Request.Method.POST, url, response -> {
            // VALIDATE UPDATES
            try {
                JSONObject updateData = new JSONObject(response);

                // Set when any follow-on job is awaiting an offer decision.
                boolean hasNewJob = false;

                // Separate try/catch so a missing or malformed follow_on_jobs list
                // doesn't skip the checks below
                try {
                    // Also check if job is in follow on jobs
                    JSONArray followOnArray = updateData.getJSONArray("follow_on_jobs");

                    // For example
                    // [{"awaiting_offer_decision":false},{"awaiting_offer_decision":true}] sets
                    // hasNewJob on the second entry.
                    for (int i = 0; i < followOnArray.length(); i++) {
                        JSONObject followOnJob = followOnArray.getJSONObject(i);

                        // getBoolean throws when the key is missing, which ends the scan at that
                        // entry but keeps any true already found.
                        if (followOnJob.getBoolean("awaiting_offer_decision")) hasNewJob = true;
                    }
                } catch (Exception e) {
                    // no follow on jobs
                }

                // A new job takes priority; the session error is checked only when there is no new
                // job.
                if (updateData.has("new_job_token") || hasNewJob) {
                    // NEW_TASK is needed because a service has no activity task to start into;
                    // CLEAR_TOP reuses an existing MainActivity.
                    Intent intent = new Intent(this, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } else if (updateData.has("error") && updateData.getString("error").equals("no_active_session")) {
                    Intent intent = new Intent(this, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            } catch (Exception e) {
                // ignore responses that cannot be parsed
            }

            // Reached even when parsing failed, so Dart receives every successful body, including
            // non-JSON ones.
            sendUpdatesSuccess(response);
        }, error -> {
            Log.d("DTB", "Error getting updates");
            sendUpdatesError();
        });

        requestQueue.add(updateRequest);
    }

    private void pollUpdates(String email, String password, String path) {
        // Both values are percent-encoded so characters such as "&" or "=" in the password cannot
        // split the query.
        String url = path + "?email=" + Uri.encode(email) + "&password=" + Uri.encode(password);

        // Coordinates are added only after at least one fix, under the key "lon".
        if (lastLocation != null) {
            url += "&lat=" + lastLocation.getLatitude();
            url += "&lon=" + lastLocation.getLongitude();
        }

        if (methodChannel != null) {
            // Copied to a final local so the anonymous classes below can capture it, since url is
            // reassigned above.
            final String requestUrl = url;
            // Polls run on the Timer thread, but Flutter method channels must be invoked on the
            // main thread, so the call is posted to the main looper.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    // Every outcome (success, not implemented, error) still sends the request, so
                    // a missing Dart handler only drops the booking id.
                    methodChannel.invokeMethod("getActiveBookingID", null, new MethodChannel.Result() {
                        @Override
                        public void success(Object result) {
                            String url = requestUrl;

                            // A null result means no active booking and leaves the URL unchanged.
                            if (result != null) {
                                // Expects an Integer; for example 4312 appends "&booking_id=4312".
                                int bookingId = (int) result;

                                url += "&booking_id=" + bookingId;
                            }

                            requestUpdates(url);
                        }

                        @Override
                        public void notImplemented() {
                            requestUpdates(requestUrl);
                        }

                        @Override
                        public void error(String errorCode, String errorMessage, Object errorDetails) {
                            requestUpdates(requestUrl);
                        }
                    });
                }
            });

        } else {
            // Without a channel there is no one to ask for a booking id, so the request goes out
            // directly.
            requestUpdates(url);
        }
    }

    private void startPolling(String email, String password, String path) {
        Log.d("DTB", "Setting up polling");

        // Cancelling first means a repeated start command replaces the old timer rather than
        // leaving two polling in parallel.
        cancelPolling();
        this.pollTimer = new Timer();
        // First poll runs immediately, then every 5000 ms on the Timer's own thread; fixed-rate
        // scheduling runs late executions back to back to catch up.
        this.pollTimer.scheduleAtFixedRate(
                new TimerTask() {
                    @Override
                    public void run() {
                        BackgroundService.this.pollUpdates(email, password, path);
                    }
                }, 0, 5000);
    }

    private void sendUpdatesError() {
        if (methodChannel != null) {
            methodChannel.invokeMethod("getUpdatesError", null);
        }
    }

    private void sendUpdatesSuccess(String response) {
        if (methodChannel != null) {
            methodChannel.invokeMethod("getUpdatesSuccess", response);
        }
    }

    @SuppressLint("NewApi")
    private void startTracking(String email, String password, String path) {
        Log.d("DTB", "DTB Foreground Service");

        Intent notificationIntent = new Intent(this, MainActivity.class);
        // Tapping the notification, or the full-screen intent, opens MainActivity.
        PendingIntent pendingIntent =
                PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_MUTABLE);

        String channelId = "";
        // Notification channels exist only from Android O; on older versions channelId stays empty
        // and the builder ignores it.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            channelId = "DTB Driver";
            createChannel(channelId, "Background Service");
        }

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId);
        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
        style.setBigContentTitle("DTB");
        style.bigText("");
        notificationBuilder.setStyle(style);
        notificationBuilder.setWhen(System.currentTimeMillis());
        notificationBuilder.setSmallIcon(R.drawable.notification_icon);
        notificationBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
        notificationBuilder.setFullScreenIntent(pendingIntent, true);

        // Promotes the service to the foreground under notification id 1; Android rejects an id of
        // 0 here.
        startForeground(1, notificationBuilder.build());

        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(this);
        builder.addApi(LocationServices.API);
        builder.addOnConnectionFailedListener(this);
        builder.addConnectionCallbacks(this);
        builder.build();

        // Without fine location permission no updates are registered, so lastLocation stays null
        // and polls omit lat and lon.
        boolean hasLocationPermission = hasLocationPermission();
        if (hasLocationPermission) {
            requestLocationUpdates();
        }

        // Polling starts whether or not location is available.
        startPolling(email, password, path);
    }

    private void stopTracking() {
        Log.d("DTB", "Stop foreground service.");
        // Passing true also removes the foreground notification.
        stopForeground(true);
        stopSelf();

        removeLocationUpdates();
    }

    private void removeLocationUpdates() {
        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        locationManager.removeUpdates(this);
        // locationCallback is null if requestLocationUpdates never ran, for example when
        // permission was missing.
        if (locationCallback != null) {
            fusedLocationClient.removeLocationUpdates(locationCallback);
        }
    }

    public boolean hasLocationPermission() {
        int state = ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION);
        return state == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        requestLocationUpdates();
    }

    @Override
    public void onConnectionSuspended(int cause) {

    }

    @Override
    public void onConnectionFailed(com.google.android.gms.common.ConnectionResult result) {

    }

    /**
     * Registers two independent sources: the fused client delivers to locationCallback and the GPS
     * provider to onLocationChanged; whichever reports last sets lastLocation.
     */
    public void requestLocationUpdates() {
        LocationRequest request = LocationRequest.create();
        request.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // An interval of 0 asks for fixes as often as the provider can supply them.
        request.setInterval(0);
        request.setFastestInterval(0);

        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                // Fixes are only stored for the next poll; unlike the token-based service, nothing
                // is pushed to Dart here.
                Location location = locationResult.getLastLocation();

                if (location != null) {
                    lastLocation = location;
                }
            }
        };

        fusedLocationClient.requestLocationUpdates(request, locationCallback, null);
        ((LocationManager) getSystemService(LOCATION_SERVICE)).requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
    }

    /**
     * Until this is called, polls skip the booking-id lookup and nothing is sent to Dart.
     */
    public void setMethodChannel(MethodChannel channel) {
        methodChannel = channel;
        Log.d("DTB", "Background method channel set " + this.methodChannel);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Lets an in-process client obtain this exact service instance after binding, which is how the
     * method channel gets attached.
     */
    public class LocalBinder extends Binder {
        BackgroundService getService() {
            return BackgroundService.this;
        }
    }

    /**
     * Fixes from the GPS provider registered in requestLocationUpdates; a null fix keeps the
     * previous location.
     */
    @Override
    public void onLocationChanged(Location location) {
        if (location != null) {
            lastLocation = location;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Created once, before any start action, because requestUpdates adds to this queue and
        // polling begins inside startTracking.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }

        if (intent != null) {
            Log.d("DTB", "Background Service received start command");

            String action = intent.getAction();

            // Actions other than the two start and stop strings are ignored.
            switch (action) {
                case "ACTION_START_FOREGROUND_SERVICE":
                    startTracking(intent.getExtras().getString("email"), intent.getExtras().getString("password"), intent.getExtras().getString("path"));
                    break;
                case "ACTION_STOP_FOREGROUND_SERVICE":
                    stopTracking();
                    break;
            }
        }
        // If the system kills the service it is not recreated until a new start command arrives.
        return START_NOT_STICKY;
    }

    /**
     * A cancelled Timer cannot be rescheduled, which is why startPolling always creates a new one.
     */
    void cancelPolling() {
        if (pollTimer != null) {
            pollTimer.cancel();
        }
    }

    /**
     * Required LocationListener callbacks with nothing to do.
     */
    public void onProviderEnabled(String provider) {}
    public void onProviderDisabled(String provider) {}
    public void onStatusChanged(String provider, int status, Bundle extras) {}
}
