// Stand-in for the Pythia monitoring client (not served; its monitoring service can't be had): keeps
// the default tags provider and writes each log line to the Android log through its Logger fields.
package com.fenvevo.pythia.kit;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class Pythia {

    public enum Environment {
        DEVELOPMENT, STAGING, PRODUCTION
    }

    public interface DefaultTagsProvider {
        Map<String, String> getDefaultTags();
    }

    public final Logger debug = new Logger(this, "debug", Log.DEBUG);
    public final Logger info = new Logger(this, "info", Log.INFO);
    public final Logger warning = new Logger(this, "warning", Log.WARN);
    public final Logger error = new Logger(this, "error", Log.ERROR);
    public final Logger emergency = new Logger(this, "emergency", Log.ASSERT);
    public final Logger alert = new Logger(this, "alert", Log.ASSERT);
    public final Logger critical = new Logger(this, "critical", Log.ERROR);
    public final Logger notice = new Logger(this, "notice", Log.INFO);

    private final Environment mEnvironment;
    private final DeviceIdDao mDeviceIdDao;
    private DefaultTagsProvider mDefaultTagsProvider;

    public Pythia(final Context context, final Environment environment, final String apiKey,
                  final DeviceIdDao deviceIdDao) {
        mEnvironment = environment;
        mDeviceIdDao = deviceIdDao;
    }

    /**
     * Nothing is sent, so there is nothing more to show in debug mode.
     */
    public void setDebugMode(final boolean debugMode) {
    }

    public DefaultTagsProvider getDefaultTagsProvider() {
        return mDefaultTagsProvider;
    }

    public void setDefaultTagsProvider(final DefaultTagsProvider defaultTagsProvider) {
        mDefaultTagsProvider = defaultTagsProvider;
    }

    /**
     * The real client loads its native library here; this one has none to load.
     */
    public boolean start() {
        return true;
    }

    Environment getEnvironment() {
        return mEnvironment;
    }

    String getDeviceId() {
        return mDeviceIdDao.getDeviceId();
    }
}
