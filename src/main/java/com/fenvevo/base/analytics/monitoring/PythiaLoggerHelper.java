/*
 * Sends log events and counter metrics to a Pythia client, choosing the client's logger by log
 * level and tagging every event with device, app and merchant data. init or setEnvironment must
 * run first: they set the environment name and build the client, and until then mCurrentPythia is
 * null. A send goes logEvent, sendLog, safeLog, which starts the client before running a callback
 * that picks the level's logger. logReaderEvent attaches a metric to known message kinds before
 * passing the event to logEvent.
 */
package com.fenvevo.base.analytics.monitoring;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.fenvevo.base.analytics.model.AppConfiguration;
import com.fenvevo.pythia.kit.CounterMetric;
import com.fenvevo.pythia.kit.DeviceIdDao;
import com.fenvevo.pythia.kit.Logger;
import com.fenvevo.pythia.kit.Metric;
import com.fenvevo.pythia.kit.Pythia;

import app.sdk.common.log.AppLog;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class PythiaLoggerHelper implements PythiaMonitoringLogger {
    private Context mContext;
    private DeviceIdDao mDeviceIdDao;
    private String mEnvironment;
    private UUID mDeviceUUID;
    private String mMerchantCode;
    private String mApiKey;
    private AppConfiguration mAppConfiguration;
    /**
     * Set by the first start and never cleared, so any client built later by updateCurrentClient
     * is started straight away.
     */
    private boolean mStarted = false;
    private Pythia mCurrentPythia;

    /**
     * Checked only in logEvent, so logReaderEvent still builds metrics, and adds tags to the
     * event's map, when sending is off.
     */
    public boolean mIsSendingLogsEnabled;

    public PythiaLoggerHelper(final Context context,
                              final String apiKey,
                              final DeviceIdDao deviceIdDao,
                              final Boolean logsEnabled,
                              final AppConfiguration appConfiguration) {
        mContext = context;
        mApiKey = apiKey;
        mDeviceIdDao = deviceIdDao;
        // The Boolean is unboxed here, so a null argument throws NullPointerException.
        mIsSendingLogsEnabled = logsEnabled;
        mAppConfiguration = appConfiguration;
    }

    private Pythia getCurrentPythia() {
        return mCurrentPythia;
    }

    /**
     * Maps each of the eight LogType cases to the client's logger field of the same level; any
     * other value throws.
     */
    private Logger getPythiaLogger(final LogType logType, final Pythia pythia) {
        switch (logType) {
            case DEBUG:
                return pythia.debug;
            case INFO:
                return pythia.info;
            case WARNING:
                return pythia.warning;
            case ERROR:
                return pythia.error;
            case EMERGENCY:
                return pythia.emergency;
            case ALERT:
                return pythia.alert;
            case CRITICAL:
                return pythia.critical;
            case NOTICE:
                return pythia.notice;
            default:
                throw new IllegalStateException("Pythia LogType not recognized: " + logType);
        }
    }

    /**
     * Only the three lowercase names match, so "Staging" or "qa" returns null, which init turns
     * into DEVELOPMENT. A null argument throws NullPointerException from the string switch.
     */
    public static Pythia.Environment pythiaEnvironmentForString(String pythiaEnv) {
        AppLog.debug("Getting Pythia environment for " + pythiaEnv);
        switch (pythiaEnv) {
            case "development": return Pythia.Environment.DEVELOPMENT;
            case "staging": return Pythia.Environment.STAGING;
            case "production": return Pythia.Environment.PRODUCTION;
            default:
                return null;
        }
    }

    /**
     * start runs before every send, not once, so the client is started even when no caller has
     * called start.
     */
    private void safeLog(PythiaLogger pythiaLogger) {
        AppLog.debug("safeLog() called with: pythiaLogger = [" + pythiaLogger + "]");
        start();
        pythiaLogger.run(getCurrentPythia());
    }

    private void sendLog(final LogType logType,
                         final String logText,
                         final Map<String, String> tags,
                         final List<? extends Metric> metrics) {
        AppLog.debug("sendLog() called with: logType = [" + logType + "], logText = [" + logText + "], tags = [" + tags + "], metrics = [" + metrics + "]");
        final PythiaLogger logger = new PythiaLogger() {
            @Override
            public void run(final Pythia pythia) {
                AppLog.debug("run() called with: pythia = [" + pythia + "]");
                final Logger pythiaLogger = getPythiaLogger(logType, pythia);
                pythiaLogger.log(logText, tags, metrics);
            }
        };

        safeLog(logger);
    }

    /**
     * Replaces the client with a new one. The tags provider captures the fields as they are now,
     * which is why init and setEnvironment set mEnvironment before calling this, while
     * setMerchantCode updates the provider afterwards.
     */
    private void updateCurrentClient(final Pythia.Environment environment) {
        AppLog.debug("updateCurrentClient() called with: environment = [" + environment + "]");
        mCurrentPythia = new Pythia(mContext, environment, mApiKey, mDeviceIdDao);
        mCurrentPythia.setDebugMode(mAppConfiguration.isInternalBuild());
        mCurrentPythia.setDefaultTagsProvider(new MerchantDefaultTagsProvider(mContext,
                mAppConfiguration.getApplicationId(), mAppConfiguration.getApplicationVersionCode(),
                mAppConfiguration.getApplicationVersionName(), mEnvironment, mDeviceUUID,
                mMerchantCode));

        // Keeps a rebuilt client in the same state as before: if start was ever called, switching
        // environment does not leave logging on an unstarted client.
        if (mStarted) {
            start();
        }
    }

    @Override
    public Metric createBooleanMetric(final String name, final boolean success) {
        // Builds a fresh tag map on each call; for example ("mobile_login", true) after
        // init("staging", ...) gives success=true, platform_name=android,
        // server_environment=Staging.
        return new CounterMetric(name, new HashMap<String, String>() {{
            put("success", success ? "true" : "false");
            put("platform_name", "android");
            put("server_environment", getFormattedEnvironmentName());
        }});
    }

    @Override
    public Metric createMetricWithTags(final String name, final Map<String, String> tags) {
        // Writes into the caller's map, so that map must be mutable; it keeps the two added
        // entries, and existing values under those keys are overwritten.
        tags.put("platform_name", "android");
        tags.put("server_environment", getFormattedEnvironmentName());
        return new CounterMetric(name, tags);
    }

    @Override
    public String getFormattedEnvironmentName() {
        // This throws NullPointerException before init or setEnvironment, the only places that set mEnvironment.
        String environmentName = mEnvironment;

        // Skipping an empty name avoids substring on an empty string, so "" is returned unchanged.
        if (environmentName.length() > 0) {
            // uppercase before returning: staging -> Staging, production -> Production ...
            final String first = environmentName.substring(0, 1);
            final String other = environmentName.substring(1);

            environmentName = first.toUpperCase() + other;
        }

        return environmentName;
    }

    @Override
    public void init(final String pythiaEnv, final UUID deviceUUID) {
        AppLog.debug("init() called with: pythiaEnv = [" + pythiaEnv + "], deviceUUID = [" + deviceUUID + "]");
        mDeviceUUID = deviceUUID;
        // The raw string is kept even when it maps to no environment, so "qa" gives a DEVELOPMENT
        // client while metrics carry server_environment Qa.
        mEnvironment = pythiaEnv;

        Pythia.Environment pEnv = pythiaEnvironmentForString(pythiaEnv);

        if (pEnv == null) {
            pEnv = Pythia.Environment.DEVELOPMENT;
        }

        updateCurrentClient(pEnv);
    }

    @Override
    public boolean isSendingLogsEnabled() {
        return mIsSendingLogsEnabled;
    }

    @Override
    public void logEvent(final PythiaLogEvent pythiaLogEvent) {
        AppLog.debug("logEvent() called with: event = [" + pythiaLogEvent + "]");

        // When sending is disabled the event is dropped before start is called, so this path works
        // without a client.
        if (!mIsSendingLogsEnabled) {
            AppLog.info("Sending logs disabled. Returning");
            return;
        }

        sendLog(
                pythiaLogEvent.getLogType(),
                pythiaLogEvent.getMessage(),
                pythiaLogEvent.getTags(),
                pythiaLogEvent.getMetrics()
        );
    }

    @Override
    public void logReaderEvent(final PythiaLogEvent pythiaLogEvent) {
        AppLog.debug("logReaderEvent() called with: event = [" + pythiaLogEvent + "]");
        PythiaLogEvent readerLogEvent = pythiaLogEvent;

        // Only the first matching kind applies, checked in this order: login result, login steps,
        // Cube Call result. Other messages reach logEvent unchanged.
        if (PythiaExtensionsKt.isReportingLoginResult(pythiaLogEvent)) {
            final String loginResultStr = pythiaLogEvent.getTags().get("login_result");
            // A missing tag, or any value other than "true" in any case, gives a failed-login
            // metric.
            final boolean loginResult = Boolean.parseBoolean(loginResultStr);

            readerLogEvent = new PythiaLogEvent(
                pythiaLogEvent.getLogType(),
                pythiaLogEvent.getMessage(),
                pythiaLogEvent.getTags(),
                createBooleanMetric("mobile_login", loginResult)
            );
        }
        else if (PythiaExtensionsKt.isReportingMobileLoginSteps(pythiaLogEvent)) {
            // Passes the event's own tag map, which gains platform_name and server_environment as
            // a side effect.
            final Metric metric = createMetricWithTags("mobile_login_steps", pythiaLogEvent.getTags());

            readerLogEvent = new PythiaLogEvent(
                pythiaLogEvent.getLogType(),
                pythiaLogEvent.getMessage(),
                pythiaLogEvent.getTags(),
                metric
            );
        }
        else if (PythiaExtensionsKt.isReportingCubeCallResult(pythiaLogEvent)) {
            final Metric metric = createMetricWithTags("cube_call_result", pythiaLogEvent.getTags());

            readerLogEvent = new PythiaLogEvent(
                pythiaLogEvent.getLogType(),
                pythiaLogEvent.getMessage(),
                pythiaLogEvent.getTags(),
                metric
            );
        }

        logEvent(readerLogEvent);
    }


    @Override
    public void setEnvironment(final Pythia.Environment environment) {
        // Stores the enum name in lowercase, so STAGING becomes "staging", the same form that init
        // accepts.
        mEnvironment = environment.name().toLowerCase(Locale.ROOT);
        updateCurrentClient(environment);
    }

    @Override
    public void setMerchantCode(final String merchantCode) {
        AppLog.debug("setMerchantCode() called with: merchantCode = [" + merchantCode + "]");
        mMerchantCode = merchantCode;

        // Before the first init or setEnvironment there is no client; the code is still stored and
        // used when the client is built.
        final Pythia currentPythia = mCurrentPythia;

        if (currentPythia != null) {
            // updateCurrentClient installs a MerchantDefaultTagsProvider, and the cast below
            // relies on that.
            final Pythia.DefaultTagsProvider defaultTagsProvider = currentPythia.getDefaultTagsProvider();
            ((MerchantDefaultTagsProvider) defaultTagsProvider).setMerchantCode(merchantCode);
            currentPythia.setDefaultTagsProvider(defaultTagsProvider);
        }
    }

    @Override
    public void start() {
        AppLog.debug("start() called " + this);
        mStarted = true;

        // start returns whether the native library loaded; a failure is only logged, and mStarted
        // stays true.
        boolean wasLoaded = mCurrentPythia.start();

        if (!wasLoaded) {
            AppLog.error("Failed to load native Pythia library");
        }
    }

    public interface PythiaLogger {
        void run(Pythia pythia);
    }

    /**
     * Supplies tags added to every event: a fixed device set computed once per instance, plus
     * values read on each call. A new instance is made each time the client is rebuilt.
     */
    public static class MerchantDefaultTagsProvider implements Pythia.DefaultTagsProvider {
        private Context mContext;

        private String mApplicationId;
        private int mVersionCode;
        private String mVersionName;
        private String mEnvironment;
        private UUID mDeviceUUID;
        private String mMerchantCode;

        private Map<String, String> mStaticTags = new HashMap<String, String>() {{
            put("platform_name", "android");
            put("system_version", Build.VERSION.RELEASE);
            put("android_manufacturer", Build.MANUFACTURER);
            put("android_model", Build.MODEL);
            put("android_cpu_abi_1", Build.CPU_ABI);
            put("android_cpu_abi_2", Build.CPU_ABI2);
        }};

        public MerchantDefaultTagsProvider(final Context context, final String appId,
                                           final int versionCode, final String versionName,
                                           final String env, final UUID deviceUUID,
                                           final String merchantCode) {
            mContext = context;
            mApplicationId = appId;
            mVersionCode = versionCode;
            mVersionName = versionName;
            mEnvironment = env;
            mDeviceUUID = deviceUUID;
            mMerchantCode = merchantCode;

        }

        /**
         * Copies the static tags into a new map on each call, so adding per-call values never
         * changes mStaticTags.
         */
        public Map<String, String> getDefaultTags() {
            AppLog.debug("getDefaultTags() called");
            final TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            final String networkOperatorName = telephonyManager == null ? "n/a" : telephonyManager.getNetworkOperatorName();


            final Map<String, String> tags = new HashMap<>(mStaticTags);

            // For example, application id a.b, version code 42 and version name 1.2 give
            // "a.b/42/1.2".
            tags.put("app_version", String.format("%s/%s/%s", mApplicationId, mVersionCode, mVersionName));
            tags.put("country_code", Locale.getDefault().getCountry());
            // This is the raw lowercase name, so it is "staging" here but "Staging" on metrics
            // from getFormattedEnvironmentName.
            tags.put("server_environment", mEnvironment);
            // Only the first eight characters are used. For example, 123e4567-e89b-... gives
            // "123e4567#". Before init there is no UUID, which gives "n/a".
            tags.put("shorted_device_uuid", mDeviceUUID != null ? mDeviceUUID.toString().substring(0, 8) + "#" : "n/a");
            tags.put("network_operator_name", networkOperatorName);
            tags.put("merchant_code", mMerchantCode != null ? mMerchantCode : "n/a");

            return tags;
        }

        public void setMerchantCode(final String merchantCode) {
            mMerchantCode = merchantCode;
        }
    }
}
