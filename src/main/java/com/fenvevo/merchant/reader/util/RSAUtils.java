/*
 * Turns a Base64 or PEM-wrapped RSA public key string into a PublicKey, and encrypts text with
 * that key into Base64 without line breaks. Null or empty input gives null, and a
 * GeneralSecurityException is logged where it is caught and also gives null. Each caller passes
 * that null on instead of throwing.
 */
package com.fenvevo.merchant.reader.util;

import android.text.TextUtils;
import android.util.Base64;

import app.sdk.common.log.AppLog;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RSAUtils {

    private static byte[] encrypt(final PublicKey publicKey, final String text) {

        try {
            // RSA with PKCS#1 v1.5 padding encrypts a single block, so text longer than the key
            // allows makes doFinal throw and yields null. getBytes uses the platform default
            // charset.
            Cipher cipher = Cipher.getInstance("RSA/ECB/Pkcs1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            return cipher.doFinal(text.getBytes());
        } catch (GeneralSecurityException e) {
            AppLog.e("While getting Cipher", e);
        }
        return null;
    }

    public static String encryptAndBase64(final PublicKey publicKey, final String text) {
        if (publicKey == null || TextUtils.isEmpty(text)) {
            return null;
        }

        final byte[] encrypted = encrypt(publicKey, text);
        if (encrypted == null) {
            return null;
        }

        return Base64.encodeToString(encrypted, Base64.NO_WRAP);
    }

    private static PublicKey getKey(final byte[] keyBytes) {
        if (keyBytes == null) {
            return null;
        }
        try {
            // The decoded bytes must be an X.509 SubjectPublicKeyInfo structure; any other
            // encoding fails here and yields null.
            X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(keyBytes);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            return keyFactory.generatePublic(x509KeySpec);
        } catch (GeneralSecurityException e) {
            AppLog.e("While getting Key", e);
        }
        return null;
    }

    private static byte[] keyBytes(final String publicKey) {
        if (TextUtils.isEmpty(publicKey)) {
            return null;
        }
        // Removes PEM armor lines such as -----BEGIN PUBLIC KEY----- so that only the Base64 body
        // is decoded.
        final String pureBase64 = publicKey.replaceAll("-----[^-]+-----", "");
        return Base64.decode(pureBase64, Base64.DEFAULT);
    }

    public static PublicKey getKey(final String encodedPublicKey) {
        return getKey(keyBytes(encodedPublicKey));
    }
}
