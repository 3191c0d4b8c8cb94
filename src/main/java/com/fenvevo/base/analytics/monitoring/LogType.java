/*
 * Levels a PythiaLogEvent carries; each event holds exactly one.
 */
package com.fenvevo.base.analytics.monitoring;

public enum LogType {
    DEBUG, INFO, WARNING, ERROR, EMERGENCY, ALERT, CRITICAL, NOTICE
}
