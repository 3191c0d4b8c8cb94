// Stand-in for the Twilio chat SDK (not served): the callback of an operation that yields no value.
package com.twilio.chat;

public abstract class StatusListener {

    public abstract void onSuccess();

    public void onError(ErrorInfo errorInfo) {
    }
}
