package com.fenvevo.base.analytics.di;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Scope;

/**
 * Names the analytics injection scope that MonitoringInjectionManager opens.
 */
@Scope
@Retention(RetentionPolicy.RUNTIME)
public @interface BaseAnalyticsScope {
}
