/*
 * Logs at error level when a chat token refresh succeeds. Failures fall to StatusListener's own
 * onError.
 */
package com.example.drivertoolbox;

import com.twilio.chat.StatusListener;

import timber.log.Timber;

class TokenRefreshListener extends StatusListener {
    TokenRefreshListener(TwilioChatHandler chatPlugin) {
    }

    @Override
    public void onSuccess() {
        Timber.e("Twilio Chat Token successfully refreshed");
    }
}
