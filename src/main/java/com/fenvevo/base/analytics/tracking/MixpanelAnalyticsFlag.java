/*
 * Holds no state, only an injectable no-argument constructor, so all instances are alike.
 */
package com.fenvevo.base.analytics.tracking;

import javax.inject.Inject;

public class MixpanelAnalyticsFlag {

    @Inject
    public MixpanelAnalyticsFlag() {
    }
}
