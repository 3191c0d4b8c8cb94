package com.fenvevo.merchant.reader;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.LocationManager;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.h_2;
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

import f.i.a.b.c;
import f.i.a.b.d;
import f.i.a.b.e_2;

import j.c0;

import java.io.IOException;
import java.security.GeneralSecurityException;

import javax.inject.a;

import toothpick.j.b;

/**
 * Bindings for the reader core, all built around the given Context. Several providers read from
 * ReaderModuleCoreState.Instance() when they run, so that state must already resolve what they ask
 * for.
 */
public class ToothpickReaderModuleCoreModule extends b {
    public ToothpickReaderModuleCoreModule(final Context context) {
        bind(Context.class).n(context);

        bind(c0.class).o(new a<c0>() {
            @Override
            public c0 get() {
                // On GeneralSecurityException or IOException the stack trace is printed and null
                // is returned. Anything resolving c0, including the image downloader and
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
        }).a();
        // Looked up once, while this constructor runs, and not on each resolution.
        bind(LocationManager.class).n(getLocationManager(context));
        bind(LocationServicesHealthTracker.class).l();

        // Google location classes are bound only when the API is present and Play Services report
        // status 0. Every other path falls back to AndroidLocationManager.
        if (LocationHelper.hasGoogleLocationServicesAPI()) {
            final int playServiceStatus =
                GoogleApiAvailability.p().i(context);
            // 0 means Google Play Services are available
            if (playServiceStatus == 0) {
                // These two bindings exist only on this path, so nothing may depend on them when
                // AndroidLocationManager is chosen.
                bind(com.google.android.gms.location.a.class).n(LocationServices.b(context));
                bind(h_2.class).n(LocationServices.c(context));
                bind(com.fenvevo.merchant.reader.location.LocationManager.class)
                        .m(GoogleLocationServicesManager.class).a();
            } else {
                bind(com.fenvevo.merchant.reader.location.LocationManager.class)
                        .m(AndroidLocationManager.class).a();
            }
        } else {
            bind(com.fenvevo.merchant.reader.location.LocationManager.class)
                    .m(AndroidLocationManager.class).a();
        }

        bind(d.class).o(new a<d>() {
            @Override
            public d get() {
                d imageLoader = d.f();

                // When h() is true, the object from d.f() is returned as is and the setup below is
                // skipped. These options apply only when h() was false.
                if (imageLoader.h()){
                    return imageLoader;
                }

                c.b displayImageOptionsBuilder = new c.b();
                displayImageOptionsBuilder.u(true);
                displayImageOptionsBuilder.v(true);
                c defaultDisplayImageOptions = displayImageOptionsBuilder.t();

                e_2.b builder = new e_2.b(context);
                builder.u(defaultDisplayImageOptions);
                // c0 is fetched through ReaderModuleCoreState when this provider runs, not when
                // the module is built.
                builder.v(new OkHttpImageDownloader(context, ReaderModuleCoreState.Instance().get(c0.class)));

                imageLoader.g(builder.t());
                return imageLoader;
            }
        }).a();

        bind(EmvCardReaderController.class).m(EmvCardReaderController.class).a();
        bind(rpcManager.class).o(new a<rpcManager>() {
            @Override
            public rpcManager get() {
                return null;
            }
        });
        bind(ReaderCoreManager.class).o(new a<ReaderCoreManager>() {
            @Override
            public ReaderCoreManager get() {
                return ReaderCoreManager.getInstance(context);
            }
        });
        bind(ReaderPreferencesManager.class).l();
        bind(IdentityPreferencesManager.class).l();

        bind(IdentityModel.class).l();
        bind(AffiliateModel.class).l();
        bind(ReaderAffiliateHelper.class).l();
        bind(ReaderConfigurationModel.class).l();
        bind(CardReaderSetupController.class).m(CardReaderSetupController.class);
        bind(CardReaderFirmwareUpdateController.class).m(CardReaderFirmwareUpdateController.class);
        bind(ReaderQualityIndicatorEventHandler.class).m(ReaderQualityIndicatorEventHandler.class).a();
        bind(BtTroubleshootingModel.class).m(BtTroubleshootingModel.class).a();
        bind(CardReaderMetricsHelper.class).m(CardReaderMetricsHelper.class).a();
        bind(BluetoothHelper.class).m(BluetoothHelper.class);
        bind(BluetoothStateChangeHelper.class).m(BluetoothStateChangeHelper.class).a();
        bind(SharedPreferences.class).o(new a<SharedPreferences>() {
            @Override
            public SharedPreferences get() {
                // Changing this file name points SharedPreferences at a different file and leaves
                // values stored under the old name unread.
                return context.getSharedPreferences("kaching_user_preferences", Context.MODE_PRIVATE);
            }
        });
        bind(BtSmartScannerFactory.class);
        bind(ReaderPreferencesMigrationHelper.class);
        bind(PaymentController.class).l();
        bind(CardReaderBTSmartDiscoveryController.class).l();
        bind(CardReaderHelper.class)
            .l();

        bind(BtTroubleshootingContract.Presenter.class).m(BtTroubleshootingPresenter.class);
        bind(CardReaderPaymentFlowController.class).l();
        bind(ReceiptsService.class).o(new a<ReceiptsAPI>() {
            @Override
            public ReceiptsAPI get() {
                return initReceiptsApi(context);
            }
        });
        bind(PermissionUtils.class).l();
        bind(PermissionDialogHelper.class).l();
        bind(AutoReceiptFeatureFlag.class).l();
        bind(SendSmsReceiptPresenter.class).o(new a<SendSmsReceiptPresenter>() {
            @Override
            public SendSmsReceiptPresenter get() {
                // IdentityModel is fetched at resolution time, so it must already be resolvable
                // from ReaderModuleCoreState.
                final IdentityModel identityModel = ReaderModuleCoreState.Instance().get(IdentityModel.class);
                return new SendSmsReceiptPresenter(identityModel);
            }
        });
        bind(PythiaMonitoringLogger.class).o(new a<PythiaMonitoringLogger>() {
            @Override
            public PythiaMonitoringLogger get() {
                // In SDK mode the stub logger is returned and MonitoringInjectionManager is never
                // consulted.
                if (ReaderModuleCoreState.Instance().isSDK()) {
                    return new PythiaMonitoringLoggerStub();
                }
                return MonitoringInjectionManager.getInstance().get(PythiaMonitoringLogger.class);
            }
        }).a();
    }

    private LocationManager getLocationManager(Context context) {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Needs IdentityModel, TokenProvider, IdentityAuthLoginFeatureFlag and c0 from
     * ReaderModuleCoreState. Each is fetched when ReceiptsService is resolved, not when the module
     * is built.
     */
    private ReceiptsAPI initReceiptsApi(final Context context) {
        final IdentityModel identityModel = ReaderModuleCoreState.Instance().get(IdentityModel.class);
        final TokenProvider tokenProvider = ReaderModuleCoreState.Instance().get(TokenProvider.class);
        final IdentityAuthLoginFeatureFlag featureFlag = ReaderModuleCoreState.Instance().get(IdentityAuthLoginFeatureFlag.class);
        // The TokenProvider is passed only while the auth-login flag is on; otherwise null takes
        // its place.
        final Configuration config = new Configuration(
            identityModel.getAccessToken(),
            ReaderModuleCoreState.getReceiptsUrl(),
            identityModel.getMerchantCode(),
            featureFlag.isEnabled() ? tokenProvider : null
        );
        // The app version name and bundle identifier are the only fields here that need the
        // Context.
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
        final DeviceInformation deviceInfo = deviceInfoBuilder.build();

        // Uses the same c0 lookup as the image downloader, so it shares that provider's null case.
        return new ReceiptsAPI
            .Builder(config, deviceInfo, ReaderModuleCoreState.Instance().get(c0.class))
            .build();
    }
}
