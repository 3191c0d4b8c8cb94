/*
 * Fills a new HashMap with seven string tags on each call, so every caller owns its map and may
 * add to it.
 */
package com.fenvevo.base.analytics.monitoring;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

/**
 * Builds the tags of a "Mobile Login Steps" event, in the form PythiaMonitoringHelper gives the
 * token refresh tags: "n/a" stands for what is missing.
 */
public class PythiaTagsHelper {

    @Inject
    public PythiaTagsHelper() {
    }

    /**
     * Booleans become "true" or "false". A null step is stored as given, while a null errorType or
     * throwable gives "n/a".
     */
    public Map<String, String> createMobileLoginStepTags(final boolean success, final String step,
                                                         final String errorType,
                                                         final boolean isAutoLogin,
                                                         final boolean isIdentityLogin,
                                                         final Throwable throwable) {
        final Map<String, String> tags = new HashMap<>();
        tags.put("success", success ? "true" : "false");
        tags.put("step", step);
        tags.put("error_type", errorType != null ? errorType : "n/a");
        tags.put("auto_login", isAutoLogin ? "true" : "false");
        tags.put("identity_login", isIdentityLogin ? "true" : "false");
        // Class.toString prefixes "class ", so an IOException gives "class java.io.IOException".
        tags.put("error_domain", throwable != null ? throwable.getClass().toString() : "n/a");
        // Also "n/a" when the throwable exists but its message is null.
        tags.put("error_reason", throwable != null && throwable.getMessage() != null ? throwable.getMessage() : "n/a");
        return tags;
    }
}
