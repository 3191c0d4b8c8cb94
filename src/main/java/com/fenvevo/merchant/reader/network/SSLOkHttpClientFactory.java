/*
 * Chains the default TrustManagerFactory into a TLS SSLContext and gives both to OkHttp's builder;
 * every call to get builds a new client, and a failure anywhere in the chain reaches the caller as
 * a GeneralSecurityException.
 */
package com.fenvevo.merchant.reader.network;

import android.content.Context;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

/**
 * Builds the module's HTTP client on TLS 1.2 with the system's trusted certificates.
 */
public final class SSLOkHttpClientFactory {

    private SSLOkHttpClientFactory() {
    }

    public static OkHttpClient get(final Context context) throws GeneralSecurityException, IOException {
        final TrustManagerFactory trustManagerFactory =
                TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // A null KeyStore makes the factory load the platform's default trusted certificates.
        trustManagerFactory.init((KeyStore) null);
        // The first trust manager is taken as the X509 one, because OkHttp needs it alongside the
        // socket factory to check certificate chains.
        final X509TrustManager trustManager = (X509TrustManager) trustManagerFactory.getTrustManagers()[0];
        // If the runtime doesn't support the protocol name, getInstance throws
        // NoSuchAlgorithmException, which callers receive through the throws clause.
        final SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
        // Null key managers mean no client certificate is offered; a null SecureRandom leaves
        // randomness to the default source.
        sslContext.init(null, new TrustManager[]{trustManager}, null);
        return new OkHttpClient.Builder()
                .sslSocketFactory(sslContext.getSocketFactory(), trustManager)
                .build();
    }
}
