package com.fenvevo;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenvevo.base.analytics.di.MonitoringInjectionManager;
import com.fenvevo.base.analytics.di.StubToothpickBaseAnalyticsModule;
import com.fenvevo.base.analytics.di.ToothpickBaseAnalyticsModule;
import com.fenvevo.base.analytics.model.AppConfiguration;
import com.fenvevo.base.analytics.monitoring.PythiaLoggerHelper;
import com.fenvevo.base.analytics.monitoring.PythiaMonitoringLogger;
import com.fenvevo.base.analytics.monitoring.PythiaMonitoringLoggerStub;
import com.fenvevo.base.analytics.monitoring.PythiaTagsHelper;
import com.fenvevo.base.analytics.remoteconfig.FirebaseRemoteConfiguration;
import com.fenvevo.base.analytics.remoteconfig.RemoteConfigurationStub;
import com.fenvevo.base.analytics.reporting.CrashTracker;
import com.fenvevo.base.analytics.reporting.CrashTrackerStub;
import com.fenvevo.base.analytics.reporting.CrashlyticsHelper;
import com.fenvevo.base.analytics.tracking.AnalyticsTrackerStub;
import com.fenvevo.base.analytics.tracking.FirebaseTracker;
import com.fenvevo.base.analytics.tracking.MixpanelAnalyticsProvider;
import com.fenvevo.identity.auth.AppAuthManager;
import com.fenvevo.identity.auth.AuthManager;
import com.fenvevo.identity.auth.data.AppAuthRepository;
import com.fenvevo.identity.auth.data.AuthRepository;
import com.fenvevo.identity.auth.data.storage.IdentityPrefManager;
import com.fenvevo.identity.auth.data.storage.IdentityStorage;
import com.fenvevo.identity.di.IdentityModuleInjectionManager;
import com.fenvevo.identity.helper.AuthErrorHelper;
import com.fenvevo.identity.helper.MonitoringHelper;
import com.fenvevo.identity.helper.PythiaMonitoringHelper;
import com.fenvevo.identity.stub.StubAuthManager;
import com.fenvevo.identity.stub.StubMonitoringHelper;
import com.fenvevo.identity.stub.StubTokenProvider;
import com.fenvevo.identity.stub.StubToothpickIdentityModule;
import com.fenvevo.identity.token.AppAuthTokenProvider;
import com.fenvevo.identity.token.TokenProvider;
import com.fenvevo.merchant.reader.ReaderModuleCoreState;
import com.fenvevo.merchant.reader.ToothpickReaderModuleCoreModule;
import com.fenvevo.merchant.reader.cardreader.ReaderCoreManager;
import com.fenvevo.merchant.reader.controllers.CardReaderSetupController;
import com.fenvevo.merchant.reader.controllers.PaymentController;
import com.fenvevo.merchant.reader.location.AndroidLocationManager;
import com.fenvevo.merchant.reader.location.GoogleLocationServicesManager;
import com.fenvevo.merchant.reader.location.LocationManager;
import com.fenvevo.merchant.reader.network.rpcManager;
import com.fenvevo.merchant.reader.presenter.SendSmsReceiptPresenter;
import com.fenvevo.merchant.reader.troubleshooting.BtTroubleshootingContract;
import com.fenvevo.merchant.reader.troubleshooting.BtTroubleshootingPresenter;
import com.fenvevo.merchant.reader.util.PermissionUtils;
import com.fenvevo.receipts.core.ReceiptsAPI;
import com.fenvevo.receipts.core.ReceiptsService;
import com.google.android.gms.common.GoogleApiAvailability;
import com.nostra13.universalimageloader.core.ImageLoader;

import net.openid.appauth.AuthorizationService;

import okhttp3.OkHttpClient;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import shared.kits.analytics.AnalyticsTracker;
import shared.kits.analytics.RemoteConfiguration;
import toothpick.Scope;
import toothpick.Toothpick;

@RunWith(RobolectricTestRunner.class)
public class SdkInjectionTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        Toothpick.reset();
    }

    static ReaderModuleCoreState sdkState(final Context context) {
        return new ReaderModuleCoreState(true, "http://127.0.0.1/receipts", new ToothpickReaderModuleCoreModule(context),
                new StubToothpickIdentityModule(), new StubToothpickBaseAnalyticsModule());
    }

    private static <T> T once(final ReaderModuleCoreState state, final Class<T> key, final Class<?> bound) {
        final T instance = state.get(key);
        assertTrue(key + " -> " + instance, bound.isInstance(instance));
        assertSame(instance, state.get(key));
        return instance;
    }

    @Test
    public void analyticsModulesBindWorkingOrStubClassesOncePerScope() {
        final Scope scope = Toothpick.openScope("analytics");
        scope.installModules(new ToothpickBaseAnalyticsModule(context, EventBus.getDefault(), false));
        assertTrue(scope.getInstance(RemoteConfiguration.class) instanceof FirebaseRemoteConfiguration);
        assertSame(scope.getInstance(AnalyticsTracker.class), scope.getInstance(AnalyticsTracker.class));
        assertTrue(scope.getInstance(AnalyticsTracker.class) instanceof FirebaseTracker);
        assertTrue(scope.getInstance(CrashTracker.class) instanceof CrashlyticsHelper);
        assertSame(scope.getInstance(MixpanelAnalyticsProvider.class), scope.getInstance(MixpanelAnalyticsProvider.class));

        final Scope stubScope = Toothpick.openScope("stubAnalytics");
        stubScope.installModules(new StubToothpickBaseAnalyticsModule());
        assertTrue(stubScope.getInstance(RemoteConfiguration.class) instanceof RemoteConfigurationStub);
        assertTrue(stubScope.getInstance(AnalyticsTracker.class) instanceof AnalyticsTrackerStub);
        assertSame(stubScope.getInstance(CrashTracker.class), stubScope.getInstance(CrashTracker.class));
        assertTrue(stubScope.getInstance(CrashTracker.class) instanceof CrashTrackerStub);
    }

    @Test
    public void monitoringAndIdentityManagersResolveTheirBindings() {
        final MonitoringInjectionManager monitoring =
                new MonitoringInjectionManager(context, new AppConfiguration(true, "app.id", 3, "1.0"));
        assertSame(monitoring, MonitoringInjectionManager.getInstance());
        final PythiaMonitoringLogger logger = monitoring.get(PythiaMonitoringLogger.class);
        assertTrue(logger instanceof PythiaLoggerHelper);
        assertSame(logger, monitoring.get(PythiaMonitoringLogger.class));
        assertSame(monitoring.get(PythiaTagsHelper.class), monitoring.get(PythiaTagsHelper.class));

        final IdentityModuleInjectionManager identity = new IdentityModuleInjectionManager(context, null);
        assertSame(identity, IdentityModuleInjectionManager.getInstance());
        assertNotNull(identity.get(AuthorizationService.class));
        assertTrue(identity.get(AuthRepository.class) instanceof AppAuthRepository);
        assertTrue(identity.get(AuthManager.class) instanceof AppAuthManager);
        assertSame(identity.get(AuthManager.class), identity.get(AuthManager.class));
        assertTrue(identity.get(IdentityStorage.class) instanceof IdentityPrefManager);
        assertTrue(identity.get(TokenProvider.class) instanceof AppAuthTokenProvider);
        assertSame(logger, identity.get(PythiaMonitoringLogger.class));
        assertTrue(identity.get(MonitoringHelper.class) instanceof PythiaMonitoringHelper);
        assertSame(identity.get(AuthErrorHelper.class), identity.get(AuthErrorHelper.class));

        final Scope stubScope = Toothpick.openScope("stubIdentity");
        stubScope.installModules(new StubToothpickIdentityModule());
        assertTrue(stubScope.getInstance(AuthManager.class) instanceof StubAuthManager);
        assertTrue(stubScope.getInstance(TokenProvider.class) instanceof StubTokenProvider);
        assertTrue(stubScope.getInstance(MonitoringHelper.class) instanceof StubMonitoringHelper);
    }

    @Test
    public void readerModuleInSdkModeResolvesEveryBinding() {
        final ReaderModuleCoreState state = sdkState(context);
        assertTrue(state.isSDK() && !state.isRegisterApp());
        assertSame(state, ReaderModuleCoreState.Instance());
        // Robolectric has no Play services: the platform location manager is chosen
        once(state, LocationManager.class, AndroidLocationManager.class);
        once(state, PythiaMonitoringLogger.class, PythiaMonitoringLoggerStub.class);
        once(state, OkHttpClient.class, OkHttpClient.class);
        assertTrue(once(state, ImageLoader.class, ImageLoader.class).isInited());
        once(state, PaymentController.class, PaymentController.class);
        once(state, ReaderCoreManager.class, ReaderCoreManager.class);
        assertTrue(state.get(ReceiptsService.class) instanceof ReceiptsAPI);
        assertTrue(state.get(SendSmsReceiptPresenter.class) != null);
        assertTrue(state.get(SharedPreferences.class) != null);
        assertTrue(state.get(BtTroubleshootingContract.Presenter.class) instanceof BtTroubleshootingPresenter);
        assertTrue(state.get(CardReaderSetupController.class) != state.get(CardReaderSetupController.class));
        assertNull(state.get(rpcManager.class));
        final PermissionUtils permissionUtils = once(state, PermissionUtils.class, PermissionUtils.class);
        assertNotNull(permissionUtils.mPermissionDialogHelper);
        assertNotNull(permissionUtils.mIdentityAuthLoginFeatureFlag);
    }

    @Test
    public void readerModuleOutsideSdkTakesMonitoringLoggerFromItsManager() {
        final MonitoringInjectionManager monitoring =
                new MonitoringInjectionManager(context, new AppConfiguration(false, "app.id", 3, "1.0"));
        final ReaderModuleCoreState state = new ReaderModuleCoreState(false, null,
                new ToothpickReaderModuleCoreModule(context), new StubToothpickIdentityModule(),
                new ToothpickBaseAnalyticsModule(context, EventBus.getDefault(), false));
        assertTrue(state.isRegisterApp());
        assertSame(monitoring.get(PythiaMonitoringLogger.class), state.get(PythiaMonitoringLogger.class));
    }

    @Implements(GoogleApiAvailability.class)
    public static class PlayServicesAvailable {
        @Implementation
        public int isGooglePlayServicesAvailable(final Context context) {
            return 0;
        }
    }

    @Test
    @Config(shadows = PlayServicesAvailable.class, instrumentedPackages = "com.google.android.gms.common")
    public void readerModuleChoosesGoogleLocationServicesWhenPlayServicesAreAvailable() {
        once(sdkState(context), LocationManager.class, GoogleLocationServicesManager.class);
    }
}
