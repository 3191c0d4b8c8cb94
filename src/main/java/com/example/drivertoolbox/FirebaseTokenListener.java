/*
 * Status callback for a push-token registration. It keeps the token only to log it on success, and
 * logs the error message on failure.
 */
package com.example.drivertoolbox;

import com.twilio.chat.ErrorInfo;
import com.twilio.chat.StatusListener;

import timber.log.Timber;

class FirebaseTokenListener extends StatusListener {
    final String token;

    FirebaseTokenListener(TwilioChatHandler chatPlugin, String token) {
        this.token = token;
    }

    @Override
    public void onError(ErrorInfo errorInfo) {
        super.onError(errorInfo);
        Timber.d("Error " + errorInfo.getMessage());
    }

    @Override
    public void onSuccess() {
        Timber.e("Registered firebase token " + token);
    }
}
