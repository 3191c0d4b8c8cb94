// Stand-in for the analytics kit's tracker interface (the kit is not served).
package shared.kits.analytics;

import java.util.Map;

public interface AnalyticsTracker {
    void trackEvent(String eventName, Map<String, String> properties);
}
