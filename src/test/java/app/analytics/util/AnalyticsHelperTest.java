/*
 * Robolectric tests for AnalyticsHelper's companion functions: finding a string resource by name,
 * deciding connectivity from the active network's transports, and passing events to
 * NavigationPlugin's event sink. The sink is static, so tearDown clears it after every test to
 * keep the tests apart.
 */
package app.analytics.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import com.cabmyride.drivertoolbox.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.util.ArrayList;
import java.util.List;

import app.navigation.plugin.NavigationPlugin;
import app.navigation.plugin.models.AnalyticsEvent;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsHelperTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // Without this reset, a sink set in one test would keep receiving the events sent by later
        // tests.
        NavigationPlugin.setEventSink(null);
    }

    @Test
    public void readsAStringResourceByItsName() {
        // A name with a matching resource returns the same text as reading R.string directly.
        assertEquals(context.getString(R.string.mapbox_access_token),
                AnalyticsHelper.Companion.getStringResource(context, "mapbox_access_token"));
        // An unknown name throws IllegalArgumentException, and the test pins the exact text of its
        // message.
        IllegalArgumentException error = assertThrows(IllegalArgumentException.class,
                () -> AnalyticsHelper.Companion.getStringResource(context, "no_such_string"));
        assertEquals("The 'R.string.no_such_string' value it's not defined in your project's resources file.", error.getMessage());
    }

    @Test
    public void onlyWifiCellularEthernetOrBluetoothCountAsConnected() {
        ConnectivityManager manager = context.getSystemService(ConnectivityManager.class);
        // A VPN transport by itself counts as not connected, while Bluetooth counts as connected.
        assertFalse(connectedWith(manager, NetworkCapabilities.TRANSPORT_VPN));
        assertTrue(connectedWith(manager, NetworkCapabilities.TRANSPORT_BLUETOOTH));
        // With no active network info, the helper reports not connected even though Bluetooth
        // capabilities were set just before.
        shadowOf(manager).setActiveNetworkInfo(null);
        assertFalse(AnalyticsHelper.Companion.isNetworkConnected(context));
    }

    @Test
    public void sendEventDeliversTheJsonToTheEventSink() throws Exception {
        // Sent before any sink is set; only one event arrives later, so this one is neither queued
        // nor replayed.
        AnalyticsHelper.Companion.sendEvent(AnalyticsEvent.USER_OFF_ROUTE, "{}");
        List<Object> events = new ArrayList<>();
        NavigationPlugin.setEventSink(events::add);

        AnalyticsHelper.Companion.sendEvent(AnalyticsEvent.MILESTONE_EVENT, "{\"stepIndex\": 3}");

        assertEquals(1, events.size());
        JSONObject event = new JSONObject((String) events.get(0));
        // The sink receives a JSON string in which eventType names the event and data holds the
        // parsed payload, e.g. stepIndex 3.
        assertEquals("milestoneEvent", event.getString("eventType"));
        assertEquals(3, event.getJSONObject("data").getInt("stepIndex"));
    }

    /**
     * Gives the active network capabilities with exactly one transport, then asks the helper
     * whether that counts as connected.
     */
    private boolean connectedWith(ConnectivityManager manager, int transport) {
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addTransportType(transport);
        shadowOf(manager).setNetworkCapabilities(manager.getActiveNetwork(), capabilities);
        return AnalyticsHelper.Companion.isNetworkConnected(context);
    }
}
