/*
 * Hosts the Flutter engine and bridges it to native Android features over method channels: device
 * location, a card-reader payment SDK, two bound foreground services and a chat handler.
 * configureFlutterEngine registers plugins and every channel handler, and asks for location and
 * phone permissions at startup. Location fixes flow from LocationManager and the fused client into
 * lastLocation, which the location channel reads on demand. Login and payment calls park their
 * Flutter result in a field and answer it later from onActivityResult. Each service is started and
 * then bound, and it receives its channel and accepts stop requests only after its connection
 * callback fires.
 */
package com.example.drivertoolbox;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;
import com.fenvevo.merchant.reader.api.SumUpAPI;
import com.fenvevo.merchant.reader.api.SumUpLogin;
import com.fenvevo.merchant.reader.api.SumUpPayment;
import com.fenvevo.merchant.reader.api.SumUpState;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugins.GeneratedPluginRegistrant;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import pub.devrel.easypermissions.EasyPermissions;

public class MainActivity extends io.flutter.embedding.android.FlutterActivity implements LocationListener {

    // LOCATION
    private Location lastLocation;
    private FusedLocationProviderClient locationClient;
    private AryvoBackgroundService aryvoBackgroundService;
    /**
     * Kept as a field so aryvoConnection can hand this same channel to the service once the bind
     * connects.
     */
    private MethodChannel aryvoChannel;
    private BackgroundService backgroundService;
    /**
     * Kept as a field so backgroundConnection can pass it to BackgroundService after binding.
     */
    private MethodChannel backgroundChannel;

    /**
     * Android 12 runtime Bluetooth permissions, checked and requested only from sumup/initialise
     * on S and later.
     */
    public static final String[] bluetoothPermissions = {
            "android.permission.BLUETOOTH_SCAN",
            "android.permission.BLUETOOTH_CONNECT"
    };

    // SUMUP
    private String sumUpApiKey;
    /**
     * Pending reply for sumup/login, answered in onActivityResult for request code 65. A new login
     * call replaces any earlier pending one.
     */
    private MethodChannel.Result loginResult;
    /**
     * Pending reply for sumup/requestPayment, answered in onActivityResult for request code 66. It
     * is replaced by each new payment call.
     */
    private MethodChannel.Result paymentResult;
    /**
     * Returns true when background location is granted or the device is below Q. Otherwise it
     * starts a request under code 98, which onRequestPermissionsResult does not act on, and
     * returns false.
     */
    public boolean checkBackgroundLocationPermission() {
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
        {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION}, 98);
            return false;
        }
        return true;
    }

    /**
     * Returns false and starts a request under code 99 when fine location is missing. The caller
     * skips its work for now, and onRequestPermissionsResult resumes it if the user grants.
     */
    public boolean checkFineLocationPermission() {
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
        {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 99);
            return false;
        }
        return true;
    }

    /**
     * Uses request code 99, the same as the fine location request, so a grant here also lands in
     * the case-99 branch of onRequestPermissionsResult.
     */
    public boolean checkPhoneStatePermission() {
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)
        {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, 99);
            return false;
        }
        return true;
    }

    public void startLocationUpdates() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Passing false lets getBestProvider choose a provider even if it is currently disabled.
        String provider = locationManager.getBestProvider(new Criteria(), false);
        if(checkFineLocationPermission())
        {
            // A minimum time and distance of zero asks for every update the provider delivers.
            // Each update is stored by onLocationChanged.
            locationManager.requestLocationUpdates(provider, 0, 0, this);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // Overwrites the previous fix, so the location channel always reads whichever fix arrived
        // last from either source.
        lastLocation = location;
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only code 99 is acted on. Results for every other request code are ignored here.
        switch(requestCode) {
            case 99:
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    // Fine location is rechecked because a code-99 grant may belong to the
                    // phone-state request. Updates start only when fine location is granted, while
                    // the background location check follows any code-99 grant.
                    if(ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                    {
                        startLocationUpdates();
                    }
                    checkBackgroundLocationPermission();
                }
                return;
        }
    }

    void startAryvoService(Intent intent) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // From O onward, startForegroundService lets the service start while the app is in the
            // background, provided the service promotes itself to the foreground soon afterwards.
            ContextCompat.startForegroundService(this, intent);
        } else {
            startService(intent);
        }
        Intent bindIntent = new Intent(this, AryvoBackgroundService.class);
        // Binding after starting delivers the service instance to aryvoConnection, which then
        // gives it aryvoChannel. With BIND_AUTO_CREATE, the bind also creates the service if it is
        // not already running.
        bindService(bindIntent, aryvoConnection, BIND_AUTO_CREATE);
        Log.d("CMR", "Started and bound service");
    }

    void startBackgroundService(Intent intent) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            ContextCompat.startForegroundService(this, intent);
        } else {
            startService(intent);
        }
        Intent bindIntent = new Intent(this, BackgroundService.class);
        // Follows the same start-then-bind sequence as startAryvoService, with
        // backgroundConnection receiving the instance.
        bindService(bindIntent, backgroundConnection, BIND_AUTO_CREATE);
        Log.d("CMR", "Started and bound service");
    }

    @Override
    public void configureFlutterEngine(@NonNull FlutterEngine flutterEngine) {
        GeneratedPluginRegistrant.registerWith(flutterEngine);
        // Register Mapbox map view
        MapboxRegistrar.register(flutterEngine);
        locationClient = LocationServices.getFusedLocationProviderClient(this);

        if (checkFineLocationPermission())
        {
            // The cached last fix fills lastLocation early. A null result leaves it unset until
            // the LocationManager listener delivers a fix.
            locationClient.getLastLocation().addOnSuccessListener(this, new OnSuccessListener<Location>() {
                @Override
                public void onSuccess(Location location) {
                    if (location != null) {
                        lastLocation = location;
                    }
                }
            });

            startLocationUpdates();
        }

        //Phone state
        if (checkPhoneStatePermission()) {
            String[] permissions = new String[]{Manifest.permission.READ_PHONE_STATE};
            // This second request, under code 32, runs only when checkPhoneStatePermission
            // returned true, that is, when phone state is already granted.
            ActivityCompat.requestPermissions(this, permissions, 32);
        }
        checkBackgroundLocationPermission();

        // The handler is given the engine's messenger and is not kept in a field here.
        new TwilioChatHandler(this, flutterEngine.getDartExecutor().getBinaryMessenger());

        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "com.cabmyride.driver/location").setMethodCallHandler(new MethodChannel.MethodCallHandler() {
            @Override
            public void onMethodCall(@androidx.annotation.NonNull MethodCall call, @NonNull MethodChannel.Result result) {
                // Replies with [latitude, longitude, speed] as doubles, for example [51.5, -0.12,
                // 8.0] with the speed in metres per second as Location reports it. Before any fix
                // has arrived it replies null. The method name is never checked.
                if (lastLocation != null) {
                    ArrayList<Double> locationItems = new ArrayList();
                    locationItems.add(lastLocation.getLatitude());
                    locationItems.add(lastLocation.getLongitude());
                    locationItems.add((double) lastLocation.getSpeed());
                    result.success(locationItems);
                    return;
                }

                result.success(null);
            }
        });

        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "com.cabmyride.driver/sumup").setMethodCallHandler(new MethodChannel.MethodCallHandler() {
            @Override
            public void onMethodCall(@androidx.annotation.NonNull MethodCall call, @NonNull MethodChannel.Result result) {
                // Must run before sumup/login, because the API key stored here is what the login
                // builder uses.
                if (call.method.equals("sumup/initialise")) {
                    Map map = (HashMap) call.arguments;
                    String apiKey = (String) map.get("apiKey");
                    sumUpApiKey = apiKey;
                    SumUpState.init(MainActivity.this);
                    // The Bluetooth permission request is not awaited, so Flutter gets its null
                    // reply straight away whatever the user chooses.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        boolean hasRequiredPermissions = EasyPermissions.hasPermissions(
                                MainActivity.this,
                                bluetoothPermissions
                        );

                        if (!hasRequiredPermissions) {
                            EasyPermissions.requestPermissions(
                                    MainActivity.this,
                                    "Please accept in order for your card reader to function",
                                    433,
                                    bluetoothPermissions
                            );
                        }

                    }
                    result.success(null);
                } else if (call.method.equals("sumup/login")) {
                    // An existing session answers at once without opening the login screen.
                    if (SumUpAPI.isLoggedIn()) {
                        result.success("success");
                        return;
                    }

                    Map map = (HashMap) call.arguments;
                    String accessToken = (String) map.get("accessToken");

                    SumUpLogin sumupLogin = SumUpLogin.builder(sumUpApiKey).accessToken(accessToken).build();
                    // The reply is stored, not sent. onActivityResult answers it when the login
                    // activity started with request code 65 returns.
                    loginResult = result;
                    SumUpAPI.openLoginActivity(MainActivity.this, sumupLogin, 65);
                } else if (call.method.equals("sumup/requestPayment")) {
                    Map map = (HashMap) call.arguments;

                    String amount = (String) map.get("amount");
                    String foreignTransactionID = (String) map.get("foreignTransactionID");
                    String bookingID = (String) map.get("bookingID");

                    Log.d("CMR", "Requesting payment with foreign transaction id " + foreignTransactionID);

                    paymentResult = result;
                    // The amount string is parsed by BigDecimal, so "12.50" becomes a total of
                    // 12.50, and a non-numeric value throws before checkout opens. The currency is
                    // taken from the current merchant, and the booking id travels as additional
                    // info.
                    SumUpPayment payment = SumUpPayment.builder()
                            .total(new BigDecimal(amount))
                            .currency(SumUpAPI.getCurrentMerchant().getCurrency())
                            .title("MRC")
                            .foreignTransactionId(foreignTransactionID)
                            .addAdditionalInfo("booking", bookingID)
                            .skipSuccessScreen().build();
                    // As with login, the reply waits for onActivityResult with request code 66.
                    SumUpAPI.checkout(MainActivity.this, payment, 66);
                } else {
                    // Unknown method names on this channel get a null reply.
                    result.success(null);
                }
            }
        });

        backgroundChannel = new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "com.cabmyride.driver/background_service");
        backgroundChannel.setMethodCallHandler(new MethodChannel.MethodCallHandler() {
            @Override
            public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
                if (call.method.equals("startForegroundService")) {
                    Log.d("CMR", "Start foreground service");
                    Intent serviceIntent = new Intent(MainActivity.this, BackgroundService.class);
                    serviceIntent.setAction("ACTION_START_FOREGROUND_SERVICE");

                    // The arguments must be a map of strings. The three values reach the service
                    // as intent extras named email, password and path.
                    Map<String, String> parameters = (HashMap<String, String>) call.arguments;
                    serviceIntent.putExtra("email", parameters.get("email"));
                    serviceIntent.putExtra("password", parameters.get("password"));
                    serviceIntent.putExtra("path", parameters.get("path"));
                    startBackgroundService(serviceIntent);
                } else if (call.method.equals("stopForegroundService")) {
                    // Stopping is a no-op until the bind has connected. Polling is cancelled
                    // before the service is sent the stop action.
                    if (backgroundService != null) {
                        Intent serviceIntent = new Intent(MainActivity.this, BackgroundService.class);
                        serviceIntent.setAction("ACTION_STOP_FOREGROUND_SERVICE");
                        backgroundService.cancelPolling();
                        startService(serviceIntent);
                    }
                } else if (call.method.equals("bringToFront")) {
                    Intent notificationIntent = new Intent(MainActivity.this, MainActivity.class);
                    // CLEAR_TOP brings the existing MainActivity forward and finishes any
                    // activities above it in the task.
                    notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(notificationIntent);
                }
                else {
                    Log.d("CMR", call.method);
                }
                // Every branch replies null here, including a stop ignored before binding and any
                // unknown method name.
                result.success(null);
            }
        });

        aryvoChannel = new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "com.cabmyride.driver/aryvo_background_service");
        aryvoChannel.setMethodCallHandler(new MethodChannel.MethodCallHandler() {
            @Override
            public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
                if (call.method.equals("startForegroundService")) {
                    Log.d("CMR", "Start foreground service");
                    Intent serviceIntent = new Intent(MainActivity.this, AryvoBackgroundService.class);
                    serviceIntent.setAction("ACTION_START_FOREGROUND_SERVICE");

                    Map<String, String> parameters = (HashMap<String, String>) call.arguments;
                    // This service receives path and driverToken rather than the email and
                    // password passed to BackgroundService.
                    serviceIntent.putExtra("path", parameters.get("path"));
                    serviceIntent.putExtra("driverToken", parameters.get("driverToken"));
                    startAryvoService(serviceIntent);
                } else if (call.method.equals("stopForegroundService")) {
                    // Stop is a no-op until aryvoConnection has connected. Polling is cancelled
                    // before the stop intent is sent, matching the other service.
                    if (aryvoBackgroundService != null) {
                        Intent serviceIntent = new Intent(MainActivity.this, AryvoBackgroundService.class);
                        serviceIntent.setAction("ACTION_STOP_FOREGROUND_SERVICE");
                        aryvoBackgroundService.cancelPolling();
                        startService(serviceIntent);
                    }
                } else if (call.method.equals("bringToFront")) {
                    Intent notificationIntent = new Intent(MainActivity.this, MainActivity.class);
                    notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(notificationIntent);
                }
                else {
                    Log.d("CMR", call.method);
                }
                result.success(null);
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
        if (backgroundConnection != null) {
            try {
                // unbindService throws IllegalArgumentException for a connection that was never
                // bound, for example when startBackgroundService never ran, so the exception is
                // caught and printed.
                unbindService(backgroundConnection);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            // Same guard for the aryvo connection, which stays unbound unless startAryvoService
            // ran.
            unbindService(aryvoConnection);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Login result: when data is present, the current login state decides the reply, and null
        // data counts as failure. Each reply is wrapped because loginResult may still be null.
        if (requestCode == 65) {
            if (data != null) {
                if (SumUpAPI.isLoggedIn()) {
                    try {
                        loginResult.success("success");
                    } catch (Exception e) {}
                } else {
                    try {
                        loginResult.success("failure");
                    } catch (Exception e) {}
                }
                return;
            } else {
                try {
                    loginResult.success("failure");
                } catch (Exception e) {}
            }
        }  else if (requestCode == 66) {
            if (data != null) {
                Bundle extras = data.getExtras();
                // A value of 1 under "smp-result-code" is reported as success, and any other value
                // as failure.
                int result = extras.getInt("smp-result-code");

                if (result == 1) {
                    try {
                        paymentResult.success("success");
                    } catch (Exception e) {}
                } else {
                    try {
                        paymentResult.success("failure");
                    } catch (Exception e) {}
                }
                return;
            } else {
                try {
                    paymentResult.success("failure");
                } catch (Exception e) {}
            }
        }
        // Only the null-data cases and other request codes reach the superclass.
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onBackPressed()
    {
        // Back sends the task to the background instead of finishing the activity, so the engine,
        // its channels and the bound services stay alive.
        moveTaskToBack(true);
    }

    private ServiceConnection backgroundConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            // Casts the binder to BackgroundService's LocalBinder and hands over
            // backgroundChannel, so the service holds the same channel Flutter calls.
            backgroundService = ((BackgroundService.LocalBinder) service).getService();
            backgroundService.setMethodChannel(backgroundChannel);
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Clearing the reference turns later stop requests into no-ops until a new bind
            // connects.
            backgroundService = null;
        }
    };

    private ServiceConnection aryvoConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            // Mirrors backgroundConnection for AryvoBackgroundService, passing aryvoChannel once
            // the bind connects.
            aryvoBackgroundService = ((AryvoBackgroundService.LocalBinder) service).getService();
            aryvoBackgroundService.setMethodChannel(aryvoChannel);
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // After a disconnect, aryvo stop requests do nothing until the service is bound again.
            aryvoBackgroundService = null;
        }
    };
}
