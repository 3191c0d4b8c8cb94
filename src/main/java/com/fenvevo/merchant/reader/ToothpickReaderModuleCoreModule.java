/*
 * Registers the card-reader core's Toothpick bindings from one Context: HTTP client, location,
 * image loading, preferences, controllers, receipts and monitoring. Everything is bound in the
 * constructor. The location implementation is chosen once, at construction, from Google Play
 * Services availability. Several providers fetch their own dependencies through
 * ReaderModuleCoreState.Instance() when they run, not when the module is built, so what they
 * receive depends on that state at resolve time.
 */
package com.fenvevo.merchant.reader;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.LocationManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.SettingsClient;
import com.fenvevo.base.analytics.di.MonitoringInjectionManager;
import com.fenvevo.base.analytics.monitoring.PythiaMonitoringLogger;
import com.fenvevo.base.analytics.monitoring.PythiaMonitoringLoggerStub;
import com.fenvevo.base.common.config.model.DeviceInformation;
import com.fenvevo.identity.auth.data.network.config.model.Configuration;
import com.fenvevo.identity.token.TokenProvider;
import com.fenvevo.merchant.reader.api.ReaderAffiliateHelper;
import com.fenvevo.merchant.reader.autoreceipt.AutoReceiptFeatureFlag;
import com.fenvevo.merchant.reader.bluetooth.BtSmartScannerFactory;
import com.fenvevo.merchant.reader.cardreader.ReaderCoreManager;
import com.fenvevo.merchant.reader.controllers.CardReaderBTSmartDiscoveryController;
import com.fenvevo.merchant.reader.controllers.CardReaderFirmwareUpdateController;
import com.fenvevo.merchant.reader.controllers.CardReaderPaymentFlowController;
import com.fenvevo.merchant.reader.controllers.CardReaderSetupController;
import com.fenvevo.merchant.reader.controllers.EmvCardReaderController;
import com.fenvevo.merchant.reader.controllers.PaymentController;
import com.fenvevo.merchant.reader.device.model.MobileDeviceInfo;
import com.fenvevo.merchant.reader.helpers.BluetoothHelper;
import com.fenvevo.merchant.reader.helpers.BluetoothStateChangeHelper;
import com.fenvevo.merchant.reader.helpers.CardReaderHelper;
import com.fenvevo.merchant.reader.helpers.CardReaderMetricsHelper;
import com.fenvevo.merchant.reader.helpers.LocationHelper;
import com.fenvevo.merchant.reader.helpers.PermissionDialogHelper;
import com.fenvevo.merchant.reader.helpers.ReaderPreferencesMigrationHelper;
import com.fenvevo.merchant.reader.helpers.ReaderQualityIndicatorEventHandler;
import com.fenvevo.merchant.reader.identitylib.authlogin.IdentityAuthLoginFeatureFlag;
import com.fenvevo.merchant.reader.identitylib.managers.IdentityPreferencesManager;
import com.fenvevo.merchant.reader.identitylib.models.IdentityModel;
import com.fenvevo.merchant.reader.location.AndroidLocationManager;
import com.fenvevo.merchant.reader.location.GoogleLocationServicesManager;
import com.fenvevo.merchant.reader.location.LocationServicesHealthTracker;
import com.fenvevo.merchant.reader.managers.ReaderPreferencesManager;
import com.fenvevo.merchant.reader.models.AffiliateModel;
import com.fenvevo.merchant.reader.models.ReaderConfigurationModel;
import com.fenvevo.merchant.reader.network.OkHttpImageDownloader;
import com.fenvevo.merchant.reader.network.SSLOkHttpClientFactory;
import com.fenvevo.merchant.reader.network.rpcManager;
import com.fenvevo.merchant.reader.presenter.SendSmsReceiptPresenter;
import com.fenvevo.merchant.reader.troubleshooting.BtTroubleshootingContract;
import com.fenvevo.merchant.reader.troubleshooting.BtTroubleshootingPresenter;
import com.fenvevo.merchant.reader.troubleshooting.model.BtTroubleshootingModel;
import com.fenvevo.merchant.reader.util.PermissionUtils;
import com.fenvevo.receipts.core.ReceiptsAPI;
import com.fenvevo.receipts.core.ReceiptsService;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import okhttp3.OkHttpClient;

import java.io.IOException;
import java.security.GeneralSecurityException;

import javax.inject.Provider;

import toothpick.config.Module;

/**
 * Holds no fields; its only effect is the bindings the constructor registers, and the providers
 * that need the Context capture the constructor argument.
 */
public class ToothpickReaderModuleCoreModule extends Module {
    public ToothpickReaderModuleCoreModule(final Context context) {
        // Bound as the exact instance passed in, the same object the anonymous providers below
        // close over.
        bind(Context.class).toInstance(context);

        // Because of providesSingletonInScope, Toothpick reuses the client this provider builds
        // instead of calling SSLOkHttpClientFactory.get on every injection.
        bind(OkHttpClient.class).toProviderInstance(new Provider<OkHttpClient>() {
            @Override
            public OkHttpClient get() {
                // On GeneralSecurityException or IOException the stack trace is printed and null
                // is returned. Anything resolving OkHttpClient, including the image downloader and
                // ReceiptsAPI below, must cope with null.
                try {
                    return SSLOkHttpClientFactory.get(context);
                } catch (GeneralSecurityException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return null;
            }
        }).providesSingletonInScope();
        // The platform LocationManager is looked up once, at construction, and is a different type
        // from the reader's own LocationManager interface bound below.
        bind(LocationManager.class).toInstance(getLocationManager(context));
        // A bare singletonInScope binds the class to itself, one instance per scope.
        bind(LocationServicesHealthTracker.class).singletonInScope();

        // Google location classes are bound only when the API is present and Play Services report
        // SUCCESS. Every other path falls back to AndroidLocationManager.
        if (LocationHelper.hasGoogleLocationServicesAPI()) {
            // If the status is anything other than SUCCESS, for example missing or outdated Play
            // Services, the else branch picks AndroidLocationManager.
            final int playServiceStatus =
                GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
            if (playServiceStatus == ConnectionResult.SUCCESS) {
                // Both Google clients are created eagerly here and bound only on this path, so on
                // either fallback path this module provides no binding for them.
                bind(FusedLocationProviderClient.class).toInstance(LocationServices.getFusedLocationProviderClient(context));
                bind(SettingsClient.class).toInstance(LocationServices.getSettingsClient(context));
                // One GoogleLocationServicesManager per scope serves every injection of the
                // reader's LocationManager interface.
                bind(com.fenvevo.merchant.reader.location.LocationManager.class)
                        .to(GoogleLocationServicesManager.class).singletonInScope();
            } else {
                bind(com.fenvevo.merchant.reader.location.LocationManager.class)
                        .to(AndroidLocationManager.class).singletonInScope();
            }
        } else {
            bind(com.fenvevo.merchant.reader.location.LocationManager.class)
                    .to(AndroidLocationManager.class).singletonInScope();
        }

        // ImageLoader.getInstance() hands back one shared object, so the configuration below is
        // applied on the first resolve; after that, providesSingletonInScope returns the cached
        // loader.
        bind(ImageLoader.class).toProviderInstance(new Provider<ImageLoader>() {
            @Override
            public ImageLoader get() {
                // Whether this object has already been initialised decides whether the
                // configuration below runs at all.
                ImageLoader imageLoader = ImageLoader.getInstance();

                // When isInited() is true, the object from getInstance() is returned as is and the
                // setup below is skipped. These options apply only when isInited() was false.
                if (imageLoader.isInited()){
                    return imageLoader;
                }

                DisplayImageOptions.Builder displayImageOptionsBuilder = new DisplayImageOptions.Builder();
                // Memory and disk caching become the defaults for every display request that does
                // not pass its own options.
                displayImageOptionsBuilder.cacheInMemory(true);
                displayImageOptionsBuilder.cacheOnDisk(true);
                DisplayImageOptions defaultDisplayImageOptions = displayImageOptionsBuilder.build();

                // Images are downloaded through OkHttpImageDownloader, so they use the same
                // OkHttpClient binding as the rest of the module.
                ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(context);
                builder.defaultDisplayImageOptions(defaultDisplayImageOptions);
                // OkHttpClient is fetched through ReaderModuleCoreState when this provider runs, not when
                // the module is built.
                builder.imageDownloader(new OkHttpImageDownloader(context, ReaderModuleCoreState.Instance().get(OkHttpClient.class)));

                // This runs only when isInited() was false, so init is never called twice on an
                // initialised loader.
                imageLoader.init(builder.build());
                return imageLoader;
            }
        }).providesSingletonInScope();

        // Binding the class to itself with singletonInScope gives one EmvCardReaderController per
        // scope.
        bind(EmvCardReaderController.class).to(EmvCardReaderController.class).singletonInScope();
        bind(rpcManager.class).toProviderInstance(new Provider<rpcManager>() {
            @Override
            public rpcManager get() {
                return null;
            }
        });
        // Without a singleton modifier, each resolve calls ReaderCoreManager.getInstance(context);
        // whether callers share an instance depends on that method.
        bind(ReaderCoreManager.class).toProviderInstance(new Provider<ReaderCoreManager>() {
            @Override
            public ReaderCoreManager get() {
                return ReaderCoreManager.getInstance(context);
            }
        });
        // Each preferences manager is created once per scope and shared by everything injected
        // from it.
        bind(ReaderPreferencesManager.class).singletonInScope();
        bind(IdentityPreferencesManager.class).singletonInScope();

        bind(IdentityModel.class).singletonInScope();
        bind(AffiliateModel.class).singletonInScope();
        bind(ReaderAffiliateHelper.class).singletonInScope();
        bind(ReaderConfigurationModel.class).singletonInScope();
        // With no scope modifier, each injection of these setup and firmware controllers gets a
        // new instance.
        bind(CardReaderSetupController.class).to(CardReaderSetupController.class);
        bind(CardReaderFirmwareUpdateController.class).to(CardReaderFirmwareUpdateController.class);
        bind(ReaderQualityIndicatorEventHandler.class).to(ReaderQualityIndicatorEventHandler.class).singletonInScope();
        bind(BtTroubleshootingModel.class).to(BtTroubleshootingModel.class).singletonInScope();
        bind(CardReaderMetricsHelper.class).to(CardReaderMetricsHelper.class).singletonInScope();
        // Unscoped, so each injection gets its own BluetoothHelper, unlike
        // BluetoothStateChangeHelper below, which is shared per scope.
        bind(BluetoothHelper.class).to(BluetoothHelper.class);
        bind(BluetoothStateChangeHelper.class).to(BluetoothStateChangeHelper.class).singletonInScope();
        // Each resolve asks the Context for the named preferences file; Android returns the same
        // object for the same name within a process. MODE_PRIVATE limits the file to this app.
        bind(SharedPreferences.class).toProviderInstance(new Provider<SharedPreferences>() {
            @Override
            public SharedPreferences get() {
                return context.getSharedPreferences("kaching_user_preferences", Context.MODE_PRIVATE);
            }
        });
        // A bare bind registers the class against itself without a scope, so every injection
        // constructs a new object.
        bind(BtSmartScannerFactory.class);
        bind(ReaderPreferencesMigrationHelper.class);
        bind(PaymentController.class).singletonInScope();
        bind(CardReaderBTSmartDiscoveryController.class).singletonInScope();
        bind(CardReaderHelper.class)
            .singletonInScope();

        // The Presenter interface resolves to a fresh BtTroubleshootingPresenter on each
        // injection.
        bind(BtTroubleshootingContract.Presenter.class).to(BtTroubleshootingPresenter.class);
        bind(CardReaderPaymentFlowController.class).singletonInScope();
        // Unscoped, so each resolve builds a new ReceiptsAPI and reads the current access token
        // and merchant code from IdentityModel at that moment.
        bind(ReceiptsService.class).toProviderInstance(new Provider<ReceiptsAPI>() {
            @Override
            public ReceiptsAPI get() {
                return initReceiptsApi(context);
            }
        });
        bind(PermissionUtils.class).singletonInScope();
        bind(PermissionDialogHelper.class).singletonInScope();
        bind(AutoReceiptFeatureFlag.class).singletonInScope();
        // A new presenter is built on each resolve, taking whatever IdentityModel
        // ReaderModuleCoreState returns at that time.
        bind(SendSmsReceiptPresenter.class).toProviderInstance(new Provider<SendSmsReceiptPresenter>() {
            @Override
            public SendSmsReceiptPresenter get() {
                // Fetched at resolve time instead of being captured when the module is
                // constructed.
                final IdentityModel identityModel = ReaderModuleCoreState.Instance().get(IdentityModel.class);
                return new SendSmsReceiptPresenter(identityModel);
            }
        });
        // Because of providesSingletonInScope, the logger chosen on the first resolve is reused
        // for that scope.
        bind(PythiaMonitoringLogger.class).toProviderInstance(new Provider<PythiaMonitoringLogger>() {
            @Override
            public PythiaMonitoringLogger get() {
                // In SDK mode a PythiaMonitoringLoggerStub is created here instead of asking
                // MonitoringInjectionManager.
                if (ReaderModuleCoreState.Instance().isSDK()) {
                    return new PythiaMonitoringLoggerStub();
                }
                // Outside SDK mode the logger is delegated to MonitoringInjectionManager's own
                // injection.
                return MonitoringInjectionManager.getInstance().get(PythiaMonitoringLogger.class);
            }
        }).providesSingletonInScope();
    }

    /**
     * Casts the LOCATION_SERVICE system service to the platform LocationManager.
     */
    private LocationManager getLocationManager(Context context) {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Needs IdentityModel, TokenProvider, IdentityAuthLoginFeatureFlag and OkHttpClient from
     * ReaderModuleCoreState. Each is fetched when ReceiptsService is resolved, not when the module
     * is built.
     */
    private ReceiptsAPI initReceiptsApi(final Context context) {
        // The identity model, token provider and feature flag all come from ReaderModuleCoreState
        // when ReceiptsService is resolved.
        final IdentityModel identityModel = ReaderModuleCoreState.Instance().get(IdentityModel.class);
        final TokenProvider tokenProvider = ReaderModuleCoreState.Instance().get(TokenProvider.class);
        final IdentityAuthLoginFeatureFlag featureFlag = ReaderModuleCoreState.Instance().get(IdentityAuthLoginFeatureFlag.class);
        // The token provider is passed only when the login feature flag is enabled; with the flag
        // off, the fourth argument is null and Configuration gets only the access token, receipts
        // URL and merchant code.
        final Configuration config = new Configuration(
            identityModel.getAccessToken(),
            ReaderModuleCoreState.getReceiptsUrl(),
            identityModel.getMerchantCode(),
            featureFlag.isEnabled() ? tokenProvider : null
        );
        // Device details are read again on every call. The app version name and bundle identifier
        // are the only values that need the Context.
        final MobileDeviceInfo info = new MobileDeviceInfo();
        final DeviceInformation.Builder deviceInfoBuilder = new DeviceInformation.Builder(
            info.getLanguage(),
            info.getDeviceId(),
            info.getDeviceManufacturer(),
            info.getDeviceModel(),
            info.getSystemName(),
            info.getSystemVersion(),
            info.getAppVersionName(context),
            info.getBundleIdentifier(context)
        );
        // The built DeviceInformation goes to ReceiptsAPI together with the Configuration and the
        // shared OkHttpClient.
        final DeviceInformation deviceInfo = deviceInfoBuilder.build();

        // Uses the same OkHttpClient lookup as the image downloader, so it shares that provider's null case.
        return new ReceiptsAPI
            .Builder(config, deviceInfo, ReaderModuleCoreState.Instance().get(OkHttpClient.class))
            .build();
    }
}
