/*
 * Persists the AppAuth AuthState as one JSON string in a private preferences file named "auth".
 * Reads always yield a non-null state and writes always store one, with null replaced by an empty
 * state.
 */
package com.fenvevo.identity.auth.data.storage;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import app.sdk.common.log.AppLog;

import kotlin.jvm.internal.DefaultConstructorMarker;

import javax.inject.Inject;

import net.openid.appauth.AuthState;

import org.json.JSONException;

public final class IdentityPrefManager implements IdentityStorage {

    private static final String PREFERENCE_AUTH_STATE_JSON = "authStateJson";

    public static final Companion Companion = new Companion(null);

    private final SharedPreferences sharedPreferences;

    @Inject
    public IdentityPrefManager(final Context context) {
        sharedPreferences = context.getSharedPreferences("auth", Activity.MODE_PRIVATE);
    }

    @Override
    public AuthState getAuthState() {
        AppLog.log("getAuthState() called");
        AuthState authState = new AuthState();
        final String authStateJson = sharedPreferences.getString(PREFERENCE_AUTH_STATE_JSON, null);
        // A missing key or unparsable JSON leaves the fresh empty AuthState in place, so callers
        // see a logged-out state instead of an error.
        if (authStateJson != null) {
            try {
                authState = AuthState.jsonDeserialize(authStateJson);
            } catch (final JSONException exception) {
                exception.printStackTrace();
            }
        }
        return authState;
    }

    @Override
    public void setAuthState(final AuthState authState) {
        AppLog.log("setAuthState() called with: state = [" + authState + "]");
        AuthState finalState = authState;
        // Storing an empty state rather than removing the key makes the next read return an empty
        // AuthState.
        if (finalState == null) {
            finalState = new AuthState();
        }
        // apply() updates the in-memory preferences at once and writes to disk in the background.
        sharedPreferences.edit()
                .putString(PREFERENCE_AUTH_STATE_JSON, finalState.jsonSerializeString())
                .apply();
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
