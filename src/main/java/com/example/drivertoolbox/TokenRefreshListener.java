package com.example.drivertoolbox;

import com.twilio.chat.StatusListener;

import p.a.a;

class TokenRefreshListener extends StatusListener {
    /**
     * The handler argument is accepted but not stored.
     */
    TokenRefreshListener(TwilioChatHandler chatPlugin) {
    }

    @Override
    public void onSuccess() {
        a.e("Twilio Chat Token successfully refreshed");
    }
}
