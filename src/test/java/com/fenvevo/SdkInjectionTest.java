/*
 * Checks the bindings each injection entry point resolves: in SDK mode with the stub identity and
 * analytics modules, and outside it with the working ones. sdkState builds the reader state with
 * its three modules. For each key, the once and bound helpers check the class of what comes back
 * and that a second get returns the same instance. The test also asserts that the monitoring,
 * identity and reader scopes share one logger, which relies on Toothpick's global scopes, so
 * tearDown resets them after each test. One test uses a shadow that makes Play services report
 * themselves available, to check which location manager is chosen.
 */
package com.fenvevo;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenvevo.base.analytics.di.*;
import com.fenvevo.base.analytics.model.AppConfiguration;
import com.fenvevo.base.analytics.monitoring.*;
import com.fenvevo.base.analytics.remoteconfig.*;
import com.fenvevo.base.analytics.reporting.*;
import com.fenvevo.base.analytics.tracking.*;
import com.fenvevo.identity.auth.AppAuthManager;
import com.fenvevo.identity.auth.AuthManager;
import com.fenvevo.identity.auth.data.*;
import com.fenvevo.identity.auth.data.storage.*;
import com.fenvevo.identity.di.IdentityModuleInjectionManager;
import com.fenvevo.identity.helper.*;
import com.fenvevo.identity.stub.*;
import com.fenvevo.identity.token.*;
import com.fenvevo.merchant.reader.ReaderModuleCoreState;
import com.fenvevo.merchant.reader.ToothpickReaderModuleCoreModule;
import com.fenvevo.merchant.reader.cardreader.ReaderCoreManager;
import com.fenvevo.merchant.reader.controllers.*;
import com.fenvevo.merchant.reader.location.*;
import com.fenvevo.merchant.reader.network.rpcManager;
import com.fenvevo.merchant.reader.presenter.SendSmsReceiptPresenter;
import com.fenvevo.merchant.reader.troubleshooting.*;
import com.fenvevo.merchant.reader.util.PermissionUtils;
import com.fenvevo.receipts.core.*;
import com.google.android.gms.common.ConnectionResult;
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
import org.robolectric.annotation.*;

import shared.kits.analytics.*;
import toothpick.Toothpick;

@RunWith(RobolectricTestRunner.class)
public class SdkInjectionTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        Toothpick.reset();
    }

    /**
     * Package-private so SdkUtilsTest can build the same SDK-mode state. The true flag selects SDK
     * mode, and the stub identity and analytics modules stand in for the working ones.
     */
    static ReaderModuleCoreState sdkState(final Context context) {
        return new ReaderModuleCoreState(true, "http://127.0.0.1/receipts", new ToothpickReaderModuleCoreModule(context),
                new StubToothpickIdentityModule(), new StubToothpickBaseAnalyticsModule());
    }

    /**
     * A single get signature, so the helpers accept method references to the state's or any
     * injection manager's get.
     */
    interface Source {
        <T> T get(Class<T> key);
    }

    /** The binding gives an instance of the bound class, the same one each time. */
    private static <T> T once(final Source source, final Class<T> key, final Class<?> bound) {
        final T instance = source.get(key);
        assertTrue(key + " -> " + instance, bound.isInstance(instance));
        assertSame(instance, source.get(key));
        return instance;
    }

    /**
     * Arguments come in pairs, key then expected class. An odd count throws
     * ArrayIndexOutOfBoundsException at the last key.
     */
    private static void bound(final Source source, final Class<?>... keysAndBoundClasses) {
        for (int i = 0; i < keysAndBoundClasses.length; i += 2) {
            once(source, keysAndBoundClasses[i], keysAndBoundClasses[i + 1]);
        }
    }

    @Test
    public void sdkModeResolvesEveryReaderBindingWithStubIdentityAndAnalytics() {
        final ReaderModuleCoreState state = sdkState(context);
        // Robolectric has no Play services: the platform location manager is chosen
        bound(state::get, LocationManager.class, AndroidLocationManager.class,
                PythiaMonitoringLogger.class, PythiaMonitoringLoggerStub.class, OkHttpClient.class, OkHttpClient.class,
                PaymentController.class, PaymentController.class, ReaderCoreManager.class, ReaderCoreManager.class,
                AuthManager.class, StubAuthManager.class, TokenProvider.class, StubTokenProvider.class,
                MonitoringHelper.class, StubMonitoringHelper.class, RemoteConfiguration.class, RemoteConfigurationStub.class,
                AnalyticsTracker.class, AnalyticsTrackerStub.class, CrashTracker.class, CrashTrackerStub.class);
        // The module must initialise the ImageLoader, not just create it.
        assertTrue(once(state::get, ImageLoader.class, ImageLoader.class).isInited());
        assertTrue(state.get(ReceiptsService.class) instanceof ReceiptsAPI);
        assertNotNull(state.get(SendSmsReceiptPresenter.class));
        assertNotNull(state.get(SharedPreferences.class));
        assertTrue(state.get(BtTroubleshootingContract.Presenter.class) instanceof BtTroubleshootingPresenter);
        // Not a singleton: each get returns a new controller.
        assertNotSame(state.get(CardReaderSetupController.class), state.get(CardReaderSetupController.class));
        // In SDK mode rpcManager resolves to null.
        assertNull(state.get(rpcManager.class));
        final PermissionUtils permissionUtils = once(state::get, PermissionUtils.class, PermissionUtils.class);
        // Resolving PermissionUtils also fills both of these fields.
        assertNotNull(permissionUtils.mPermissionDialogHelper);
        assertNotNull(permissionUtils.mIdentityAuthLoginFeatureFlag);
    }

    @Test
    public void outsideSdkMonitoringIdentityAndAnalyticsModulesResolveWorkingClasses() {
        final MonitoringInjectionManager monitoring =
                new MonitoringInjectionManager(context, new AppConfiguration(true, "app.id", 3, "1.0"));
        final PythiaMonitoringLogger logger = once(monitoring::get, PythiaMonitoringLogger.class, PythiaLoggerHelper.class);
        once(monitoring::get, PythiaTagsHelper.class, PythiaTagsHelper.class);

        final IdentityModuleInjectionManager identity = new IdentityModuleInjectionManager(context, null);
        bound(identity::get, AuthorizationService.class, AuthorizationService.class,
                AuthRepository.class, AppAuthRepository.class, AuthManager.class, AppAuthManager.class,
                IdentityStorage.class, IdentityPrefManager.class, TokenProvider.class, AppAuthTokenProvider.class,
                MonitoringHelper.class, PythiaMonitoringHelper.class, AuthErrorHelper.class, AuthErrorHelper.class);
        // The identity manager returns the same logger as the monitoring manager.
        assertSame(logger, identity.get(PythiaMonitoringLogger.class));

        // Outside SDK mode, still with the stub identity module but with the working analytics
        // module.
        final ReaderModuleCoreState state = new ReaderModuleCoreState(false, null,
                new ToothpickReaderModuleCoreModule(context), new StubToothpickIdentityModule(),
                new ToothpickBaseAnalyticsModule(context, EventBus.getDefault(), false));
        // The reader state hands back that same logger too.
        assertSame(logger, state.get(PythiaMonitoringLogger.class));
        bound(state::get, RemoteConfiguration.class, FirebaseRemoteConfiguration.class,
                AnalyticsTracker.class, FirebaseTracker.class, CrashTracker.class, CrashlyticsHelper.class,
                MixpanelAnalyticsProvider.class, MixpanelAnalyticsProvider.class);
    }

    /**
     * A Robolectric shadow that replaces the Play services check so it reports SUCCESS.
     */
    @Implements(GoogleApiAvailability.class)
    public static class PlayServicesAvailable {
        @Implementation
        public int isGooglePlayServicesAvailable(final Context context) {
            return ConnectionResult.SUCCESS;
        }
    }

    @Test
    @Config(shadows = PlayServicesAvailable.class, instrumentedPackages = "com.google.android.gms.common")
    public void readerModuleChoosesGoogleLocationServicesWhenPlayServicesAreAvailable() {
        // With the shadow in place, the reader module picks the Google location manager instead of
        // the platform one.
        once(sdkState(context)::get, LocationManager.class, GoogleLocationServicesManager.class);
    }
}
