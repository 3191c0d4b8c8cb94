/*
 * Has no fields or methods beyond its injectable no-argument constructor.
 */
package com.fenvevo.base.analytics.tracking;

import javax.inject.Inject;

public class MixpanelAnalyticsProvider {

    @Inject
    public MixpanelAnalyticsProvider() {
    }
}
